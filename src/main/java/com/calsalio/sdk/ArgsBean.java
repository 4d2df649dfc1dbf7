/*
 * Holds a class plus the constructor parameter types and argument values to build it with, set
 * through chained calls. Both arrays start empty, so a bean left unset means the no-argument
 * constructor. A null passed to either setter also gives an empty array.
 */
package com.calsalio.sdk;

/**
 * A life cycle class to register together with the constructor it is created with: argsTypes are
 * the parameter types of that constructor, args the values passed to it.
 * Example: new ArgsBean(HeTHFiveLifeCycle.class).argsTypes(String.class).args("sign").
 */
public class ArgsBean {
    private Class<?> clazz;
    private Class<?>[] argsTypes = new Class<?>[0];
    private Object[] args = new Object[0];

    public ArgsBean(Class<?> clazz) {
        this.clazz = clazz;
    }

    public ArgsBean argsTypes(Class<?>... argsTypes) {
        this.argsTypes = argsTypes == null ? new Class<?>[0] : argsTypes;
        return this;
    }

    public ArgsBean args(Object... args) {
        this.args = args == null ? new Object[0] : args;
        return this;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public Class<?>[] getArgsTypes() {
        return argsTypes;
    }

    public Object[] getArgs() {
        return args;
    }
}
