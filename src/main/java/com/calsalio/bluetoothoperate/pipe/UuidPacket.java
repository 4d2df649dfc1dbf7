/*
 * Holds the service, characteristic and optional descriptor UUID strings that a Pipe resolves.
 * Setters return this so calls can be chained.
 */
package com.calsalio.bluetoothoperate.pipe;

public class UuidPacket {
    private String service;
    private String characteristic;
    private String descriptor;

    public UuidPacket() {
    }

    /**
     * Any argument may be null. checkNull reports whether the two required ones are present.
     */
    public UuidPacket(String service, String characteristic, String descriptor) {
        this.service = service;
        this.characteristic = characteristic;
        this.descriptor = descriptor;
    }

    public String getService() {
        return service;
    }

    public UuidPacket setService(String service) {
        this.service = service;
        return this;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public UuidPacket setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
        return this;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public UuidPacket setDescriptor(String descriptor) {
        this.descriptor = descriptor;
        return this;
    }

    /**
     * Returns true when the service or characteristic is null or empty. The descriptor is not
     * checked, since Pipe looks one up only when it is non-empty.
     */
    public boolean checkNull() {

        if (service == null || service.isEmpty() || characteristic == null || characteristic.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

}
