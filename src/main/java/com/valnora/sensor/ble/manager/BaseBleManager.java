/*
 * Serializes GATT reads and writes across all connected devices through one FIFO queue, in which
 * only the head request is ever in flight. The public read and write methods resolve the
 * characteristic or descriptor on the device's open gatt from the static gattMap and enqueue a
 * Request. Request.start then posts the actual GATT call to a Handler. The queue advances when a
 * completion callback for the head's device arrives, when starting fails, or when the device
 * disconnects, reconnects or changes connection state. All GATT callbacks go to the single
 * listener given to the latest connectToDevice call.
 */
package com.valnora.sensor.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.valnora.sensor.ble.interfaces.inside.BluetoothListener;
import com.melrelix.radar.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BaseBleManager {

    /**
     * Holds one open gatt per MAC, filled by connectToDevice and cleared by disconnectDevice. A
     * request whose MAC has no entry when it reaches the head is dropped without being sent.
     */
    private static ConcurrentHashMap<String, BluetoothGatt> gattMap = new ConcurrentHashMap<>();
    /**
     * The head is the request in flight. All access happens under this manager's monitor, through
     * the synchronized methods and the block in Request.start.
     */
    private final Queue<Request> mQueue = new LinkedList<>();
    /**
     * Bound to the looper of the thread that first calls getInstance, since the singleton is built
     * then. That thread must have a Looper, and every GATT call runs on it.
     */
    private Handler mHandler = new Handler();

    /**
     * One listener serves every device, and each connectToDevice call replaces it, so callbacks
     * from earlier connections go to the newest listener.
     */
    private BluetoothListener mBluetoothListener;

    private BaseBleManager() {
    }

    /**
     * 异步
     */
    private synchronized void add(Request request) {
        // A request is started only when it is the sole entry, meaning the queue was idle.
        // Otherwise it waits until the requests ahead of it complete.
        mQueue.add(request);
        if (mQueue.size() == 1) {
            Request task = mQueue.peek();
            String mac = task.mac;
            BluetoothGatt gatt = gattMap.get(mac);
            // If the device is not connected, processNext drops this request and leaves the queue
            // empty.
            if (gatt == null) {
                processNext();
                return;
            }
            task.start(gatt);
        }

    }

    private void add(RequestType requestType, BluetoothGattCharacteristic characteristic, String mac, byte[] value) {
        Request request = new Request(requestType, characteristic, mac, value);
        add(request);
    }

    private void add(RequestType requestType, BluetoothGattDescriptor descriptor, String mac) {
        Request request = new Request(requestType, descriptor, mac);
        add(request);
    }

    /**
     * Uses the holder idiom: the instance is created on the first call, and JVM class
     * initialization makes that creation happen once.
     */
    public static BaseBleManager getInstance() {
        return Holder.single;
    }

    /**
     * 添加队列处理
     */
    private synchronized void processNext() {
        // Precondition: the head is the request that just finished; it is removed and the next one
        // is started.
        if (mQueue.isEmpty()) {
            throw new RuntimeException("No active request in processNext()");
        }
        /* 移除第一个 操作*/
        mQueue.poll();
        if (!mQueue.isEmpty()) {
            Request task = mQueue.peek();
            String mac = task.mac;
            BluetoothGatt gatt = gattMap.get(mac);
            // Requests of devices without a gatt are skipped recursively. For example, with [A
            // done, B unconnected, C connected], A and B are dropped and C starts.
            if (gatt == null) {
                processNext();
                return;
            }
            task.start(gatt);
        }
    }

    /**
     * Advances the queue only when the head request belongs to the given MAC.
     */
    private synchronized void advanceIfHead(String mac) {
        // Matches by MAC, not by request object, so any completion from a device finishes that
        // device's head request. An empty queue or a head belonging to another device leaves the
        // queue unchanged.
        Request head = mQueue.peek();
        if (head != null && head.mac.equals(mac)) {
            processNext();
        }
    }

    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            // Calls BluetoothGatt's non-public refresh method by reflection; any exception, such
            // as the method being absent, yields false.
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
                return bool;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void connectToDevice(Context context, String macAddress, BluetoothListener listener) {
        // Set before connectGatt, because mGattCallback dereferences it on the first callback.
        this.mBluetoothListener = listener;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Throws IllegalArgumentException for a malformed MAC string.
        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        BluetoothGatt gatt;
        // API 23 and up asks for the LE transport explicitly; autoConnect false makes a direct
        // connection attempt.
        if (Build.VERSION.SDK_INT >= 23) {
            gatt = remoteDevice.connectGatt(context, false, mGattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = remoteDevice.connectGatt(context, false, mGattCallback);
        }
        // A reconnect replaces the old gatt. A closed gatt delivers no further callbacks, so a
        // head request of this MAC is advanced here instead of being left stuck.
        BluetoothGatt oldGatt = gattMap.put(macAddress, gatt);
        if (oldGatt != null) {
            oldGatt.close();
            advanceIfHead(macAddress);
        }
        LogUtil.e("connect-----" + macAddress);
    }

    public void disconnectDevice(String macAddress) {
        BluetoothGatt gatt = gattMap.get(macAddress);
        if (gatt != null) {
            // The order matters: the map entry is removed before advanceIfHead, so processNext
            // skips later queued requests of this MAC instead of sending them on the closed gatt.
            // An unknown MAC does nothing.
            refreshDeviceCache(gatt);
            gatt.disconnect();
            gatt.close();
            gattMap.remove(macAddress);
            advanceIfHead(macAddress);
        }

    }

    /**
     * 读取特征接口
     *
     * @param macAdddress
     * @param serviceUUID
     * @param characteristicUUID
     */
    public void readCharacteristic(String macAdddress, UUID serviceUUID, UUID characteristicUUID) {
        // Returns without queueing, and without any callback, if the device is not connected or
        // the service or characteristic is not found, which includes services not yet discovered.
        BluetoothGatt gatt = gattMap.get(macAdddress);
        if (gatt == null)
            return;
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null)
            return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null)
            return;
        add(RequestType.READ_CHARACTERISTIC, characteristic, macAdddress, null);
    }

    /**
     * 读取描述
     *
     * @param macAddress
     * @param serviceUUID
     * @param characteristicUUID
     * @param descriptorUUID
     */
    public void readDescripter(String macAddress, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID) {
        // Has the same silent early returns as readCharacteristic, plus one more for a missing
        // descriptor.
        BluetoothGatt gatt = gattMap.get(macAddress);
        if (gatt == null)
            return;
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null)
            return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null)
            return;
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null)
            return;
        add(RequestType.READ_DESCRIPTOR, descriptor, macAddress);
    }

    public synchronized void removeDeviceTask(String mac) {
        Iterator<Request> iterator = mQueue.iterator();
        // The head is in flight; advanceIfHead drops it and starts the next request.
        if (iterator.hasNext()) {
            iterator.next();
        }
        // Removes every later request of this MAC while other devices' requests keep their order.
        // For example, for device A, [A1 in flight, B1, A2] becomes [A1, B1], and then
        // advanceIfHead drops A1 and starts B1.
        while (iterator.hasNext()) {
            Request next = iterator.next();
            if (next.mac.equals(mac)) {
                iterator.remove();
            }
        }
        advanceIfHead(mac);
    }

    /**
     * 写特征
     *
     * @param mac
     * @param serviceUUID
     * @param characteristicUUID
     */
    public void writeCharacteristic(String mac, UUID serviceUUID, UUID characteristicUUID, byte[] value) {
        Log.i("BaseBleManager", "writeCharacteristic " + Arrays.toString(value));
        BluetoothGatt gatt = gattMap.get(mac);
        if (gatt == null)
            return;
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null)
            return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null)
            return;
        // The write type is set on the shared characteristic object, so it stays set for every
        // later write of this characteristic.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        // The value travels in the Request and is placed on the characteristic only when sent, so
        // several queued writes to one characteristic each keep their own bytes.
        add(RequestType.WRITE_CHARACTERISTIC, characteristic, mac, value);
    }

    /**
     * 写描述
     *
     * @param mac
     * @param serviceUUID
     * @param characteristicUUID
     * @param descriptorUUID
     * @param value
     */
    public void writeDescripter(String mac, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, byte[] value) {
        BluetoothGatt gatt = gattMap.get(mac);
        if (gatt == null)
            return;
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null)
            return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
        if (characteristic == null)
            return;
        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null)
            return;
        // The value is kept with the request and placed on the shared descriptor when sent.
        Request request = new Request(RequestType.WRITE_DESCRIPTOR, descriptor, mac);
        // Assigned after construction because the descriptor constructor takes no value; without
        // this line the request would carry null.
        request.value = value;
        add(request);
    }


    /**
     * Completion callbacks sleep 20 ms and then advance the queue whatever the status. A failed
     * read or write therefore also frees the queue, and the next request starts at least 20 ms
     * after the previous result.
     */
    BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are not replies to queued requests, so this callback does not advance
            // the queue.
            mBluetoothListener.onCharacterChanged(gatt, characteristic);
            SystemClock.sleep(20);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            mBluetoothListener.onCharacterRead(gatt, characteristic, status);
            SystemClock.sleep(20);
            advanceIfHead(gatt.getDevice().getAddress());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            mBluetoothListener.onCharacterWrite(gatt, characteristic, status);
            SystemClock.sleep(20);
            advanceIfHead(gatt.getDevice().getAddress());
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The listener sees the new state before the device's requests are purged.
            mBluetoothListener.onConnectStateChange(gatt, status, newState);
            // A state change of a device drops the queued requests of that device only.
            removeDeviceTask(gatt.getDevice().getAddress());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            mBluetoothListener.onDescriptorRead(gatt, descriptor, status);
            SystemClock.sleep(20);
            advanceIfHead(gatt.getDevice().getAddress());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            mBluetoothListener.onDescriptorWrite(gatt, descriptor, status);
            SystemClock.sleep(20);
            advanceIfHead(gatt.getDevice().getAddress());
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // These four results are only forwarded and never advance the queue; the queue holds
            // only reads and writes of characteristics and descriptors.
            mBluetoothListener.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            mBluetoothListener.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            mBluetoothListener.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // After a successful discovery, the getService lookups in the read and write methods
            // can succeed.
            mBluetoothListener.onServiceDiscover(gatt, status);
        }
    };

    private static class Holder {
        private static BaseBleManager single = new BaseBleManager();
    }

    /**
     * An inner class, so start can reach mHandler, mQueue and the manager's monitor. Exactly one
     * of characteristic or descriptor is set, depending on the constructor used, and value is null
     * for reads.
     */
    public class Request {
        final RequestType requestType;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        private byte[] value;
        private String mac;

        public Request(RequestType requestType, BluetoothGattCharacteristic characteristic, String mac, byte[] value) {
            this.requestType = requestType;
            this.characteristic = characteristic;
            this.mac = mac;
            this.value = value;
        }

        public Request(RequestType requestType, BluetoothGattDescriptor descriptor, String mac) {
            this.requestType = requestType;
            this.descriptor = descriptor;
            this.mac = mac;
        }

        // 通过 Handler 执行
        public void start(final BluetoothGatt bluetoothGatt) {
            // start is called while add or processNext holds the monitor. Posting runs the GATT
            // call later on the handler's thread, outside that lock.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String message;
                    switch (requestType) {
                        case READ_CHARACTERISTIC:
                            boolean result = bluetoothGatt.readCharacteristic(characteristic);
                            // A true return means the operation began, and the request stays at
                            // the head until its completion callback advances the queue.
                            if (result) {
                                return;
                            } else {
                                message = "Characteristic is not valid: " + characteristic.getUuid().toString();
                            }
                            break;
                        case WRITE_CHARACTERISTIC:
                            // Places this request's bytes on the shared characteristic right
                            // before the write.
                            characteristic.setValue(value);
                            boolean result2 = bluetoothGatt.writeCharacteristic(characteristic);
                            if (result2) {
                                return;
                            } else {
                                message = "Characteristic is not valid" + characteristic.getUuid().toString();
                            }
                            break;
                        case READ_DESCRIPTOR:
                            boolean result3 = bluetoothGatt.readDescriptor(descriptor);
                            if (result3) {
                                return;
                            } else {
                                message = "Descriptor is not valid";
                            }
                            break;
                        case WRITE_DESCRIPTOR:
                            descriptor.setValue(value);
                            boolean result4 = bluetoothGatt.writeDescriptor(descriptor);
                            if (result4) {
                                return;
                            } else {
                                message = "descriptor is not valid";
                            }
                            break;
                        default:
                            return;
                    }
                    LogUtil.e(message);
                    // Only a request that is still the head advances the queue. By the time this
                    // runnable runs, disconnect or removeDeviceTask may have dropped it, and an
                    // unconditional processNext would then discard another device's request.
                    synchronized (BaseBleManager.this) {
                        if (mQueue.peek() == Request.this) {
                            processNext();
                        }
                    }
                }
            });
        }

    }

    /**
     * Each kind maps to one GATT call in Request.start.
     */
    public enum RequestType {
        READ_CHARACTERISTIC, READ_DESCRIPTOR, WRITE_CHARACTERISTIC, WRITE_DESCRIPTOR
    }

}
