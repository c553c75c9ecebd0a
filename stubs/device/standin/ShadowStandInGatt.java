// Stand-in, not a real device (stubs/device, tests and the start command only): Robolectric shadow of BluetoothGatt that links the app to the stand-in sensors.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * BluetoothGatt linked to the {@link StandInSensor} in range with the gatt's address: connectGatt
 * (ShadowBluetoothDevice sets the callback right after creating the gatt) connects, and
 * discoverServices, requestMtu, setCharacteristicNotification, writeDescriptor, writeCharacteristic,
 * disconnect and close reach the sensor. The app's callback is called on the main looper, as a
 * device would answer.
 */
@Implements(BluetoothGatt.class)
public class ShadowStandInGatt extends ShadowBluetoothGatt {

    /** GATT_ERROR: what connectGatt reports when no device answers. */
    private static final int GATT_ERROR = 133;
    /** The remote side ended the link. */
    private static final int REMOTE_USER_TERMINATED = 19;
    private static final long CONNECT_TIMEOUT_MS = 30000;

    @RealObject private BluetoothGatt gatt;

    private final Handler main = new Handler(Looper.getMainLooper());
    private StandInSensor sensor;
    private boolean linked;
    private final List<BluetoothGattService> discovered = new ArrayList<>();
    private final List<UUID> notifying = new ArrayList<>();

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        boolean first = getGattCallback() == null;
        super.setGattCallback(callback);
        if (first && callback != null) {
            connectToSensor();
        }
    }

    @Implementation
    @Override
    protected boolean connect() {
        if (getGattCallback() == null || isClosed()) {
            return false;
        }
        connectToSensor();
        return true;
    }

    /**
     * Every connect to a MAC not in range fails with GATT_ERROR after the fixed timeout, whatever
     * autoConnect was given, and a sensor put in range later is never connected. On Android, an
     * autoConnect connection has no such timeout and completes when the device appears.
     */
    private void connectToSensor() {
        final StandInSensor inRange = StandInAir.get(gatt.getDevice().getAddress());
        if (inRange == null) {
            main.postDelayed(() -> callback(cb -> cb.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED)),
                    CONNECT_TIMEOUT_MS);
            return;
        }
        main.post(() -> {
            if (isClosed() || linked) {
                return;
            }
            if (inRange.link != null) {
                inRange.link.unlink();
            }
            sensor = inRange;
            linked = true;
            notifying.clear();
            sensor.link = this;
            sensor.onConnect();
            callback(cb -> cb.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (linked) {
            unlink();
            main.post(() -> callback(cb -> cb.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)));
        }
    }

    @Implementation
    @Override
    protected void close() {
        unlink();
        super.close();
        super.setGattCallback(null);
    }

    @Override
    public boolean isConnected() {
        return linked;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!linked) {
            return false;
        }
        final List<BluetoothGattService> services = sensor.services();
        main.post(() -> {
            discovered.clear();
            discovered.addAll(services);
            callback(cb -> cb.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS));
        });
        return true;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        return new ArrayList<>(discovered);
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService service : discovered) {
            if (service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        if (!linked) {
            return false;
        }
        final int agreed = Math.max(23, Math.min(mtu, sensor.maxMtu()));
        main.post(() -> callback(cb -> cb.onMtuChanged(gatt, agreed, BluetoothGatt.GATT_SUCCESS)));
        return true;
    }

    /** Local only, as on a device: the sensor sends notifications once the 0x2902 descriptor is written. */
    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return linked && characteristic != null;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return writeDescriptor(descriptor, descriptor.getValue()) == BluetoothGatt.GATT_SUCCESS;
    }

    @Implementation
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
        if (!linked || descriptor.getCharacteristic() == null) {
            return BluetoothGatt.GATT_FAILURE;
        }
        descriptor.setValue(value);
        final UUID characteristic = descriptor.getCharacteristic().getUuid();
        final boolean on = value != null && (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE));
        main.post(() -> {
            notifying.remove(characteristic);
            if (on) {
                notifying.add(characteristic);
            }
            callback(cb -> cb.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
        });
        return BluetoothGatt.GATT_SUCCESS;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return writeCharacteristic(characteristic, characteristic.getValue(), characteristic.getWriteType())
                == BluetoothGatt.GATT_SUCCESS;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        if (!linked || value == null) {
            return BluetoothGatt.GATT_FAILURE;
        }
        characteristic.setValue(value);
        final byte[] written = value.clone();
        final StandInSensor to = sensor;
        main.post(() -> {
            if (!linked || sensor != to) {
                return;
            }
            callback(cb -> cb.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
            to.onWrite(characteristic.getUuid(), written);
        });
        return BluetoothGatt.GATT_SUCCESS;
    }

    void notifyFromSensor(UUID uuid, byte[] value) {
        final StandInSensor from = sensor;
        main.post(() -> {
            // Only the descriptor write is checked. setCharacteristicNotification records nothing
            // in this stub, so notifications arrive even if it was never called, whereas on
            // Android onCharacteristicChanged needs both that call and the descriptor write.
            if (!linked || sensor != from || !notifying.contains(uuid)) {
                return;
            }
            BluetoothGattCharacteristic characteristic = characteristic(uuid);
            if (characteristic != null) {
                characteristic.setValue(value);
                callback(cb -> cb.onCharacteristicChanged(gatt, characteristic, value));
            }
        });
    }

    void dropFromSensor() {
        if (linked) {
            unlink();
            main.post(() -> callback(cb -> cb.onConnectionStateChange(gatt, REMOTE_USER_TERMINATED, BluetoothProfile.STATE_DISCONNECTED)));
        }
    }

    private void unlink() {
        if (linked) {
            linked = false;
            notifying.clear();
            if (sensor.link == this) {
                sensor.link = null;
            }
            sensor.onDisconnect();
        }
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService service : discovered) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    private interface Call {
        void on(BluetoothGattCallback callback);
    }

    private void callback(Call call) {
        BluetoothGattCallback callback = getGattCallback();
        if (callback != null && !isClosed()) {
            call.on(callback);
        }
    }
}
