/*
 * Settings screen for one temperature-humidity sensor, chosen by the "address" extra. onCreate
 * loads the stored SensorInfo and the live SensorDevice from SensorKitManager, and finishes at
 * once if no device is found. Switch toggles and row taps reach onCheckedChanged and onClick.
 * These write each change to the local database, to the in-memory device and then to the sensor.
 * The field pendingResult is shared with ConnectionStateReceiver, which finishes the screen on
 * every connection-state broadcast and uses that field to decide whether to show the disconnect
 * toast.
 */
package com.valnora.sensor.client.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kit.sensor.base.device.SensorDevice;
import kit.sensor.base.connect.callback.ResultCallback;
import kit.sensor.base.connect.callback.handler.BoolCallback;
import kit.sensor.base.log.LogUtil;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.valnora.sensor.client.R;
import com.valnora.sensor.client.listener.ClickGuardListener;
import com.valnora.sensor.client.listener.DialogListener;
import com.valnora.sensor.client.db.ThSensorDbUtil;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.util.PermissionHelper;
import com.valnora.sensor.client.util.ToastUtil;
import com.valnora.sensor.client.view.fragment.dialogfragment.CommonDialogFragment;
import com.valnora.sensor.client.view.fragment.dialogfragment.FirmwareUpgradeDialogFragment;
import com.valnora.sensor.client.view.fragment.dialogfragment.InputMessageDialogFragment;
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectTempHumiDialogFragment;
import com.valnora.sensorKit.manager.SensorKitManager;

/**
 * The activity is its own listener for the switches and for the clickable rows, so every user
 * action ends up in onCheckedChanged or onClick, which branch on the view id.
 */
public class ThSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout htNameLayout;
    private int alarmMinHumi;
    private int alarmMaxHumi;
    private String deviceName;
    /**
     * Holds which self-started action is in progress: -1 none, 2 reset, 3 unbind, 4 firmware
     * upgrade. ConnectionStateReceiver reads it to decide whether a disconnect deserves a toast.
     */
    private int pendingResult = -1;
    private String address;
    private SensorInfo sensorInfo;
    private int temperatureUnit;
    private Switch alarmSwitch;
    private Switch htStoreSwitch;
    private TextView doorNameView;
    private TextView titleView;
    private PermissionHelper permissionHelper;
    /**
     * The -100 starting values are placeholders; initViews replaces them with the device's
     * thresholds before any listener can read them.
     */
    private float alarmMaxTemp = -100;
    private float alarmMinTemp = -100;
    /**
     * Null when the sensor is not available; onCreate then finishes before setting anything else
     * up.
     */
    private SensorDevice sensorDevice;
    private SensorKitManager sensorManager;
    private ConnectionStateReceiver connReceiver;
    private KProgressHUD progressHud;
    private LocalBroadcastManager localBroadcastManager;
    private CommonDialogFragment resetDialog;
    private SelectTempHumiDialogFragment selectTempHumiDialog;
    private FirmwareUpgradeDialogFragment firmwareUpgradeDialog;

    /**
     * Dismisses the upgrade dialog and records 4 before starting FirmwareUpgradeActivity with the
     * file uri and the sensor address. A connection-state broadcast that arrives afterwards then
     * finishes this screen without the disconnect toast.
     */
    public void startFirmwareUpgrade(Uri uri) {
        firmwareUpgradeDialog.dismiss();
        pendingResult = 4;
        Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("address", address);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_alarm_setting:
                // All four thresholds at zero counts as not configured. For example, temperatures
                // 0/0 with humidity 0/0 shows a toast and flips the switch back, while any single
                // nonzero value, such as max humidity 80, lets the change through.
                if (alarmMinTemp == 0 && alarmMaxTemp == 0 && alarmMinHumi == 0 && alarmMaxHumi == 0) {
                    ToastUtil.show(getString(R.string.no_have_set_ht_value));
                    alarmSwitch.setChecked(!isChecked);
                    return;
                }
                // The choice goes to the in-memory device, then the stored SensorInfo, then the
                // sensor. The sensor call uses emptyCallback, so the local state stays as set
                // whatever the sensor replies.
                sensorDevice.setAlarmEnabled(isChecked);
                sensorInfo.setIsOpenHtAlarm(isChecked);
                ThSensorDbUtil.addSensorInfo(sensorInfo);
                // The temperatures are cast to int, which drops the fraction toward zero: 25.7
                // becomes 25 and -3.5 becomes -3.
                if (isChecked) {
                    // 打开报警
                    sensorManager.setAlarm(address, (int)alarmMinTemp, (int)alarmMaxTemp, alarmMinHumi, alarmMaxHumi, emptyCallback);
                } else {
                    // 关闭报警
                    sensorManager.disableAlarm(address, emptyCallback);
                }
                break;

            case R.id.switch_temperature_unit: {
                // Stored as 1 when checked and 0 otherwise, the same rule initViews uses when it
                // sets this switch on for unit 1.
                sensorInfo.setTemperatureUnit(isChecked ? 1 : 0);
                ThSensorDbUtil.addSensorInfo(sensorInfo);
                // The dialog is created inside the callback and made non-cancelable, so the user
                // must confirm it through TempUnitDialogListener, which receives this activity and
                // the dialog.
                sensorManager.setTemperatureUnit(address, !isChecked, (BoolCallback) success -> {
                    int messageId = success ? R.string.modify_temp_unit_message : R.string.modify_temp_unit_message_failed;
                    CommonDialogFragment dialog = CommonDialogFragment.newInstanceConfirmOnly(getString(messageId), true);
                    dialog.setCancelable(false);
                    dialog.setCallback(new TempUnitDialogListener(this, dialog));
                    dialog.show(getSupportFragmentManager(), "modify_temp_unit");
                });
                break;
            }

            case R.id.switch_ht_store:
                // The request's reply, not the tap, decides where this switch ends up; see
                // syncHtStore.
                syncHtStore(isChecked);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        DialogFragment dialog;
        switch (v.getId()) {
            case R.id.ll_device_setting_set:
                // One dialog instance is reused across taps and reseeded each time with the
                // current thresholds, in the order max temp, min temp, max humidity, min humidity.
                selectTempHumiDialog.setValues(alarmMaxTemp, alarmMinTemp, alarmMaxHumi, alarmMinHumi);
                dialog = selectTempHumiDialog;
                dialog.show(getSupportFragmentManager(), "select_humi_temp");
                break;

            case R.id.ll_device_setting_firmware_upgrade:
                // The firmware dialog opens only from onGranted in initFirmwareUpgrade, which does
                // not read the request code 27 passed here.
                permissionHelper.request(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 27,
                                         R.string.firmware_upgrade_need_permission);
                break;

            case R.id.ll_device_setting_reset:
                // Opens the confirmation built in initDialogs; the reset itself runs only from
                // that dialog's onConfirm.
                dialog = resetDialog;
                dialog.show(getSupportFragmentManager(), "comm_reset");
                break;

            case R.id.tv_unbind_device:
                // The stored password is deleted and 3 is recorded before unbinding, so a
                // connection-state broadcast caused by the unbind finishes the screen quietly.
                // Result code 21 then replaces any earlier result, including a rename's 28.
                ThSensorDbUtil.deleteThSensorPassword(address);
                pendingResult = 3;
                sensorManager.unbind(address);
                ToastUtil.show(getString(R.string.unbind_success));
                setResult(21);
                finish();
                break;

            case R.id.ll_ht_setting_name: {
                InputMessageDialogFragment inputDialog = InputMessageDialogFragment
                        .newInstance(getString(R.string.modify_device_name), doorNameView.getText(), getString(R.string.hint_door_name));
                // The length limit and the tip text both use 20, so changing one means changing
                // the other.
                inputDialog.setMaxLength(20);
                inputDialog.setTipText(String.format(getString(R.string.input_text_length_limit), 20));
                inputDialog.setCallback(new DialogListener() {
                    @Override
                    public void onCancel() {
                        inputDialog.dismiss();
                    }

                    @Override
                    public void onConfirm(String msg) {
                        // An empty name shows a toast and leaves the dialog open, because the
                        // return skips the dismiss.
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtil.show(getString(R.string.empty_door_name));
                            return;
                        }
                        // The new name goes to the field, the cached SensorInfo, the database and
                        // the title. Result 28 carries it back as "title", and the screen stays
                        // open.
                        doorNameView.setText(msg);
                        sensorInfo.setName(msg);
                        ThSensorDbUtil.updateHtName(address, msg);
                        titleView.setText(msg);
                        Intent intent = new Intent();
                        intent.putExtra("title", msg);
                        setResult(28, intent);
                        inputDialog.dismiss();
                    }
                });
                dialog = inputDialog;
                dialog.show(getSupportFragmentManager(), "htName");
                break;
            }

            default:
                break;
        }
    }

    private void initDialogs() {
        // temperatureUnit has already been read from the device in onCreate before this runs.
        selectTempHumiDialog = new SelectTempHumiDialogFragment();
        selectTempHumiDialog.setFahrenheit(temperatureUnit != 1);
        selectTempHumiDialog.setListener(new SelectTempHumiDialogFragment.TempHumiListener() {
            @Override
            public void onConfirm(float maxTemp, float minTemp, int maxHumi, int minHumi) {
                // Confirmed values always update the fields, the database and the cached device.
                // They reach the sensor only while the alarm switch is on; otherwise turning the
                // switch on later sends them via setAlarm from these fields.
                alarmMaxTemp = maxTemp;
                alarmMinTemp = minTemp;
                alarmMaxHumi = maxHumi;
                alarmMinHumi = minHumi;
                sensorInfo.setAlarmMaxTemp(alarmMaxTemp);
                sensorInfo.setAlarmMinTemp(alarmMinTemp);
                sensorInfo.setAlarmMaxHumi(alarmMaxHumi);
                sensorInfo.setAlarmMinHumi(alarmMinHumi);
                sensorInfo.setTemperatureUnit(sensorDevice.getTemperatureUnit());
                ThSensorDbUtil.addSensorInfo(sensorInfo);
                sensorDevice.setAlarmMaxTemp((int) alarmMaxTemp);
                sensorDevice.setAlarmMinTemp((int) alarmMinTemp);
                sensorDevice.setAlarmMaxHumi(alarmMaxHumi);
                sensorDevice.setAlarmMinHumi(alarmMinHumi);
                if (alarmSwitch.isChecked()) {
                    sensorManager.setAlarm(address, (int) minTemp, (int) maxTemp, minHumi, maxHumi, emptyCallback);
                }
            }
        });

        firmwareUpgradeDialog = new FirmwareUpgradeDialogFragment(3);

        resetDialog = CommonDialogFragment.newInstance(getString(R.string.confirm_reset));
        resetDialog.setCallback(new DialogListener() {
            @Override
            public void onCancel() {
                resetDialog.dismiss();
            }

            @Override
            public void onConfirm(String msg) {
                progressHud.c();
                // Set before the request, so a disconnect that comes before the reply is expected.
                pendingResult = 2;
                sensorManager.resetDevice(address, new ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        progressHud.a();
                        // Also set when the device replies, and the screen then finishes whether
                        // or not the reset worked.
                        pendingResult = 2;
                        int hintRes = success ? R.string.reset_success : R.string.reset_failure;
                        if (success) {
                            // Only a successful reset clears the device record from the database;
                            // a failed one leaves the record and still closes the screen.
                            ThSensorDbUtil.resetDevice(address);
                        }
                        ToastUtil.show(getString(hintRes));
                        finish();
                    }
                });
                // The dialog is dismissed right after the request is sent, without waiting for the
                // reply.
                resetDialog.dismiss();
            }
        });
    }

    private void syncHtStore(boolean enabled) {
        sensorManager.setHtStore(address, enabled, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                // The listener is detached while the switch is set from code. Otherwise setChecked
                // would call onCheckedChanged and send a second setHtStore request. The listener
                // is attached again at the end.
                htStoreSwitch.setOnCheckedChangeListener(null);
                if (success) {
                    ToastUtil.show(getString(R.string.modify_success));
                    htStoreSwitch.setChecked(enabled);
                    sensorDevice.setHtStoreEnabled(enabled);
                } else {
                    ToastUtil.show(getString(R.string.modify_failure));
                    // On failure both the switch and the device go back to !enabled, the state
                    // before the user's tap.
                    htStoreSwitch.setChecked(!enabled);
                    sensorDevice.setHtStoreEnabled(!enabled);
                }
                htStoreSwitch.setOnCheckedChangeListener(ThSettingActivity.this);
            }
        });
    }

    private void initFirmwareUpgrade() {
        permissionHelper = PermissionHelper.getInstance();
        // Installed in onCreate after initDialogs, so firmwareUpgradeDialog already exists when
        // onGranted uses it.
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(int requestCode, @NonNull String[] perms) {
                firmwareUpgradeDialog.setAddress(address);
                firmwareUpgradeDialog.show(getSupportFragmentManager(), "firmware upgrade");
            }

            @Override
            public void onDenied(int requestCode, String[] permissions, String[] grantedPermissions) {
                ToastUtil.show(getString(R.string.firmware_upgrade_need_permission));
            }

            @Override
            public void onRationale(int requestCode, String[] permissions, String[] grantedPermissions, String[] rationalPermissions) {
                ToastUtil.show(getString(R.string.firmware_upgrade_need_permission));
            }
        });
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);

        Switch temperatureUnitSwitch = (Switch) findViewById(R.id.switch_temperature_unit);
        alarmSwitch = (Switch) findViewById(R.id.switch_alarm_setting);
        LinearLayout settingLayout = (LinearLayout) findViewById(R.id.ll_device_setting_set);
        LinearLayout firmwareUpgradeLayout = (LinearLayout) findViewById(R.id.ll_device_setting_firmware_upgrade);
        TextView firmwareVersionView = (TextView) findViewById(R.id.tv_device_setting_firmware_version);
        LinearLayout resetLayout = (LinearLayout) findViewById(R.id.ll_device_setting_reset);
        TextView unbindView = (TextView) findViewById(R.id.tv_unbind_device);

        htStoreSwitch = (Switch) findViewById(R.id.switch_ht_store);
        // Each switch gets its initial state before its listener is attached, so loading the
        // screen neither sends commands nor writes the database.
        htStoreSwitch.setChecked(sensorDevice.isHtStoreEnabled());
        htStoreSwitch.setOnCheckedChangeListener(this);

        temperatureUnitSwitch.setChecked(temperatureUnit == 1);
        alarmMaxTemp = sensorDevice.getAlarmMaxTemp();
        alarmMinTemp = sensorDevice.getAlarmMinTemp();
        alarmMaxHumi = sensorDevice.getAlarmMaxHumi();
        alarmMinHumi = sensorDevice.getAlarmMinHumi();
        alarmSwitch.setChecked(sensorDevice.isAlarmEnabled());
        firmwareVersionView.setText(sensorDevice.getFirmwareVersion());

        // setShowText exists only from API level 21, so older versions skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            temperatureUnitSwitch.setShowText(true);
        }

        temperatureUnitSwitch.setOnCheckedChangeListener(this);
        alarmSwitch.setOnCheckedChangeListener(this);

        settingLayout.setOnClickListener(new ClickGuardListener(this));
        firmwareUpgradeLayout.setOnClickListener(new ClickGuardListener(this));
        resetLayout.setOnClickListener(new ClickGuardListener(this));
        unbindView.setOnClickListener(new ClickGuardListener(this));
        htNameLayout = (LinearLayout) findViewById(R.id.ll_ht_setting_name);
        htNameLayout.setOnClickListener(new ClickGuardListener(this));

        doorNameView = (TextView) findViewById(R.id.tv_door_name);
        doorNameView.setText(deviceName);
        progressHud = KProgressHUD.a(this);
        progressHud.a(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressHud.a(0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_th_setting);
        titleView = (TextView) findViewById(R.id.tv_title);
        sensorManager = SensorKitManager.getInstance(this);
        address = getIntent().getStringExtra("address");
        sensorInfo = ThSensorDbUtil.queryThSensorInfo(address);
        deviceName = sensorInfo.getName();
        sensorDevice = (SensorDevice) sensorManager.getSensorDevice(address);
        // Without a live device the screen shows a toast and finishes, returning before any view,
        // dialog or receiver is set up.
        if (sensorDevice == null) {
            ToastUtil.show(getString(R.string.disconnected));
            finish();
            return;
        }
        Log.e("tetetete", "setting " + address + " " + sensorDevice.getTemperatureUnit());
        temperatureUnit = sensorDevice.getTemperatureUnit();
        LogUtil.d("ThSettingActivity", "onCreate sensorInfo: " + sensorInfo.toString());
        titleView.setText(deviceName);
        // The order matters. initViews copies the thresholds and attaches the listeners.
        // initDialogs needs temperatureUnit and sensorDevice. initFirmwareUpgrade's callback uses
        // firmwareUpgradeDialog, which initDialogs creates.
        initViews();
        initDialogs();
        // 注册广播接收者
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // 创建意图过滤器和广播接收者
        IntentFilter intentFilter = new IntentFilter("com.valnora.sensor.conn.state");
        connReceiver = new ConnectionStateReceiver();
        // 注册本地广播
        localBroadcastManager.registerReceiver(connReceiver, intentFilter);

        initFirmwareUpgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both null checks cover the early finish in onCreate, which returns before progressHud
        // and localBroadcastManager are assigned.
        if (progressHud != null) {
            progressHud.a();
        }
        LogUtil.d("tetetete", "DeviceSetting onDestroy");
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(connReceiver);
        }
    }

    /**
     * Instance field initializers run before onCreate, so this callback exists before any use even
     * though it is declared last.
     */
    final private ResultCallback emptyCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success) {
            // do nothing
        }
    };

    /**
     * An inner, non-static class so it can read this activity's pendingResult. It is registered in
     * onCreate for the connection-state action and unregistered in onDestroy.
     */
    class ConnectionStateReceiver extends BroadcastReceiver {
        // 重写onReceive方法
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes on every connection-state broadcast. The disconnect toast is skipped only
            // when this screen started the drop itself: 2 on reset, 3 on unbind, 4 on
            // firmware upgrade.
            if (pendingResult != 2 && pendingResult != 3 && pendingResult != 4) {
                ToastUtil.show(getString(R.string.disconnected));
            }
            finish();
        }
    }
}
