package app.scan.api;

import android.bluetooth.BluetoothDevice;

/**
 * AssetTagScanner implements this and registers itself as the listener on the platform scanners to
 * receive raw advertisement records.
 */
public interface BleScanCallback {

    /**
     * Callback when a BLE advertisement has been found.
     *
     * @param devcie     The Bluetooth device that was found.
     * @param rssi       The RSSI value for the remote device.
     * @param scanRecord The content of the advertisement record offered by the remote device.
     */
    void onScanResult(BluetoothDevice devcie, int rssi, byte[] scanRecord);

    /**
     * Callback when the BLE scan failed.
     *
     * @param errorCode Error code for scan failure.
     */
    void onScanFailed(int errorCode);
}
