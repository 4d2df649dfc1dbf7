/*
 * Describes an object either by its Class with parameter types and arguments, or by an existing
 * instance; the constructor used decides which, and the fields of the other form stay null until
 * set.
 */
package com.calsalio.module.bean;

import java.io.Serializable;

public class ClassBean<T> implements Serializable {
    private Class<T> clazz;
    private Class<T>[] paramTypes;
    private Object[] args;

    private Object baseModuleInterface;
    public ClassBean(Object hBaseInterface) {
        this.baseModuleInterface = hBaseInterface;
    }
    public ClassBean(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Stores the varargs array itself, not a copy, and returns this so args can be chained after
     * it.
     */
    public ClassBean parmType(Class<T>... classes) {
        this.paramTypes = classes;
        return this;
    }

    public ClassBean args(Object... objects) {
        this.args = objects;
        return this;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes;
    }

    public Object[] getArgs() {
        return args;
    }

    public Object getBaseModuleInterface() {
        return baseModuleInterface;
    }

    /**
     * Reads the same field as getBaseModuleInterface.
     */
    public Object getObject() {
        return baseModuleInterface;
    }

    public void setBaseModuleInterface(Object baseModuleInterface) {
        this.baseModuleInterface = baseModuleInterface;
    }
}
