// Stand-in for SimpleBLE's BluetoothLEHelper (the SimpleBLE library is not served by any Maven repository):
// a Bluetooth LE scan over the platform adapter, with only the members BleModule calls. The scanner itself
// is a device: the helper lists what the adapter reports (a real scanner on a phone, a simulated one
// under Robolectric), and BleModule connects to it through the platform's GATT.
package com.ederdoski.simpleble.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.ederdoski.simpleble.models.BluetoothLE;

import java.util.ArrayList;

public class BluetoothLEHelper {

    /** A scan stops by itself after this time. */
    private static final long SCAN_PERIOD_MS = 10000;

    private final Activity activity;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<BluetoothLE> devices = new ArrayList<>();
    private volatile boolean scanning;

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            synchronized (devices) {
                for (BluetoothLE known : devices) {
                    if (known.getDevice().getAddress().equals(device.getAddress())) return;
                }
                devices.add(new BluetoothLE(device.getName(), device));
            }
        }
    };

    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    /** Switches Bluetooth on when it is off. */
    public BluetoothLEHelper(Activity activity) {
        this.activity = activity;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) adapter.enable();
    }

    /** Bluetooth on, the Bluetooth and location permissions granted and location switched on. */
    public boolean isReadyForScan() {
        if (adapter == null || !adapter.isEnabled()) return false;
        String[] permissions = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return location != null && location.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Starts a scan (a new device list, stopped after 10 s) or stops the running one. */
    @SuppressWarnings("deprecation")
    public void scanLeDevice(boolean enable) {
        if (adapter == null) return;
        if (enable) {
            synchronized (devices) {
                devices.clear();
            }
            handler.removeCallbacks(stopScan);
            handler.postDelayed(stopScan, SCAN_PERIOD_MS);
            scanning = true;
            adapter.startLeScan(scanCallback);
        } else if (scanning) {
            handler.removeCallbacks(stopScan);
            scanning = false;
            adapter.stopLeScan(scanCallback);
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /** A copy of the devices seen so far, safe to walk while the scan goes on. */
    public ArrayList<BluetoothLE> getListDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }
}
