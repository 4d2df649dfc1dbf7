/*
 * Plain holder with public fields that tasks pass to IBleResponse; neither field is checked for
 * null.
 */
package com.calsalio.nordicupgrade.bean;

/**
 * Report of a BLE task: the task it comes from and a description (after the scan, the address of
 * the device found in DFU mode).
 */
public class BleMessage {

    /**
     * The task that sent this message.
     */
    public Object target;
    /**
     * Null when the one-argument constructor was used.
     */
    public String description;

    public BleMessage(Object target) {
        this.target = target;
    }

    public BleMessage(String description, Object target) {
        this.description = description;
        this.target = target;
    }

    @Override
    public String toString() {
        // Prints only the simple class name of target, not its own toString.
        return "BleMessage{" +
                "target=" + (target == null ? "null" : target.getClass().getSimpleName()) +
                ", description='" + description + '\'' +
                '}';
    }
}
