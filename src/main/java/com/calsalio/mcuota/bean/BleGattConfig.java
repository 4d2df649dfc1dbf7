/*
 * Holds the GATT UUID strings and the indication flag for an OTA connection, with defaults already
 * set. Each setter returns the same object so calls can be chained, as in new
 * BleGattConfig().setWriteCharacteristic(w).setIndication(false).
 */
package com.calsalio.mcuota.bean;

public class BleGattConfig
{
    private String serverCharacteristic = "0000ff12-0000-1000-8000-00805f9b34fb";
    private String writeCharacteristic = "0000ff01-0000-1000-8000-00805f9b34fb";
    private String notifyCharacteristic = "0000ff03-0000-1000-8000-00805f9b34fb";
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, which is written to
     * turn notifications or indications on.
     */
    private String descriptorCharacteristic = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * True selects indications. The field is public, so it can be changed directly as well as
     * through setIndication.
     */
    public boolean isIndication = true;

    public String getServerCharacteristic()
    {
        return serverCharacteristic;
    }

    public BleGattConfig setServerCharacteristic(String serverCharacteristic)
    {
        this.serverCharacteristic = serverCharacteristic;
        return this;
    }

    public String getWriteCharacteristic()
    {
        return writeCharacteristic;
    }

    public BleGattConfig setWriteCharacteristic(String writeCharacteristic)
    {
        this.writeCharacteristic = writeCharacteristic;
        return this;
    }

    public String getNotifyCharacteristic()
    {
        return notifyCharacteristic;
    }

    public BleGattConfig setNotifyCharacteristic(String notifyCharacteristic)
    {
        this.notifyCharacteristic = notifyCharacteristic;
        return this;
    }

    public String getDescriptorCharacteristic()
    {
        return descriptorCharacteristic;
    }

    public BleGattConfig setDescriptorCharacteristic(String descriptorCharacteristic)
    {
        this.descriptorCharacteristic = descriptorCharacteristic;
        return this;
    }

    public boolean isIndication()
    {
        return isIndication;
    }

    public BleGattConfig setIndication(boolean indication)
    {
        isIndication = indication;
        return this;
    }
}
