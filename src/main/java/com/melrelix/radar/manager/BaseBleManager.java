/*
 * Serializes GATT reads and writes for any number of devices through one shared FIFO queue whose
 * head is the only request in flight. The public read and write methods find the device's
 * BluetoothGatt in gattMap, resolve the service, characteristic and descriptor, and enqueue a
 * Request; Request.start issues the call on the main thread. The completion callbacks in
 * gattCallback forward to the single BluetoothListener, then call processNext to pop the head and
 * start the next request. connectToDevice must run first, because it sets the listener and
 * registers the GATT every lookup needs.
 */
package com.melrelix.radar.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.melrelix.radar.interfaces.BluetoothListener;
import com.melrelix.radar.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Queues GATT read/write operations per device and forwards GATT callbacks to a {@link BluetoothListener}.
 */
final class BaseBleManager {

    private static BaseBleManager instance;
    /**
     * Keys are the addresses stored by connectToDevice in upper case; an entry is replaced on
     * reconnect and removed by disconnectDevice, and a request whose address has no entry is
     * skipped when it reaches the head.
     */
    private static HashMap<String, BluetoothGatt> gattMap = new HashMap<>();
    /**
     * One queue for all devices: the head stays in place until its completion callback or a
     * rejection calls processNext, so requests never overlap, even across devices.
     */
    private final Queue<Request> requestQueue = new LinkedList<>();
    /**
     * Main-thread handler; every GATT call and every disconnect teardown is posted here, so they
     * run in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One listener for all devices; each connectToDevice call replaces it, and it is assigned
     * before connectGatt, so it is set when the first callback arrives.
     */
    private BluetoothListener listener;

    private BaseBleManager() {}

    public static BaseBleManager getInstance() {
        if (instance == null) {
            instance = new BaseBleManager();
        }
        return instance;
    }
    // When the request completes, callbacks are handled on a different thread than the
    // looper thread, so it needs to be synchronized
    private synchronized void enqueueRequest(Request request) {

        requestQueue.add(request);

        // If there is only one item in the queue, then send it.
        // If more than one, we handle asynchronously with the callback
        if (requestQueue.size() == 1) {
            request = requestQueue.peek();
            String macAddress = request.address;
            // If the device's GATT is gone, processNext removes this just-added request, which is
            // now the head, and moves on.
            BluetoothGatt gatt = gattMap.get(macAddress);
            if (gatt != null) {
                request.start(gatt);
            } else {
                processNext();
            }
        }
    }

    /**
     * Value stays null for read requests; descriptor requests take no value here, and
     * writeDescripter sets one afterwards.
     */
    private void enqueueCharacteristicRequest(RequestType type, BluetoothGattCharacteristic characteristic, String address, byte[] value) {
        enqueueRequest(new Request(type, characteristic, address, value));
    }

    private void enqueueDescriptorRequest(RequestType type, BluetoothGattDescriptor descriptor, String address) {
        enqueueRequest(new Request(type, descriptor, address));
    }

    // processing the queue
    private synchronized void processNext() {
        // Every caller must have a request at the head, since an empty queue here is treated as an
        // error.
        if (requestQueue.isEmpty()) {
            throw new RuntimeException("No active request in processNext()");
        }

        // Removes the finished or rejected head, then starts the new head; heads whose GATT is
        // missing are skipped by recursion. Example: queue [A done, B for a removed address, C]
        // polls A, recurses past B and starts C.
        requestQueue.poll();
        if (!requestQueue.isEmpty()) {
            Request request = requestQueue.peek();
            String macAddress = request.address;
            BluetoothGatt gatt = gattMap.get(macAddress);
            if (gatt != null) {
                request.start(gatt);
            } else {
                processNext();
            }
        }
    }

    /**
     * 清空蓝牙缓存
     */
    private boolean refreshGatt(BluetoothGatt gatt) {
        boolean success = false;

        try {
            BluetoothGatt localBluetoothGatt = gatt;
            // refresh is a hidden BluetoothGatt method, so it is looked up by reflection; any
            // lookup or invocation failure is printed and reported as false.
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                localMethod.setAccessible(true);
                success = (Boolean) localMethod.invoke(localBluetoothGatt);
                localMethod.setAccessible(false);
                return success;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException localException) {
            localException.printStackTrace();
        }

        return success;
    }

    public void connectToDevice(Context context, String address, BluetoothListener listener) {
        // getRemoteDevice only accepts upper-case hex addresses, and upper-casing also makes
        // either spelling of one device map to a single gattMap key.
        final String newAddress = address.toUpperCase();
        this.listener = listener;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(newAddress);
        BluetoothGatt gatt;
        // autoConnect is false on every branch; from API 26 the LE transport is requested with the
        // 2M PHY when the adapter supports it, else 1M, and from API 23 the LE transport is
        // forced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE, adapter.isLe2MPhySupported() ? BluetoothDevice.PHY_LE_2M_MASK : BluetoothDevice.PHY_LE_1M_MASK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
        }
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        // The preferred PHY is then stated for both directions with no coded-PHY option, matching
        // the choice made at connect time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (adapter.isLe2MPhySupported()) {
                gatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, 0);
            } else {
                gatt.setPreferredPhy(BluetoothDevice.PHY_LE_1M_MASK, BluetoothDevice.PHY_LE_1M_MASK, 0);
            }
        }
        // The new GATT replaces any earlier one for the same address; the old one is closed and
        // that address's queued requests are dropped.
        BluetoothGatt oldGatt = gattMap.put(newAddress, gatt);
        if (oldGatt != null) {
            oldGatt.close();
            dropRequests(newAddress);
        }
        LogUtil.e("connect-----" + newAddress);
    }

    public void disconnectDevice(final String address) {
        Log.d("BaseBleManager", "disconnectDevice " + address);
        String newAddress = address.toUpperCase();
        final String finalNewAddress = newAddress;
        // Posted so the teardown runs after start() tasks already queued on the main thread.
        // Order: disconnect, clear the service cache, close, then forget the GATT so later reads
        // and writes for this address return early, and drop its queued requests.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = gattMap.get(finalNewAddress);
                if (gatt != null) {
                    gatt.disconnect();
                    refreshGatt(gatt);
                    gatt.close();
                    gattMap.remove(finalNewAddress);
                    dropRequests(finalNewAddress);
                }
            }
        });
    }

    synchronized void removeRequests(String address) {
        Iterator<Request> iterator = requestQueue.iterator();
        // The head is in flight and is removed when its completion callback arrives.
        if (iterator.hasNext()) {
            iterator.next();
        }
        while (iterator.hasNext()) {
            Request next = iterator.next();
            String macAddress = next.address;
            // Exact, case-sensitive match against the address stored in each Request.
            if (macAddress.equals(address)) {
                iterator.remove();
            }
        }
    }

    private synchronized void dropRequests(String address) {
        removeRequests(address);
        // The head is in flight; when it belongs to this address its completion callback may never
        // come, so processNext skips it. Example: queue [X1, Y1, X2] dropping X removes X2, then
        // polls X1 and starts Y1.
        Request head = requestQueue.peek();
        if (head != null && head.address.equals(address)) {
            processNext();
        }
    }

    public void readCharacteristic(String address, UUID serviceUuid, UUID characteristicUuid) {
        String newAddress = address.toUpperCase();
        BluetoothGatt gatt = gattMap.get(newAddress);
        if (gatt == null) {
            return;
        }
        // getService returns null until services have been discovered, so a read requested before
        // then is dropped with no callback.
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return;
        }
        enqueueCharacteristicRequest(RequestType.READ_CHARACTERISTIC, characteristic, newAddress, null);
    }

    public void readDescripter(String address, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        // The address is used as given, unlike the characteristic methods, so it must already be
        // upper case to match a gattMap key.
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            return;
        }
        enqueueDescriptorRequest(RequestType.READ_DESCRIPTOR, descriptor, address);
    }

    public void writeCharacteristic(String address, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        String newAddress = address.toUpperCase();
        BluetoothGatt gatt = gattMap.get(newAddress);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return;
        }
        // The write type is set on the characteristic object at enqueue time, before the request
        // is queued.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        enqueueCharacteristicRequest(RequestType.WRITE_CHARACTERISTIC, characteristic, newAddress, value);
    }

    public void writeDescripter(String address, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] value) {
        // Same case rule as readDescripter: the address must already match the upper-case key.
        BluetoothGatt gatt = gattMap.get(address);
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        if (descriptor == null) {
            return;
        }
        // The descriptor constructor takes no value, so it is assigned afterwards.
        Request request = new Request(RequestType.WRITE_DESCRIPTOR, descriptor, address);
        request.value = value;
        enqueueRequest(request);
    }

    public enum RequestType {
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR
    }

    /**
     * One queued GATT operation; characteristic is set for characteristic types and descriptor for
     * descriptor types, with the other left null.
     */
    public class Request {
        final RequestType type;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        /**
         * mac address
         */
        private String address;

        private byte[] value;

        public Request(RequestType type, BluetoothGattCharacteristic characteristic, String address, byte[] value) {
            this.type = type;
            this.characteristic = characteristic;
            this.address = address;
            this.value = value;
        }

        public Request(RequestType type, BluetoothGattDescriptor descriptor, String address) {
            this.type = type;
            this.descriptor = descriptor;
            this.address = address;
        }

        /**
         * Runs on the main thread; a rejected call is logged and the queue moves on.
         */
        public void start(final BluetoothGatt gatt) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String errorStr = null;
                    switch (type) {
                        case READ_CHARACTERISTIC:
                            if (!gatt.readCharacteristic(characteristic)) {
                                errorStr = "Characteristic is not valid: " + characteristic.getUuid().toString();
                            }
                            break;
                        case READ_DESCRIPTOR:
                            if (!gatt.readDescriptor(descriptor)) {
                                errorStr = "Descriptor is not valid";
                            }
                            break;
                        case WRITE_CHARACTERISTIC:
                            // The value is applied when the write starts, not at enqueue time,
                            // because several queued writes can share one characteristic object
                            // and each must carry its own bytes.
                            characteristic.setValue(value);
                            if (!gatt.writeCharacteristic(characteristic)) {
                                errorStr = "Characteristic is not valid" + characteristic.getUuid().toString();
                            }
                            break;
                        case WRITE_DESCRIPTOR:
                            // A null value writes whatever the descriptor already holds.
                            if (value != null) {
                                descriptor.setValue(value);
                            }
                            if (!gatt.writeDescriptor(descriptor)) {
                                errorStr = "descriptor is not valid";
                            }
                            break;
                    }
                    if (null != errorStr) {
                        LogUtil.e(errorStr);
                        synchronized (BaseBleManager.this) {
                            // Advances only if this request is still the head; a disconnect or
                            // dropRequests may already have removed it, and polling again would
                            // discard another request.
                            if (requestQueue.peek() == Request.this) {
                                processNext();
                            }
                        }
                    }
                }
            });
        }
    }

    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The listener is told first; the queue is then purged under the lock, because GATT
            // callbacks run on a binder thread while start tasks run on the main thread.
            listener.onConnectStateChange(gatt, status, newState);
            // On an error or a disconnect of any device, pending requests for every device are
            // dropped, because the queue is shared. Another device's in-flight head is kept for its callback.
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (BaseBleManager.this) {
                    Request head = requestQueue.peek();
                    requestQueue.clear();
                    if (head != null && !head.address.equals(gatt.getDevice().getAddress())) {
                        requestQueue.add(head);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            listener.onServiceDiscover(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Forwards the result, pauses 20 ms on the callback thread, then pops the head as the
            // request this callback answers and starts the next; with an empty queue processNext
            // throws.
            listener.onCharacterRead(gatt, characteristic, status);
            SystemClock.sleep(20);
            processNext();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Same sequence as onCharacteristicRead: forward, 20 ms pause, advance the queue.
            listener.onDescriptorRead(gatt, descriptor, status);
            SystemClock.sleep(20);
            processNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Same sequence as onCharacteristicRead: forward, 20 ms pause, advance the queue.
            listener.onCharacterWrite(gatt, characteristic, status);
            SystemClock.sleep(20);
            processNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Same sequence as onCharacteristicRead: forward, 20 ms pause, advance the queue.
            listener.onDescriptorWrite(gatt, descriptor, status);
            SystemClock.sleep(20);
            processNext();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            // Forwarded only; reliable writes, RSSI reads and MTU changes are not issued through
            // the queue here, so they do not advance it.
            listener.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            listener.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            listener.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not tied to any request, so the queue is left untouched.
            listener.onCharacterChanged(gatt, characteristic);
        }
    };
}
