/*
 * Routes each characteristic notification to a handler chosen by the sending device's current
 * connection state. dispatchData looks up the state in ConnContext.connectionStateMap by uppercase
 * address, then reuses or lazily creates a ConnProgress for that state and hands it the raw gatt
 * and characteristic. Handlers are cached per state value in the singleton, so one instance serves
 * every device in that state for the life of the process. Any fields a handler keeps are shared
 * among those devices.
 */
package com.rennotia.industry.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.SparseArray;

import com.rennotia.industry.progress.AuthConnProgress;
import com.rennotia.industry.progress.CommonChangeInfoProgress;
import com.rennotia.industry.progress.FirmwareUpgradeProgress;
import com.rennotia.industry.progress.GetTemperatureUnitProgress;
import com.rennotia.industry.progress.QueryDeviceInfoFrameAdvertisingParametersConfiguration;
import com.rennotia.industry.progress.QueryIndustryHTFrameAdvertisingParametersConfiguration;
import com.rennotia.industry.progress.QueryIndustryHTSensorConfiguration;
import com.rennotia.industry.progress.ReadHtHistoryDataProgress;
import com.rennotia.industry.progress.WillDisconnectProgress;

final class NewProtocolNotifyDataDispatcher {

    /**
     * Keyed by state value, so two states that map to the same class still get separate instances.
     */
    private SparseArray<ConnProgress> progressMap = new SparseArray<>();

    private ConnProgress createProgress(int state) {
        switch (state) {
            case ConnContext.STATE_CONNECT_AUTH:
                return new AuthConnProgress();
            case ConnContext.STATE_SET_TEMPERATURE_UNIT:
            case ConnContext.STATE_SET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS:
            case ConnContext.STATE_SET_INDUSTRY_HT_FRAME_ADVERTISING_PARAMETERS:
            case ConnContext.STATE_SET_INDUSTRY_HT_SENSOR_CONFIGURATION:
                // The four set commands share one handler class, as do reset and power off below.
                return new CommonChangeInfoProgress();
            case ConnContext.STATE_RESET:
            case ConnContext.STATE_POWER_OFF:
                return new WillDisconnectProgress();
            case ConnContext.STATE_OTA_UPGRADE:
                return new FirmwareUpgradeProgress();
            case ConnContext.STATE_GET_HT_HISTORY_DATA:
                return new ReadHtHistoryDataProgress();
            case ConnContext.STATE_GET_TEMPERATURE_UNIT:
                return new GetTemperatureUnitProgress();
            case ConnContext.STATE_GET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS:
                return new QueryDeviceInfoFrameAdvertisingParametersConfiguration();
            case ConnContext.STATE_GET_INDUSTRY_HT_FRAME_ADVERTISING_PARAMETERS:
                return new QueryIndustryHTFrameAdvertisingParametersConfiguration();
            case ConnContext.STATE_GET_INDUSTRY_HT_SENSOR_CONFIGURATION:
                return new QueryIndustryHTSensorConfiguration();
        }
        // Reached for any state without a case, such as STATE_CONNECTTING, STATE_CONNECTED or
        // STATE_CONNECT_COMPLETE. The exception leaves dispatchData.
        throw new IllegalArgumentException("没有为 State = " + state + " 定义相应的 ConnProgress！");
    }

    public static NewProtocolNotifyDataDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    final void dispatchData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The address is uppercased before the lookup, so the state map must hold uppercase
        // addresses for a match.
        String mac = gatt.getDevice().getAddress().toUpperCase();
        Integer state = ConnContext.connectionStateMap.get(mac);

        // With no recorded state the device is not tracked, so it is marked disconnected and the
        // data is dropped.
        if (state == null) {
            ConnContext.setIndustrySensorDisConnect(mac);
            return;
        }

        ConnProgress progress = progressMap.get(state);
        if (progress == null) {
            // If createProgress throws, nothing is stored, so every later notification in that
            // state throws again.
            progress = createProgress(state);
            progressMap.put(state, progress);
        }
        progress.handleData(gatt, characteristic);
    }

    private static class Holder {

        /**
         * Built once, when getInstance first loads Holder.
         */
        private static final NewProtocolNotifyDataDispatcher INSTANCE = new NewProtocolNotifyDataDispatcher();
    }
}
