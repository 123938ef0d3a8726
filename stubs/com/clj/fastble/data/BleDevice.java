/*
 * Stand-in for FastBle's BleDevice (com.clj.fastble), which no registry here serves: a found
 * device with its name, MAC address and key, taken from the BluetoothDevice.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public String getKey() {
        return device.getName() + device.getAddress();
    }
}
