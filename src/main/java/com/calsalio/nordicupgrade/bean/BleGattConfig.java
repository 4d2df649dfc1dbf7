/*
 * Holds the UUID strings and the indication flag for the GATT service, characteristics and
 * descriptor used when notifications are enabled, with setters that return the same object for
 * chaining.
 */
package com.calsalio.nordicupgrade.bean;

public class BleGattConfig {
    private String serverCharacteristic;
    private String writeCharacteristic;
    private String notifyCharacteristic;
    private String descriptorCharacteristic;

    /**
     * Defaults to true; the field is public and is also read through isIndication(), while
     * setIndication changes the same field.
     */
    public boolean isIndication = true;

    /**
     * Defaults are set through the setters, and the write and notify characteristics share one
     * UUID; any value can be replaced afterwards by chaining setters on the new object.
     */
    public BleGattConfig() {
        setServerCharacteristic("0000fe59-0000-1000-8000-00805f9b34fb");
        setWriteCharacteristic("8ec90003-f315-4f60-9fb8-838830daea50");
        setNotifyCharacteristic("8ec90003-f315-4f60-9fb8-838830daea50");
        setDescriptorCharacteristic("00002902-0000-1000-8000-00805f9b34fb");
    }

    public String getServerCharacteristic() {
        return serverCharacteristic;
    }

    public BleGattConfig setServerCharacteristic(String serverCharacteristic) {
        this.serverCharacteristic = serverCharacteristic;
        return this;
    }

    public String getWriteCharacteristic() {
        return writeCharacteristic;
    }

    public BleGattConfig setWriteCharacteristic(String writeCharacteristic) {
        this.writeCharacteristic = writeCharacteristic;
        return this;
    }

    public String getNotifyCharacteristic() {
        return notifyCharacteristic;
    }

    public BleGattConfig setNotifyCharacteristic(String notifyCharacteristic) {
        this.notifyCharacteristic = notifyCharacteristic;
        return this;
    }

    public String getDescriptorCharacteristic() {
        return descriptorCharacteristic;
    }

    public BleGattConfig setDescriptorCharacteristic(String descriptorCharacteristic) {
        this.descriptorCharacteristic = descriptorCharacteristic;
        return this;
    }

    public boolean isIndication() {
        return isIndication;
    }

    public BleGattConfig setIndication(boolean indication) {
        isIndication = indication;
        return this;
    }
}
