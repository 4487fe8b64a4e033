/*
 * Receives BleModule's events, which that class posts on the UI thread, with battery and
 * notification payloads as raw bytes.
 */
package garrerix.oenoneo.myoneo.presentation.modules.bluetooth

import android.bluetooth.BluetoothDevice

interface BleModuleCallback {
    fun onBatteryReceive(byteArray: ByteArray)
    fun onNotificationReceive(byteArray: ByteArray)
    fun onError(message : String?)
    fun connected()
    fun disconnected()
    fun connecting()
    fun onScanDeviceFind(device: BluetoothDevice)
}
