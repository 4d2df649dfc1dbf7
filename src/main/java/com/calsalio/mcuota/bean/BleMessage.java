/*
 * Carries one report from a BLE task to an IBleResponse: the sending task as target, plus an
 * optional text and an integer. Each constructor fills only target and one of the other two, so
 * the unset field stays null or 0.
 */
package com.calsalio.mcuota.bean;

/**
 * Report of a BLE task: the task it comes from, a description and a number (progress in percent).
 */
public class BleMessage {

    /**
     * The task that sent this message.
     */
    public Object target;
    public String description;
    public int what;

    public BleMessage(Object target) {
        this.target = target;
    }

    public BleMessage(String description, Object target) {
        this.description = description;
        this.target = target;
    }

    public BleMessage(int what, Object target) {
        this.what = what;
        this.target = target;
    }

    @Override
    public String toString() {
        // Only the simple class name of target is printed, so the task's own toString is never
        // called.
        return "BleMessage{" +
                "target=" + (target == null ? "null" : target.getClass().getSimpleName()) +
                ", description='" + description + '\'' +
                ", what=" + what +
                '}';
    }
}
