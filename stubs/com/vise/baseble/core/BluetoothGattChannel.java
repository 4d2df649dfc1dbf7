// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): a
// service / characteristic (/ descriptor) of a connected BluetoothGatt bound for one use
// (PropertyType), looked up in the GATT's discovered services when it is built.
package com.vise.baseble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.vise.baseble.common.PropertyType;

import java.util.UUID;

public class BluetoothGattChannel {
    private final PropertyType propertyType;
    private final UUID serviceUUID;
    private final UUID characteristicUUID;
    private final UUID descriptorUUID;
    private BluetoothGattCharacteristic characteristic;
    private BluetoothGattDescriptor descriptor;

    public BluetoothGattChannel(BluetoothGatt bluetoothGatt, PropertyType propertyType, UUID serviceUUID,
                                UUID characteristicUUID, UUID descriptorUUID) {
        this.propertyType = propertyType;
        this.serviceUUID = serviceUUID;
        this.characteristicUUID = characteristicUUID;
        this.descriptorUUID = descriptorUUID;
        BluetoothGattService service = null;
        if (bluetoothGatt != null && serviceUUID != null) {
            service = bluetoothGatt.getService(serviceUUID);
        }
        if (service != null && characteristicUUID != null) {
            characteristic = service.getCharacteristic(characteristicUUID);
        }
        if (characteristic != null && descriptorUUID != null) {
            descriptor = characteristic.getDescriptor(descriptorUUID);
        }
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public UUID getServiceUUID() {
        return serviceUUID;
    }

    public UUID getCharacteristicUUID() {
        return characteristicUUID;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    /** Key of the channel: its service, characteristic and descriptor UUIDs. */
    public String getGattInfoKey() {
        StringBuilder key = new StringBuilder();
        if (propertyType != null) {
            key.append(propertyType.getPropertyValue());
        }
        if (serviceUUID != null) {
            key.append(serviceUUID.toString());
        }
        if (characteristicUUID != null) {
            key.append(characteristicUUID.toString());
        }
        if (descriptorUUID != null) {
            key.append(descriptorUUID.toString());
        }
        return key.toString();
    }

    public static class Builder {
        private BluetoothGatt bluetoothGatt;
        private PropertyType propertyType;
        private UUID serviceUUID;
        private UUID characteristicUUID;
        private UUID descriptorUUID;

        public Builder setBluetoothGatt(BluetoothGatt bluetoothGatt) {
            this.bluetoothGatt = bluetoothGatt;
            return this;
        }

        public Builder setPropertyType(PropertyType propertyType) {
            this.propertyType = propertyType;
            return this;
        }

        public Builder setServiceUUID(UUID serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public Builder setCharacteristicUUID(UUID characteristicUUID) {
            this.characteristicUUID = characteristicUUID;
            return this;
        }

        public Builder setDescriptorUUID(UUID descriptorUUID) {
            this.descriptorUUID = descriptorUUID;
            return this;
        }

        public BluetoothGattChannel builder() {
            return new BluetoothGattChannel(bluetoothGatt, propertyType, serviceUUID, characteristicUUID, descriptorUUID);
        }
    }
}
