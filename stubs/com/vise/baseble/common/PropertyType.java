// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): what
// a bound GATT channel is used for.
package com.vise.baseble.common;

public enum PropertyType {
    PROPERTY_READ(0x01),
    PROPERTY_WRITE(0x02),
    PROPERTY_NOTIFY(0x04),
    PROPERTY_INDICATE(0x08);

    private final int propertyValue;

    PropertyType(int propertyValue) {
        this.propertyValue = propertyValue;
    }

    public int getPropertyValue() {
        return propertyValue;
    }
}
