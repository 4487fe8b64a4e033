/*
 * Finds nearby BLE devices whose names contain a fixed fragment and runs a single GATT session
 * with one of them. Scanning goes through the helper library while a timer polls its results.
 * Connecting chains these steps: connect, service discovery, battery read, scan-characteristic
 * read, then enabling notifications. Each step starts from the previous step's callback. The
 * connection lives in bluetoothGatt, which the callbacks and setCharacteristicNotification share.
 * Results reach BleModuleCallback on the UI thread.
 */
package garrerix.oenoneo.myoneo.presentation.modules.bluetooth

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.util.Log
import com.ederdoski.simpleble.utils.BluetoothLEHelper
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class BleModule(
    private val context: Activity,
    private val callback: BleModuleCallback,
) {
    private var ble: BluetoothLEHelper = BluetoothLEHelper(context)
    private val SERVICE_BATTERY = "0000180f-0000-1000-8000-00805f9b34fb"
    private val CHARACTERISTIC_BATTERY = "00002a19-0000-1000-8000-00805f9b34fb"
    private val SERVICE_SCAN = "f92158cd-26d2-4afc-8746-44bc9d7cc527"
    private val CHARACTERISTIC_SCAN = "e5042891-e937-48c5-8471-c8322ab7e81f"

    /**
     * Devices reported in the current scan, keyed by advertised name. It is cleared when a scan
     * starts, so a second device with a name already seen is never reported.
     */
    val listDevices: MutableMap<String, BluetoothDevice> = mutableMapOf()
    /**
     * Set by connectDeviceV2 and used by the GATT callbacks, setCharacteristicNotification and
     * disconnect. It is null before the first connect.
     */
    var bluetoothGatt: BluetoothGatt? = null

    @SuppressLint("MissingPermission")
    fun scanDevicesV2() {
        // Nothing happens when the helper is not ready, and the caller is not told.
        if (ble.isReadyForScan()) {
            listDevices.clear()
            ble.scanLeDevice(true)
            val myTimer = Timer()
            // Polls the helper every 500 ms, starting at once. The task runs on the timer's own
            // thread, hence the hops to the UI thread.
            myTimer.schedule(object : TimerTask() {
                override fun run() {
                    if (ble.isScanning()) {

                        for (device in ble.getListDevices()) {
                            if (device.name != null) {
                                // The match ignores case: a name such as "OENO-7" lowercases to
                                // "oeno-7" and passes. Names already in the map are skipped, so
                                // each one is reported once per scan.
                                if (device.name.toLowerCase().contains("oeno") && !listDevices.containsKey(device.name)) {

                                    listDevices[device.name] = device.device
                                    // Send Scan Device
                                    context.runOnUiThread {
                                        callback.onScanDeviceFind(
                                            device.device
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // The timer stops itself on the first tick after the helper stops
                        // scanning, for example through scanClose.
                        myTimer.cancel()
                    }
                }
            }, 0, 500)
        }
    }

    fun connectDeviceV2(device: BluetoothDevice) {
        bluetoothGatt =
            device.connectGatt(context, false, object : BluetoothGattCallback() {
                @SuppressLint("MissingPermission")
                override fun onConnectionStateChange(
                    gatt: BluetoothGatt,
                    status: Int,
                    newState: Int
                ) {

                    when (newState) {
                        BluetoothProfile.STATE_CONNECTED -> {
                            // Discovery is requested through the stored client, and its result
                            // arrives in onServicesDiscovered.
                            bluetoothGatt?.discoverServices()
                        }
                        BluetoothProfile.STATE_DISCONNECTED -> {
                            // The dropped client is closed, else each connection keeps one.
                            gatt.close()
                            context.runOnUiThread { callback.disconnected() }
                        }
                    }
                }

                @SuppressLint("MissingPermission")
                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    // On failure only a warning is logged, so the chain stops and no battery value
                    // is reported.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        // Some sort of failure
                        Log.w("BLE", "onServicesDiscovered received: $status")
                    } else {
                        //Read battery
                        val characteristicBat =
                            gatt.getService(UUID.fromString(SERVICE_BATTERY)).getCharacteristic(
                                UUID.fromString(
                                    CHARACTERISTIC_BATTERY
                                )
                            )
                        // Starts the read chain; the battery result comes back through
                        // onCharacteristicRead.
                        gatt.readCharacteristic(characteristicBat)
                    }
                }

                @SuppressLint("MissingPermission", "MissingPermission")
                override fun onCharacteristicRead(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic,
                    status: Int
                ) {

                    // A read with a non-success status ends the chain silently, so notifications
                    // are never enabled.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (characteristic.uuid.toString() == CHARACTERISTIC_BATTERY) {
                            context.runOnUiThread {
                                callback.onBatteryReceive(
                                    characteristic.value
                                )
                            }

                            //Enable Notification
                            val characteristicScan =
                                gatt.getService(UUID.fromString(SERVICE_SCAN)).getCharacteristic(
                                    UUID.fromString(
                                        CHARACTERISTIC_SCAN
                                    )
                                )
                            // Issued only after the battery read completes, which keeps one GATT
                            // read outstanding at a time.
                            gatt.readCharacteristic(characteristicScan)

                        } else if (characteristic.uuid.toString() == CHARACTERISTIC_SCAN) {
                            // The value read here is not forwarded; this read only triggers
                            // notification setup on this characteristic.
                            setCharacteristicNotification(characteristic, true)
                        }
                    }
                }

                override fun onCharacteristicChanged(
                    gatt: BluetoothGatt,
                    characteristic: BluetoothGattCharacteristic
                ) {
                    // Forwards the raw bytes of each notification. Only the scan characteristic
                    // has notifications enabled in this module.
                    context.runOnUiThread {
                        callback.onNotificationReceive(
                            characteristic.value
                        )
                    }
                }

            })
    }

    /**
     * Requires a prior connectDeviceV2, since bluetoothGatt is dereferenced with !!.
     */
    @SuppressLint("MissingPermission")
    fun setCharacteristicNotification(
        characteristic: BluetoothGattCharacteristic,
        enabled: Boolean
    ): Boolean {
        var status = false
        // Returns false when registration fails or there is no configuration descriptor.
        // Otherwise the result is that descriptor's write.
        if (bluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)) {
            // Writes the enable or disable value to the client configuration descriptor (0x2902)
            // alone: it is the one that holds it, and a second write would be refused while the
            // first is pending.
            for (descriptor in characteristic.descriptors) {
                if (descriptor.uuid.toString() != "00002902-0000-1000-8000-00805f9b34fb") continue
                Log.e("BLE", "BluetoothGattDescriptor: " + descriptor.uuid.toString())
                status = if (enabled) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                } else {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)
                }
                // A write is attempted only if the value was stored locally.
                if (status) {
                    status = bluetoothGatt!!.writeDescriptor(descriptor)
                }
            }
        }
        return status
    }

    @SuppressLint("MissingPermission")
    fun disconnect() {
        // A completed disconnect reaches callback.disconnected through onConnectionStateChange,
        // which closes the client.
        bluetoothGatt?.disconnect()
    }

    fun scanClose(){
        // This also ends the polling timer at its next tick, since isScanning then reports false.
        ble.scanLeDevice(false)
    }

}
