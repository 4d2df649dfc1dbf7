/*
 * Uses reflection to read the generic type arguments of an object's class, to create instances of
 * those types, and to call setContext on a new instance of the superclass. Every method catches
 * the checked reflection failures it names, prints the stack trace and returns null, or returns
 * nothing in getTTK's case. The class keeps no state, so the methods can be called in any order.
 */
package com.calsalio.bluetoothbase.utils;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TUtil {

    /**
     * Reads the first type argument of o's generic superclass and loads it again by name. If the
     * superclass is not parameterized, the cast fails and null is returned.
     */
    public static <T> Class<?> getTT(Object o) {
        Class<?> cc = null;
        try {// 父类的参数化类型
            ParameterizedType type = (ParameterizedType) o.getClass()
                    .getGenericSuperclass();
            // 获取第一个类型参数的真实类型
            cc = Class.forName(((Class) type
                    .getActualTypeArguments()[0]).getName());
            System.out.println(cc);
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cc;
    }

    /**
     * Expects o's class to declare at least one interface directly, and the first one's first type
     * argument to be a plain class. A parameterized argument such as List<String> fails the cast
     * and gives null.
     */
    public static <T> Class<?> getITT(Object o) {
        Class<?> cc = null;
        try {
            /*第一个接口的泛型参数*/
            Type[] type = ((ParameterizedType) o.getClass().getGenericInterfaces()[0])
                    .getActualTypeArguments();
            cc = ((Class<?>) type[0]);
            System.out.println(cc);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return cc;
    }

    /**
     * Finds setContext(Activity) declared on the raw superclass itself, because getDeclaredMethod
     * skips inherited methods. It then calls the method on a fresh no-arg instance, with o as the
     * Activity argument. The instance is discarded afterwards.
     */
    public static void getTTK(Object o) {
        try {
            Type t = o.getClass().getGenericSuperclass();
            //提取父类参数化类型的原始类型
            ParameterizedType pt = (ParameterizedType) t;
            String name = ((Class) pt.getRawType()).getName();

            Class<?> cc = Class.forName(name);
            //获取set方法
            Method method = cc.getDeclaredMethod("setContext", Activity.class );
            //创建实例并调用方法
            method.invoke(cc.newInstance(), o);
            System.out.println("sssssss");
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }




    /**
     * Creates an instance of the i-th type argument of o's generic superclass through its no-arg
     * constructor. i must be a valid index into that argument list.
     */
    public static <T> T getT(Object o, int i) {
        try {
            return ((Class<T>) ((ParameterizedType) (o.getClass()
                    .getGenericSuperclass())).getActualTypeArguments()[i])
                    .newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class<?> forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
