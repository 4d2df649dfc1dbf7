/*
 * Serializable holder of a type code, a key and an integer multiple, each set once by the
 * constructor and only read afterwards.
 */
package com.meltezo.yolanda.bean;

import java.io.Serializable;

public class MappingBean implements Serializable {

    private int type;
    private String key;
    private int multiple;


    public MappingBean(int type, String key, int multiple) {
        this.type = type;
        this.key = key;
        this.multiple = multiple;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public int getMultiple() {
        return multiple;
    }
}
