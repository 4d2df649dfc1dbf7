/*
 * Holds one indicator of a measurement as three final values fixed when the package-private
 * constructor runs, so only code in this package creates items; type and value are readable, while
 * the name appears only in toString.
 */
package com.qn.device.out;

/**
 * One indicator of a measurement. The type numbers are listed in {@link QNScaleData}.
 */
public class QNScaleItemData {
    private final int type;
    private final String name;
    private final double value;

    QNScaleItemData(int type, String name, double value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "QNScaleItemData{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
