// Stand-in for SimpleBLE's scan result (the SimpleBLE library is not served by any Maven repository): one
// device seen by BluetoothLEHelper's scan, with its advertised name.
package com.ederdoski.simpleble.models;

import android.bluetooth.BluetoothDevice;

public class BluetoothLE {

    private final String name;
    private final BluetoothDevice device;

    public BluetoothLE(String name, BluetoothDevice device) {
        this.name = name;
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
