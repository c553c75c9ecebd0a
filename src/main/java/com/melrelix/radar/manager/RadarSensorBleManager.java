/*
 * Serves as the single public entry point of the radar BLE library: each interface method forwards
 * its arguments unchanged to one of two delegates. Scan calls go to a ScanRadarSensorManager.
 * Connection, configuration, query, command and firmware calls go to a ConnRadarManager. Both
 * delegates are created once, together with the singleton. No state is kept here beyond those two
 * references, so behaviour, threading and callbacks come from the delegates.
 */
package com.melrelix.radar.manager;

import android.content.Context;

import com.melrelix.radar.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.MillimeterWaveRadarSensor;
import com.melrelix.radar.bean.RadarMonitorAdvertisingParametersConfiguration;
import com.melrelix.radar.bean.RadarSensor;
import com.melrelix.radar.enums.ColorTable;
import com.melrelix.radar.enums.PeopleCoordinateMonitorCommandKeys;
import com.melrelix.radar.enums.PeopleFlowMonitorCommandKeys;
import com.melrelix.radar.frames.RadarFirmwareType;
import com.melrelix.radar.interfaces.OnConnCallback;
import com.melrelix.radar.interfaces.OnConnStateListener;
import com.valnora.sensor.ble.interfaces.outside.OnFirmwareUpgradeListener;
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener;
import com.melrelix.radar.interfaces.OnQueryResultListener;
import com.melrelix.radar.interfaces.OnScanCallback;
import com.melrelix.radar.interfaces.OnScanSensorResultListener;
import com.melrelix.radar.utils.LogUtil;

import java.util.Map;

public final class RadarSensorBleManager implements OnScanCallback, OnConnCallback {

  /**
   * Held through the interface type, so only OnScanCallback methods are reachable. It is created
   * once per singleton and never replaced.
   */
  private OnScanCallback scanCallback = new ScanRadarSensorManager();
  /**
   * Receives every connection and device-command call. setSecretKey and setOnConnStateListener
   * also go here, so they act on the same object that connect uses.
   */
  private OnConnCallback connCallback = new ConnRadarManager();

  /**
   * volatile makes the write in getInstance visible to other threads before they skip the lock in
   * the outer null check.
   */
  private static volatile RadarSensorBleManager instance;

  private RadarSensorBleManager(){}

  /**
   * Double-checked locking: the check outside the lock skips synchronization once the instance
   * exists. The second check inside the lock stops two threads that both saw null from each
   * creating an instance.
   */
  public static RadarSensorBleManager getInstance(){
    if(instance == null){
      synchronized(RadarSensorBleManager.class){
        if(instance == null){
          instance = new RadarSensorBleManager();
        }
      }
    }
    return instance;
  }

  /**
   * Returns the live delegate, so calls on it bypass this facade but act on the same state.
   */
  @Deprecated
  public OnScanCallback getScanSensorManager(){
    return scanCallback;
  }

  @Deprecated
  public OnConnCallback getConnSensorManager(){
    return connCallback;
  }

  @Override
  public void setSecretKey(String key){
    connCallback.setSecretKey(key);
  }

  @Override
  public void setDefaultScanTime(long defaultScanTime){
    scanCallback.setDefaultScanTime(defaultScanTime);
  }

  @Override
  public void clearScanResult(){
    scanCallback.clearScanResult();
  }

  @Override
  public boolean isScanning(){
    return scanCallback.isScanning();
  }

  /**
   * Writes the static LogUtil.isLog flag, so logging changes for all code that uses LogUtil, not
   * just for this manager.
   */
  public void setDebug(boolean debug){
    LogUtil.isLog = debug;
  }

  /**
   * This overload passes scanTime per call. The two-argument overload below passes no duration,
   * and setDefaultScanTime is forwarded to the same delegate.
   */
  @Override
  public void startScan(Context context, long scanTime, OnScanSensorResultListener scanSensorListListener){
    scanCallback.startScan(context, scanTime, scanSensorListListener);
  }

  @Override
  public void startScan(Context context, OnScanSensorResultListener scanSensorListListener){
    scanCallback.startScan(context, scanSensorListListener);
  }

  @Override
  public void stopScan(Context context){
    scanCallback.stopScan(context);
  }

  /**
   * One overload takes a scanned RadarSensor and the other a raw MAC string. Both reach the same
   * ConnRadarManager.
   */
  @Override
  public void connect(Context context, RadarSensor scanRadarSensor){
    connCallback.connect(context, scanRadarSensor);
  }

  @Override
  public void connect(Context context, String mac){
    connCallback.connect(context, mac);
  }

  @Override
  public void disConnect(String mac){
    connCallback.disConnect(mac);
  }

  @Override
  public void reset(String mac, OnModifyConfigurationListener callback){
    connCallback.reset(mac, callback);
  }

  @Override
  public void openRadarSelfLearning(String mac, OnModifyConfigurationListener listener){
    connCallback.openRadarSelfLearning(mac, listener);
  }

  @Override
  public void powerOff(String mac, OnModifyConfigurationListener listener){
    connCallback.powerOff(mac, listener);
  }

  @Override
  public void resetRadarFirmware(String mac, RadarFirmwareType resetRadarFirmwareType, OnModifyConfigurationListener listener){
    connCallback.resetRadarFirmware(mac, resetRadarFirmwareType, listener);
  }

  @Override
  public void setOnConnStateListener(OnConnStateListener onConnStateListener){
    connCallback.setOnConnStateListener(onConnStateListener);
  }

  /**
   * onTime, offTime, blinkSpeed and blinkLead are passed through with no range check here.
   */
  @Override
  public void setLEDParameters(String mac, ColorTable colorTable, int onTime, int offTime, int blinkSpeed, int blinkLead, OnModifyConfigurationListener callback){
    connCallback.setLEDParameters(mac, colorTable, onTime, offTime, blinkSpeed, blinkLead, callback);
  }

  /**
   * isRadar and serialNum are handed on as given. Progress and results arrive through
   * firmwareUpgradeListener, since this method returns nothing.
   */
  @Override
  public void firmwareUpgrade(String mac, boolean isRadar, int serialNum, byte[] firmwareData, OnFirmwareUpgradeListener firmwareUpgradeListener){
    connCallback.firmwareUpgrade(mac, isRadar, serialNum, firmwareData, firmwareUpgradeListener);
  }

  @Override
  public void setDeviceInfoFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, final int triggerReportingPeriod, OnModifyConfigurationListener listener){
    connCallback.setDeviceInfoFrameAdvertisingParametersConfiguration(mac, advertisingInterval, triggerReportingPeriod, listener);
  }

  @Override
  public void setRadarFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, int triggerReportingPeriod, OnModifyConfigurationListener listener){
    connCallback.setRadarFrameAdvertisingParametersConfiguration(mac, advertisingInterval, triggerReportingPeriod, listener);
  }

  /**
   * Keys come from PeopleFlowMonitorCommandKeys and values are typed Object, so no check on value
   * types happens here.
   */
  @Override
  public void setRadarPeopleFlowMonitorConfiguration(String mac, Map<PeopleFlowMonitorCommandKeys, Object> map, OnModifyConfigurationListener onModifyConfigurationListener){
    connCallback.setRadarPeopleFlowMonitorConfiguration(mac, map, onModifyConfigurationListener);
  }

  @Override
  public void setRadarPeopleCoordinateMonitorConfiguration(String mac, Map<PeopleCoordinateMonitorCommandKeys, Object> map, OnModifyConfigurationListener onModifyConfigurationListener){
    connCallback.setRadarPeopleCoordinateMonitorConfiguration(mac, map, onModifyConfigurationListener);
  }

  /**
   * The result comes back only through the listener, since this method returns nothing itself.
   */
  @Override
  public void queryDeviceInfoFrameAdvertisingParametersConfiguration(String mac, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> listResultListener){
    connCallback.queryDeviceInfoFrameAdvertisingParametersConfiguration(mac, listResultListener);
  }

  @Override
  public void queryRadarFrameAdvertisingParametersConfiguration(String mac, OnQueryResultListener<RadarMonitorAdvertisingParametersConfiguration> listResultListener){
    connCallback.queryRadarFrameAdvertisingParametersConfiguration(mac, listResultListener);
  }

  @Override
  public void queryMillimeterWaveRadarSensorType(String mac, OnQueryResultListener<MillimeterWaveRadarSensor> listResultListener){
    connCallback.queryMillimeterWaveRadarSensorType(mac, listResultListener);
  }
}
