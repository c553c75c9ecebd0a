/*
 * Runs GATT reads and writes for many connected sensors one at a time, and passes every GATT
 * callback to a single BluetoothListener. connectToDevice opens a gatt and stores it in gattMap
 * under the upper-cased address; the read and write methods then look up that gatt, resolve the
 * service, characteristic and descriptor, and queue a Request. enqueueRequest starts the head of
 * one shared queue, and each read or write completion callback calls processNext, which drops the
 * head and starts the next request. A failed start, a closed gatt, a disconnect and a failed
 * connection state each remove requests so the queue keeps moving.
 */
package com.rennotia.industry.manager;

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

final class BaseBleManager {

    /**
     * Created lazily by getInstance; the request queue and the listener belong to this one object.
     */
    private static BaseBleManager instance;
    /**
     * Set by each connectToDevice call, so the last caller's listener gets the callbacks for every
     * device.
     */
    private BluetoothListener listener;
    /**
     * Keyed by the address exactly as it was stored; connectToDevice stores upper-case keys, so a
     * lookup with a lower-case address finds nothing.
     */
    private static HashMap<String, BluetoothGatt> gattMap = new HashMap<>();
    /**
     * Shared by all devices, so only one GATT operation is in flight at a time across every
     * connection. The head is the running request; it leaves the queue only through processNext or
     * a clear.
     */
    private final Queue<Request> requestQueue = new LinkedList<>();
    /**
     * Each Request.start and each disconnect is posted here, so the GATT calls themselves run on
     * the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public enum RequestType {
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR
    }

    /**
     * One pending GATT operation. The characteristic constructor serves reads, with a null value,
     * and writes. For a descriptor write, a value set on the request is copied onto the descriptor
     * when the request runs.
     */
    public class Request {
        final RequestType type;
        BluetoothGattDescriptor descriptor;
        BluetoothGattCharacteristic characteristic;
        private byte[] value;
        private String deviceAddress;

        public Request(RequestType type, BluetoothGattCharacteristic characteristic, String deviceAddress, byte[] value) {
            this.type = type;
            this.characteristic = characteristic;
            this.deviceAddress = deviceAddress;
            this.value = value;
        }

        public Request(RequestType type, BluetoothGattDescriptor descriptor, String deviceAddress) {
            this.type = type;
            this.descriptor = descriptor;
            this.deviceAddress = deviceAddress;
        }

        /**
         * A false return from the GATT call is logged here. No callback follows it, so the request
         * is completed here and the queue moves on.
         */
        public void start(final BluetoothGatt gatt) {
            // The head may be removed before this runnable runs, for example by a disconnect
            // clearing the queue.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String errorMessage = null;
                    switch (type) {
                        case READ_CHARACTERISTIC: {
                            boolean isReadCharacteristicSuccess = gatt.readCharacteristic(characteristic);
                            LogUtil.d("Request", "isReadCharacteristicSuccess=" + isReadCharacteristicSuccess);
                            if (!isReadCharacteristicSuccess) {
                                errorMessage = "Characteristic is not valid: " + characteristic.getUuid().toString();
                            }
                            break;
                        }
                        case WRITE_CHARACTERISTIC: {
                            characteristic.setValue(value);
                            boolean isWriteCharacteristicSuccess = gatt.writeCharacteristic(characteristic);
                            LogUtil.d("Request", "isWriteCharacteristicSuccess=" + isWriteCharacteristicSuccess);
                            if (!isWriteCharacteristicSuccess) {
                                errorMessage = "Characteristic is not valid" + characteristic.getUuid().toString();
                            }
                            break;
                        }
                        case READ_DESCRIPTOR: {
                            boolean isReadDescriptorSuccess = gatt.readDescriptor(descriptor);
                            LogUtil.d("Request", "isReadDescriptorSuccess=" + isReadDescriptorSuccess);
                            if (!isReadDescriptorSuccess) {
                                errorMessage = "Descriptor is not valid";
                            }
                            break;
                        }
                        case WRITE_DESCRIPTOR: {
                            // A null value leaves whatever value the descriptor already holds, so
                            // the write sends that value.
                            if (value != null) {
                                descriptor.setValue(value);
                            }
                            boolean isWriteDescriptorSuccess = gatt.writeDescriptor(descriptor);
                            LogUtil.d("Request", "isWriteDescriptorSuccess=" + isWriteDescriptorSuccess);
                            if (!isWriteDescriptorSuccess) {
                                errorMessage = "descriptor is not valid";
                            }
                            break;
                        }
                    }
                    if (errorMessage != null) {
                        LogUtil.e(errorMessage);
                        synchronized (BaseBleManager.this) {
                            // Moves the queue on only if this request is still the head; once a
                            // disconnect has removed it, calling processNext here would drop some
                            // other device's request.
                            if (requestQueue.peek() == Request.this) {
                                processNext();
                            }
                        }
                    }
                }
            });
        }
    }

    private synchronized void enqueueRequest(Request request) {
        requestQueue.add(request);
        // A size of 1 means the queue was idle, so the new request is started here; otherwise the
        // running head starts it later through processNext.
        if (requestQueue.size() == 1) {
            Request nextRequest = requestQueue.peek();
            String deviceAddress = nextRequest.deviceAddress;
            BluetoothGatt bluetoothGatt = gattMap.get(deviceAddress);
            // A request whose device has no gatt is dropped at once through processNext, which
            // then tries the next one.
            if (bluetoothGatt == null) {
                processNext();
            } else {
                nextRequest.start(bluetoothGatt);
            }
        }
    }

    private BaseBleManager() {
    }

    /**
     * Not synchronized; the first call creates the instance.
     */
    public static BaseBleManager getInstance() {
        if (instance == null) {
            instance = new BaseBleManager();
        }
        return instance;
    }

    private void addCharacteristicRequest(RequestType type, BluetoothGattCharacteristic characteristic, String deviceAddress, byte[] value) {
        Request request = new Request(type, characteristic, deviceAddress, value);
        enqueueRequest(request);
    }

    private void addDescriptorRequest(RequestType type, BluetoothGattDescriptor descriptor, String deviceAddress) {
        Request request = new Request(type, descriptor, deviceAddress);
        enqueueRequest(request);
    }

    /**
     * Polls the finished head, then starts the first remaining request whose device still has a
     * gatt. It calls itself again for each request without one, so one call can drop several
     * requests.
     */
    private synchronized void processNext() {
        if (requestQueue.isEmpty()) {
            // An empty queue here means a completion arrived with no request running; this throws
            // rather than polling nothing.
            throw new RuntimeException("No active request in processNext()");
        }
        requestQueue.poll();
        if (!requestQueue.isEmpty()) {
            Request nextRequest = requestQueue.peek();
            String deviceAddress = nextRequest.deviceAddress;
            BluetoothGatt bluetoothGatt = gattMap.get(deviceAddress);
            if (bluetoothGatt == null) {
                processNext();
            } else {
                nextRequest.start(bluetoothGatt);
            }
        }
    }


    /**
     * Calls a method named refresh on the gatt through reflection and returns its Boolean result.
     * It returns false when the method is not found, cannot be accessed, or throws.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        boolean result = false;
        try {
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                method.setAccessible(true);
                result = (Boolean) method.invoke(gatt);
                method.setAccessible(false);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void connectToDevice(Context context, String deviceAddress, BluetoothListener bluetoothListener) {
        // Upper-cased so the gattMap key matches the keys used by readCharacteristic and
        // writeCharacteristic.
        String formatDeviceAddress = deviceAddress.toUpperCase();
        this.listener = bluetoothListener;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(formatDeviceAddress);
        BluetoothGatt bluetoothGatt = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 起可在连接时指定 PHY
            boolean isLe2MPhySupported = bluetoothAdapter.isLe2MPhySupported();
            // autoConnect is false. 2M PHY is asked for only when the adapter supports it,
            // otherwise 1M.
            bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE, isLe2MPhySupported ? BluetoothDevice.PHY_LE_2M_MASK : BluetoothDevice.PHY_LE_1M_MASK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback);
        }
        // Called straight after connectGatt, before the connection is up.
        bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (bluetoothAdapter.isLe2MPhySupported()) {
                bluetoothGatt.setPreferredPhy(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
            } else {
                bluetoothGatt.setPreferredPhy(BluetoothDevice.PHY_LE_1M_MASK, BluetoothDevice.PHY_LE_1M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
            }
        }
        // A second connect to the same address replaces the stored gatt. The old one is closed and
        // its requests removed, and since a closed gatt sends no completion, dropRequestsForDevice
        // also moves past its running head.
        BluetoothGatt previousGatt = gattMap.put(formatDeviceAddress, bluetoothGatt);
        if (previousGatt != null && previousGatt != bluetoothGatt) {
            previousGatt.close();
            dropRequestsForDevice(formatDeviceAddress);
        }
        LogUtil.e("connect-----" + formatDeviceAddress);
    }

    public void disconnectDevice(String deviceAddress) {
        Log.d("BaseBleManager", "disconnectDevice " + deviceAddress);
        String formatDeviceAddress = deviceAddress.toUpperCase();
        // Posted, so the gatt is still in gattMap, and requests can still be queued for it, until
        // the main looper runs this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt bluetoothGatt = gattMap.get(formatDeviceAddress);
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    // Called after disconnect and before close; its result is ignored.
                    refreshDeviceCache(bluetoothGatt);
                    bluetoothGatt.close();
                    gattMap.remove(formatDeviceAddress);
                    dropRequestsForDevice(formatDeviceAddress);
                }
            }
        });
    }

    /**
     * Removes queued requests, except the in-flight head, by exact address match. Only the case used when
     * queuing matches; reads and writes of characteristics queue under the upper-case address.
     */
    synchronized void removeRequestsForDevice(String deviceAddress) {
        Iterator<Request> iterator = requestQueue.iterator();
        // The head is in flight and is polled by its completion callback, so it is kept.
        if (iterator.hasNext()) {
            iterator.next();
        }
        while (iterator.hasNext()) {
            Request request = iterator.next();
            if (request.deviceAddress.equals(deviceAddress)) {
                iterator.remove();
            }
        }
    }

    // A closed gatt gets no completion callback, so its in-flight head is completed here.
    private synchronized void dropRequestsForDevice(String deviceAddress) {
        removeRequestsForDevice(deviceAddress);
        Request head = requestQueue.peek();
        if (head != null && head.deviceAddress.equals(deviceAddress)) {
            processNext();
        }
    }

    /**
     * Returns quietly when the device, service or characteristic is not found, so no request is
     * queued and the listener hears nothing.
     */
    public void readCharacteristic(String deviceAddress, UUID serviceUuid, UUID characteristicUuid) {
        String formatDeviceAddress = deviceAddress.toUpperCase();
        BluetoothGatt bluetoothGatt = gattMap.get(formatDeviceAddress);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(serviceUuid);
        if (bluetoothGattService == null) {
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(characteristicUuid);
        if (bluetoothGattCharacteristic == null) {
            return;
        }
        addCharacteristicRequest(RequestType.READ_CHARACTERISTIC, bluetoothGattCharacteristic, formatDeviceAddress, null);
    }

    /**
     * Looks up gattMap with the address as given; only an upper-case address matches the keys that
     * connectToDevice stores.
     */
    public void readDescripter(String deviceAddress, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        BluetoothGatt bluetoothGatt = gattMap.get(deviceAddress);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(serviceUuid);
        if (bluetoothGattService == null) {
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(characteristicUuid);
        if (bluetoothGattCharacteristic == null) {
            return;
        }
        BluetoothGattDescriptor bluetoothGattDescriptor = bluetoothGattCharacteristic.getDescriptor(descriptorUuid);
        if (bluetoothGattDescriptor == null) {
            return;
        }
        addDescriptorRequest(RequestType.READ_DESCRIPTOR, bluetoothGattDescriptor, deviceAddress);
    }

    public void writeCharacteristic(String deviceAddress, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        String formatDeviceAddress = deviceAddress.toUpperCase();
        BluetoothGatt bluetoothGatt = gattMap.get(formatDeviceAddress);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(serviceUuid);
        if (bluetoothGattService == null) {
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(characteristicUuid);
        if (bluetoothGattCharacteristic == null) {
            return;
        }
        // Sets the write type on the shared characteristic object, so it applies to each later
        // write of that characteristic.
        bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        addCharacteristicRequest(RequestType.WRITE_CHARACTERISTIC, bluetoothGattCharacteristic, formatDeviceAddress, value);
    }

    /**
     * The address is used as given, with no upper-casing. The descriptor value is kept with the
     * request and set on the descriptor when the request runs.
     */
    public void writeDescripter(String deviceAddress, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, byte[] bytes) {
        BluetoothGatt bluetoothGatt = gattMap.get(deviceAddress);
        if (bluetoothGatt == null) {
            return;
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(serviceUuid);
        if (bluetoothGattService == null) {
            return;
        }
        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(characteristicUuid);

        if (bluetoothGattCharacteristic == null) {
            return;
        }
        BluetoothGattDescriptor bluetoothGattDescriptor = bluetoothGattCharacteristic.getDescriptor(descriptorUuid);
        if (bluetoothGattDescriptor == null) {
            return;
        }
        // Built directly rather than through addDescriptorRequest so the value can be set before
        // the request is queued.
        Request request = new Request(RequestType.WRITE_DESCRIPTOR, bluetoothGattDescriptor, deviceAddress);
        request.value = bytes;
        enqueueRequest(request);
    }

    /**
     * The read and write completions each call processNext after the listener returns; connection
     * changes may clear the queue; the other callbacks only forward to the listener.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            listener.onConnectStateChange(gatt, status, newState);
            // Any failed status or any disconnect drops all queued requests, for every device,
            // because the queue is shared. An in-flight head for another device is kept, as its
            // completion callback still polls it.
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothGatt.STATE_DISCONNECTED) {
                synchronized (BaseBleManager.this) {
                    Request head = requestQueue.peek();
                    requestQueue.clear();
                    // The running head is put back only if it belongs to another device; a head
                    // for this device is dropped with the rest.
                    if (head != null && !head.deviceAddress.equalsIgnoreCase(gatt.getDevice().getAddress())) {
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
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            listener.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            listener.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            listener.onCharacterRead(gatt, characteristic, status);
            // Blocks the callback thread for 20 ms before the next queued request is started.
            SystemClock.sleep(20);
            processNext();
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            listener.onCharacterChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            listener.onCharacterWrite(gatt, characteristic, status);
            SystemClock.sleep(20);
            processNext();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            listener.onDescriptorRead(gatt, descriptor,status);
            SystemClock.sleep(20);
            processNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            listener.onDescriptorWrite(gatt, descriptor,status);
            SystemClock.sleep(20);
            processNext();
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, final int status) {
            listener.onReliableWriteCompleted(gatt, status);
        }

    };
}
