/*
 * Uses reflection along o's class hierarchy to read the class bound to the first type parameter of
 * a generic superclass.
 */
package com.calsalio.basic.base.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TUtil {

    /**
     * Returns the class given as first type argument to the nearest parameterized superclass of
     * o's class. For class A extends B<String>, and for C extends A, the result is String. Null when
     * no superclass is parameterized with a class.
     */
    public static Class<?> getTT(Object o) {
        Class<?> clazz = o.getClass();
        // The climb is needed because a subclass of a parameterized class has a plain generic
        // superclass. o must be non-null.
        while (clazz != null && clazz != Object.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
                // An argument such as List<String> gives its raw class List. A type variable
                // matches neither branch, so the search climbs further.
                if (argument instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) argument).getRawType();
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
