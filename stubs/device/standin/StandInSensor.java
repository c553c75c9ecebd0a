// Stand-in, not a real device (stubs/device, tests and the start command only): the base of every stand-in sensor, its advertising and its GATT link.
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.valnora.sensor.ble.config.UUIDConfig;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A stand-in sensor: a device in range of the app under Robolectric.
 * <p>
 * How to use it:
 * <ul>
 * <li>Subclass it in {@code standin.<family>}; {@link #scanRecord()} encodes the advertising data
 * from the sensor's current values the way the family's frame classes decode them. It is called
 * once per advertisement, so a counter can advance there.</li>
 * <li>{@code StandInAir.put(sensor)} puts it in range: while the app has a scan running
 * (BluetoothLeScanner with a ScanCallback or a PendingIntent, or BluetoothAdapter.startLeScan) it
 * is reported every {@link StandInAir#PERIOD_MS} ms on the main looper, through the scan's
 * filters, with Bluetooth on; {@code StandInAir.remove/clear} takes it away. Let the main looper
 * run, e.g. {@code ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)}.</li>
 * <li>GATT (ShadowStandInGatt, named in robolectric.properties): connectGatt to this MAC connects
 * ({@link #onConnect()}); the services are {@link #services()} (UUIDConfig's service by default);
 * each characteristic write reaches {@link #onWrite(UUID, byte[])} after onCharacteristicWrite,
 * and the sensor answers with {@link #notify(byte[])}, which arrives only once the app has written
 * the notification descriptor (0x2902) with notifications or indications on, as on a device.
 * {@link #disconnect()} drops the link from the sensor side. Every callback is posted to the main
 * looper. A MAC that is not in range answers connectGatt with status 133 after 30 s.</li>
 * </ul>
 */
public abstract class StandInSensor {

    protected final String mac;
    protected String name;
    protected int rssi;

    /** The open link, or null. */
    ShadowStandInGatt link;

    protected StandInSensor(String mac, String name, int rssi) {
        this.mac = mac.toUpperCase();
        this.name = name;
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** The advertising data broadcast now (legacy advertisements: 31 bytes or fewer). */
    public abstract byte[] scanRecord();

    /** The GATT services the app discovers: UUIDConfig's service with its one write/notify characteristic. */
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(UUIDConfig.serviceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUIDConfig.characteristicUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUIDConfig.COMMON,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return Collections.singletonList(service);
    }

    /** The largest MTU the sensor accepts in a requestMtu exchange. */
    protected int maxMtu() {
        return 247;
    }

    /** The app connected. */
    protected void onConnect() {
    }

    /** The app wrote value to the characteristic; answer with {@link #notify(byte[])}. */
    protected void onWrite(UUID characteristic, byte[] value) {
    }

    /** The link is gone (either side). */
    protected void onDisconnect() {
    }

    /** Sends a notification on UUIDConfig's characteristic. */
    protected final void notify(byte[] value) {
        notify(UUIDConfig.characteristicUUID, value);
    }

    protected final void notify(UUID characteristic, byte[] value) {
        if (link != null) {
            link.notifyFromSensor(characteristic, value.clone());
        }
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Drops the link from the sensor side (the app sees STATE_DISCONNECTED, status 19). */
    public void disconnect() {
        if (link != null) {
            link.dropFromSensor();
        }
    }
}
