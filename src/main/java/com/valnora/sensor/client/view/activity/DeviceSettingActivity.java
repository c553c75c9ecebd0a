/*
 * Shows and edits the settings of one connected sensor, picked by the address in the launching
 * intent. onCreate looks the device up in the kit's manager and its SensorInfo in the database.
 * initViews then fills the switches from the device, and initDialogs builds the threshold,
 * firmware and reset dialogs. Changes from the switches and the threshold dialog are saved to
 * SensorInfo in the database and also sent to the device through the manager. The exitReason field
 * is shared with the connection-state receiver, which finishes the screen on any state broadcast
 * and shows the disconnected toast only when no reset, unbind or upgrade was started here.
 */
package com.valnora.sensor.client.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valnora.sensor.client.R;
import com.valnora.sensor.client.listener.CommonDialogListener;
import com.valnora.sensor.client.listener.DebouncedClickListener;
import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.SensorDbUtil;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.view.fragment.dialogfragment.CommonDialogFragment;
import com.valnora.sensor.client.view.fragment.dialogfragment.FirmwareUpgradeDialogFragment;
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectTempHumiDialogFragment;
import com.valnora.sensorKit.model.SensorDevice;
import com.valnora.sensorKit.callback.ConnectionListener;
import com.valnora.sensorKit.callback.StatusCallback;
import com.valnora.sensorKit.utils.Logger;
import com.valnora.sensorKit.manager.SensorManager;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {

    private final String tag = "DeviceSettingActivity";
    private String deviceAddress;
    private String deviceName;
    private Switch alarmSwitch;
    private SensorManager deviceManager;
    private int temperatureUnit;
    private CommonDialogFragment commonDialog;
    private SensorInfo sensorInfo;
    private SelectTempHumiDialogFragment tempHumiDialog;
    private SensorDevice sensorDevice;
    /**
     * These hold the thresholds in the form sent to the device. initViews overwrites them from the
     * device, and onSelected stores them multiplied by 100, e.g. a chosen 25.5 becomes 2550.
     */
    private float alarmMaxTemp = -10000;
    private float alarmMinTemp = -10000;
    int alarmMaxHumi = -10000;
    int alarmMinHumi = -10000;
    private DeviceStateReceiver stateReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private FirmwareUpgradeDialogFragment firmwareDialog;
    // 2: reset, 3: unbind, 4: firmware upgrade
    private int exitReason = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_setting);
        TextView titleName = (TextView) findViewById(R.id.tv_title);

        deviceManager = com.valnora.sensorKit.manager.SensorManager.getInstance(this);
        Intent intent = getIntent();
        deviceAddress = intent.getStringExtra("address");
        deviceName = intent.getStringExtra("name");
        // The intent's unit is only a fallback; once the device is found it is replaced by the
        // device's own unit.
        temperatureUnit = intent.getIntExtra("temperatureUnit", 0);
        sensorInfo = SensorDbUtil.querySensorInfo(deviceAddress);
        sensorDevice = deviceManager.getDevice(deviceAddress);
        // Without a device object nothing on this screen can be filled, so the activity finishes
        // before the views, dialogs or receiver are set up.
        if(sensorDevice==null){
            Toast.makeText(this, R.string.disconnected, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        temperatureUnit = sensorDevice.getTemperatureUnit();
        Logger.log(tag, "onCreate sensorInfo: " + sensorInfo.toString());

        titleName.setText(deviceName);
        initViews();
        initDialogs();
        // The receiver is registered last, after the views and dialogs exist; any broadcast with
        // this action finishes the screen.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("com.valnora.sensor.conn.state");
        stateReceiver = new DeviceStateReceiver();
        localBroadcastManager.registerReceiver(stateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("tetetete", "DeviceSetting onDestroy");
        // The broadcast manager is null when onCreate returned early, and in that case the
        // receiver was never registered, so there is nothing to unregister.
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(stateReceiver);
    }

    /**
     * Shared callback for every setHtAlarm call here; both outcomes are ignored, so the screen
     * gives no feedback on whether the device took the thresholds.
     */
    private ConnectionListener connectCallback = new ConnectionListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure() {

        }
    };

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Switch temperatureSwitch = (Switch) findViewById(R.id.switch_temperature_unit);
        alarmSwitch = (Switch) findViewById(R.id.switch_alarm_setting);
        LinearLayout layoutSetAlarm = (LinearLayout) findViewById(R.id.ll_device_setting_set);
        LinearLayout layoutFirmwareUpgrade = (LinearLayout) findViewById(R.id.ll_device_setting_firmware_upgrade);
        TextView firmwareVersion = (TextView) findViewById(R.id.tv_device_setting_firmware_version);
        LinearLayout layoutReset = (LinearLayout) findViewById(R.id.ll_device_setting_reset);
        TextView unbindService = (TextView) findViewById(R.id.tv_unbind_service);

        // Both switches get their first state before any listener is attached, so restoring that
        // state neither writes the database nor sends a command to the device.
        temperatureSwitch.setChecked(temperatureUnit == 1);

        alarmMaxTemp = sensorDevice.getAlarmMaxTemp();
        alarmMinTemp = sensorDevice.getAlarmMinTemp();
        alarmMaxHumi = sensorDevice.getAlarmMaxHumi();
        alarmMinHumi = sensorDevice.getAlarmMinHumi();
        alarmSwitch.setChecked(sensorDevice.isHtAlarmOpen());
        firmwareVersion.setText(sensorDevice.getFirmwareVersion());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            temperatureSwitch.setShowText(true);
        }
        temperatureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked means unit 1. The unit is saved to SensorInfo first, and then the kit
                // call gets the opposite boolean, which is true when the switch is off (unit 0).
                sensorInfo.setTemperatureUnit(isChecked ? 1 : 0);
                SensorDbUtil.addSensorInfo(sensorInfo);
                deviceManager.setTemperatureUnit(deviceAddress, !isChecked, new StatusCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });

        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sensorInfo.setIsOpenHtAlarm(isChecked);
                SensorDbUtil.addSensorInfo(sensorInfo);
                // At least one threshold must be non-zero to use the alarm. When all four are
                // zero, a toast is shown and the switch is put back to its previous state.
                if (alarmMinTemp != 0 || alarmMaxTemp != 0 || alarmMinHumi != 0 || alarmMaxHumi != 0) {
                    if (isChecked)
                        deviceManager.setHtAlarm(deviceAddress, (int) alarmMaxTemp, (int) alarmMinTemp, alarmMaxHumi, alarmMinHumi, connectCallback);
                    else    // 32768 is sent for every threshold when the alarm is switched off
                        deviceManager.setHtAlarm(deviceAddress, 32768, 32768, 32768, 32768, connectCallback);
                } else {
                    Toast.makeText(DeviceSettingActivity.this, R.string.no_have_set_ht_value, Toast.LENGTH_SHORT).show();
                    alarmSwitch.setChecked(!isChecked);
                }
            }
        });
        // Each row gets a DebouncedClickListener that wraps this activity, so taps end up in
        // onClick below.
        layoutSetAlarm.setOnClickListener(new DebouncedClickListener(this));
        layoutFirmwareUpgrade.setOnClickListener(new DebouncedClickListener(this));
        layoutReset.setOnClickListener(new DebouncedClickListener(this));
        unbindService.setOnClickListener(new DebouncedClickListener(this));
    }

    private void initDialogs() {
        tempHumiDialog = new SelectTempHumiDialogFragment();
        // The dialog gets the unit only once, from the device's unit read in onCreate; toggling
        // the temperature switch later does not update it.
        tempHumiDialog.setCelsius(!(temperatureUnit == 1));
        tempHumiDialog.setOnSelectedListener(new SelectTempHumiDialogFragment.OnTempHumiSelectedListener() {
            @Override
            public void onSelected(float maxTemp, float minTemp, int maxHumi, int minHumi) {
                // The chosen values are scaled by 100 for the fields, e.g. maxTemp 25.5 becomes
                // 2550 and maxHumi 60 becomes 6000, while SensorInfo keeps the values as picked.
                alarmMaxTemp = maxTemp * 100;
                alarmMinTemp = minTemp * 100;
                alarmMaxHumi = maxHumi * 100;
                alarmMinHumi = minHumi * 100;
                sensorInfo.setAlarmMaxTemp(maxTemp);
                sensorInfo.setAlarmMinTemp(minTemp);
                sensorInfo.setAlarmMaxHumi(maxHumi);
                sensorInfo.setAlarmMinHumi(minHumi);
                sensorInfo.setTemperatureUnit(sensorDevice.getTemperatureUnit());
                SensorDbUtil.addSensorInfo(sensorInfo);
                sensorDevice.setAlarmMaxTemp((int) alarmMaxTemp);
                sensorDevice.setAlarmMinTemp((int) alarmMinTemp);
                sensorDevice.setAlarmMaxHumi(maxHumi);
                sensorDevice.setAlarmMinHumi(minHumi);
                // Thresholds are sent to the device only while the alarm switch is on. Otherwise
                // they stay in the fields and are sent when the switch is next turned on.
                if (alarmSwitch.isChecked())
                    deviceManager.setHtAlarm(deviceAddress, (int) alarmMaxTemp, (int) alarmMinTemp, alarmMaxHumi, alarmMinHumi, connectCallback);
            }
        });

        firmwareDialog = new FirmwareUpgradeDialogFragment();

        commonDialog = new CommonDialogFragment();
        commonDialog.setListener(new CommonDialogListener() {
            @Override
            public void onCancel() {
                commonDialog.dismiss();
            }

            @Override
            public void onConfirm(String str) {
                // The stored password is removed and exitReason is set before disconnecting, so a
                // state broadcast that follows finishes the screen without the disconnected toast.
                // The toast uses the application context because the activity finishes right
                // after.
                SensorDbUtil.deleteDevicePassword(deviceAddress);
                exitReason = 2;
                deviceManager.disconnect(deviceAddress);
                Toast.makeText(SensorApp.getAppContext(), R.string.reset_success, Toast.LENGTH_SHORT).show();
                commonDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_device_setting_set:
                // values outside the plain range are stored multiplied by 100
                tempHumiDialog.setValues(alarmMaxTemp > 200 || alarmMaxTemp < -200 ? alarmMaxTemp / 100 : alarmMaxTemp,
                        alarmMinTemp > 200 || alarmMinTemp < -200 ? alarmMinTemp / 100 : alarmMinTemp,
                        alarmMaxHumi > 100 ? alarmMaxHumi / 100 : alarmMaxHumi,
                        alarmMinHumi > 100 ? alarmMinHumi / 100 : alarmMinHumi);
                tempHumiDialog.show(getSupportFragmentManager(), "select_humi_temp");
                break;
            case R.id.ll_device_setting_firmware_upgrade:
                firmwareDialog.setAddress(deviceAddress);
                firmwareDialog.show(getSupportFragmentManager(), "firmware upgrade");
                break;
            case R.id.ll_device_setting_reset:
                commonDialog.show(getSupportFragmentManager(), "comm_reset");
                break;
            case R.id.tv_unbind_service:
                // Unbind does the same steps as a confirmed reset, but with no confirmation
                // dialog, exitReason 3 and its own toast.
                SensorDbUtil.deleteDevicePassword(deviceAddress);
                exitReason = 3;
                deviceManager.disconnect(deviceAddress);
                Toast.makeText(SensorApp.getAppContext(), R.string.unbind_success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the upgrade screen with the given Uri under the "uri" extra, plus the device address.
     * exitReason 4 makes a later connection-state broadcast close this screen without the toast.
     */
    public void openFirmwareUpgrade(Uri title) {
        exitReason = 4;
        Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
        intent.putExtra("uri", title);
        intent.putExtra("address", deviceAddress);
        startActivity(intent);
    }

    /**
     * The receiver reads neither the intent's extras nor its data, so any broadcast with the
     * connection-state action closes the screen, not only a disconnect.
     */
    class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (exitReason != 2 && exitReason != 3 && exitReason != 4)
                Toast.makeText(SensorApp.getAppContext(), R.string.disconnected, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
