/*
 * Routes each BLE characteristic notification to a handler chosen by the device's current state in
 * ConnContext.connectionStateMap. dispatchData looks up the state by the upper-cased address and
 * disconnects a device that has no state. Otherwise it reuses or creates a ConnProgress for that
 * state, which then handles the bytes. Callers reach the one instance through getInstance.
 */
package com.melrelix.radar.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.SparseArray;

import com.melrelix.radar.progress.AuthConnProgress;
import com.melrelix.radar.progress.CommonChangeInfoProgress;
import com.melrelix.radar.progress.FirmwareUpgradeProgress;
import com.melrelix.radar.progress.QueryDeviceInfoFrameAdvertisingParametersConfiguration;
import com.melrelix.radar.progress.QueryMillimeterWaveRadarSensorType;
import com.melrelix.radar.progress.QueryRadarFrameAdvertisingParametersConfiguration;

final class NewProtocolNotifyDataDispatcher{

  /**
   * Keyed by state code, not by address, so every device in the same state shares one handler
   * instance. Entries are never removed here.
   */
  private SparseArray<ConnProgress> progressMap = new SparseArray<>();

  /**
   * Eight setter and command states share CommonChangeInfoProgress, while each query state and the
   * OTA state has its own type. For example, states 16 and 17 both yield a
   * CommonChangeInfoProgress, but as two separate instances cached under keys 16 and 17.
   */
  private ConnProgress createProgress(int state){
    switch(state){
      case ConnContext.STATE_CONNECT_AUTH:
        return new AuthConnProgress();
      // 工业星系列产品的读取信息， 比如获取信号， 配置广播参数等
      case ConnContext.STATE_SET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS:
      case ConnContext.STATE_SET_RADAR_SENSOR_PARAMETERS:
      case ConnContext.STATE_SET_RADAR_MONITOR_FRAME_ADVERTISING_PARAMETERS:
      case ConnContext.STATE_RESET:
      case ConnContext.STATE_RESET_RADAR:
      case ConnContext.STATE_SELF_LEARNING_RADAR:
      case ConnContext.STATE_POWER_OFF:
      case ConnContext.STATE_SET_LED:
        return new CommonChangeInfoProgress();

      case ConnContext.STATE_OTA_UPGRADE:
        return new FirmwareUpgradeProgress();
      case ConnContext.STATE_GET_DEVICE_INFO_FRAME_ADVERTISING_PARAMETERS:
        return new QueryDeviceInfoFrameAdvertisingParametersConfiguration();
      case ConnContext.STATE_GET_RADAR_MONITOR_FRAME_ADVERTISING_PARAMETERS:
        return new QueryRadarFrameAdvertisingParametersConfiguration();
      case ConnContext.STATE_GET_RADAR_FIRMWARE_TYPE:
        return new QueryMillimeterWaveRadarSensorType();

    }
    // Reached for any state without a case, such as STATE_CONNECTTING, STATE_CONNECTED or
    // STATE_CONNECT_COMPLETE. The exception leaves dispatchData.
    throw new IllegalArgumentException("没有为 State = " + state + " 定义相应的 ConnProgress！");
  }

  public static NewProtocolNotifyDataDispatcher getInstance(){
    return Holder.INSTANCE;
  }

  final void dispatchData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic){
    characteristic.getValue();
    // Upper-casing makes the lookup match keys stored in upper case, whatever case the stack
    // reports the address in.
    String mac = gatt.getDevice().getAddress().toUpperCase();
    Integer state = ConnContext.connectionStateMap.get(mac);

    // An address with no recorded state is torn down and reported as Disconnect instead of being
    // parsed.
    if(state == null){
      ConnContext.setIndustrySensorDisConnect(mac);
      return;
    }

    ConnProgress progress;
    // The handler is created the first time a state is seen and then cached, so later
    // notifications in that state reuse it.
    if(progressMap.get(state) == null){
      progress = createProgress(state);
      progressMap.put(state, progress);
    }else{
      progress = progressMap.get(state);
    }
    progress.handleData(gatt, characteristic);
  }

  /**
   * The nested holder class is loaded only when getInstance first reads INSTANCE, and class
   * initialization runs once, so creation is lazy and needs no lock.
   */
  private static class Holder{

    private static final NewProtocolNotifyDataDispatcher INSTANCE = new NewProtocolNotifyDataDispatcher();
  }
}
