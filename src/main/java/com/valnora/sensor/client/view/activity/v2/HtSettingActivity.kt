/*
 * Shows and edits the settings of one temperature and humidity sensor, found by the MAC address
 * passed in the "address" extra. onViewsReady loads the stored SensorInfo and the connected
 * HtSensorModule from SensorMixManager, then runs initViews, initDialogs, the permission helper
 * and observeConnState in that order, because each step reads fields set by the one before. Switch
 * changes go to onCheckedChanged and row clicks go to onClick, and both end in SensorMixManager
 * calls or HtSettingViewModel calls. Their callbacks keep the switches, the in-memory module, the
 * database row and the toolbar title in step. The caller learns what happened from result codes:
 * 21 after unbinding, 22 after a unit change and 28 after a rename.
 */
package com.valnora.sensor.client.view.activity.v2

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import app.util.PermissionHelper
import app.util.ToastUtil

import com.kaopiz.kprogresshud.KProgressHUD
import com.melrelix.common.fragment.CommonDialogFragment
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.valnora.sensor.ble.bean.HtSensorModule
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseConnSensorActivity
import com.valnora.sensor.client.db.HtSensorDbUtil
import com.valnora.sensor.client.db.bean.SensorInfo
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.util.EditTextUtil
import com.valnora.sensor.client.view.activity.FirmwareUpgradeActivity
import com.valnora.sensor.client.view.fragment.dialogfragment.FirmwareUpgradeDialogFragment
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectTempHumiDialogFragment
import com.valnora.sensor.client.vm.HtSettingViewModel
import com.valnora.sensor.mix.SensorMixManager

/**
 *  温湿度传感器-设置页面
 */
class HtSettingActivity : BaseConnSensorActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Closes the upgrade dialog and opens FirmwareUpgradeActivity with the chosen file uri and
     * this sensor's address. The dialog field is assigned only in initDialogs, so this must not
     * run before that; otherwise the !! throws.
     */
    fun startFirmwareUpgrade(uri: Uri) {
        firmwareUpgradeDialog!!.dismiss()
        //进入升级页面
        val intent = Intent(this, FirmwareUpgradeActivity::class.java)
        intent.putExtra("uri", uri)
        intent.putExtra("address", address)
        startActivity(intent)
    }


    private lateinit var titleView: TextView;//标题控件
    /**
     * Copied from the module in onViewsReady. A value of 1 checks the unit switch and makes the
     * alarm dialog non-Celsius. Any other value counts as Celsius.
     */
    private var temperatureUnit = 0;//温度单位
    private lateinit var sensorName: String;//传感器名称
    private lateinit var sensorModule: HtSensorModule //温湿度设备
    private lateinit var centerManager: SensorMixManager;//设备管理类
    private lateinit var viewModel: HtSettingViewModel;//当前页面对应的vm
    private lateinit var inputNameDialog: InputMessageDialogFragment;//输入名称dialog
    private lateinit var resetDialog: CommonDialogFragment;//重置dialog
    /**
     * Nullable because it is created only in initDialogs. Both the permission callback and
     * startFirmwareUpgrade dereference it with !!.
     */
    private var firmwareUpgradeDialog: FirmwareUpgradeDialogFragment? = null;//固件升级dialog
    private lateinit var sensorNameView: TextView;//传感器名称显示控件
    private lateinit var selectTempHumiDialog: SelectTempHumiDialogFragment;//配置温湿度的dialog
    private lateinit var nameLayout: LinearLayout;//名称条目的布局，点击可弹出名称修改的dialog
    private lateinit var historyDataStoreSwitch: Switch;//历史数据存储开关
    private lateinit var progressHud: KProgressHUD;//加载动画

    /**
     * Key for every database query and every SensorMixManager call on this page.
     */
    private lateinit var address: String;//设备的mac地址

    private lateinit var alarmSettingSwitch: Switch;//开启报警开关

    private lateinit var permissionManager: PermissionHelper;//权限申请类
    /**
     * Database row for this address. It is updated in memory on rename and after a successful unit
     * change.
     */
    private lateinit var sensorInfo: SensorInfo

    /**
     * Needs sensorModule, temperatureUnit and sensorName to be set already. Each switch's initial
     * state is applied before its listener is attached, so filling the page sends nothing to the
     * device.
     */
    private fun initViews() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        //标题
        setupToolbar(toolbar)

        val temUnitSwitch = findViewById<Switch>(R.id.switch_temperature_unit);//温度单位切换开关
        alarmSettingSwitch = findViewById(R.id.switch_alarm_setting);//报警开关

        val settingParametersLayout = findViewById<LinearLayout>(R.id.ll_device_setting_set);//报警参数设置
        val firmwareUpgradeLayout = findViewById<LinearLayout>(R.id.ll_device_setting_firmware_upgrade);//固件升级
        val firmwareVersionView = findViewById<TextView>(R.id.tv_device_setting_firmware_version);//固件版本
        val resetDeviceLayout = findViewById<LinearLayout>(R.id.ll_device_setting_reset);//恢复出厂设置
        val unbindDeviceView = findViewById<TextView>(R.id.tv_unbind_device);//删除设备
        historyDataStoreSwitch = findViewById(R.id.switch_ht_store)//历史数据存储开关
        historyDataStoreSwitch.setChecked(sensorModule.isOpenStorage)
        historyDataStoreSwitch.setOnCheckedChangeListener(this)


        temUnitSwitch.setChecked(temperatureUnit == 1);
        alarmSettingSwitch.setChecked(sensorModule.isOpenHtAlarm)//是否开启报警
        firmwareVersionView.text = sensorModule.firmwareVersion//固件版本
        if (Build.VERSION.SDK_INT >= 21) {
            temUnitSwitch.showText = true;
        }

        temUnitSwitch.setOnCheckedChangeListener(this)
        alarmSettingSwitch.setOnCheckedChangeListener(this)
        // Every clickable row is wrapped in ClickThrottleListener and ends up in onClick,
        // dispatched by view id.
        settingParametersLayout.setOnClickListener(ClickThrottleListener(this))
        firmwareUpgradeLayout.setOnClickListener(ClickThrottleListener(this))
        resetDeviceLayout.setOnClickListener(ClickThrottleListener(this))
        unbindDeviceView.setOnClickListener(ClickThrottleListener(this))
        nameLayout = findViewById(R.id.ll_ht_setting_name)
        nameLayout.setOnClickListener(ClickThrottleListener(this))
        sensorNameView = findViewById(R.id.tv_sensor_name)
        sensorNameView.text = sensorName

        // Created only here. If onViewsReady finishes early, this field stays uninitialized, which
        // is why onDestroy checks it.
        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setDimAmount(0.5f)


    }


    /**
     * Runs after initViews because the name dialog is seeded from sensorNameView's text, which
     * initViews fills.
     */
    private fun initDialogs() {
        selectTempHumiDialog = SelectTempHumiDialogFragment()
        selectTempHumiDialog.setCelsius(temperatureUnit != 1)
        // The dialog reports min before max, but applySettings takes the alarm switch state and
        // then max before min. For example, min 10 and max 30 become applySettings(checked, 30,
        // 10, ...).
        selectTempHumiDialog.setOnSelectListener { minTemp, maxTemp, minHumi, maxHumi ->
            viewModel.applySettings(alarmSettingSwitch.isChecked(), maxTemp, minTemp, maxHumi, minHumi)
        }

        firmwareUpgradeDialog = FirmwareUpgradeDialogFragment(3)


        resetDialog = CommonDialogFragment.newInstance(getString(R.string.confirm_reset));

        resetDialog.setConfirmCallback(object : ConfirmCallback() {
            override fun onPositive(data: String?) {
                // The HUD stays up until the device answers the reset request.
                progressHud.show();//显示加载对话框

                centerManager.reset(address) { success ->
                    progressHud.dismiss()
                    if (success) {
                        // Only a confirmed reset clears the stored record. On success or failure
                        // alike, the page finishes once the callback arrives.
                        HtSensorDbUtil.resetDevice(address);
                        ToastUtil.showToast(getString(R.string.reset_success))
                    } else {
                        ToastUtil.showToast(getString(R.string.reset_failure))
                    }
                    finish()
                }
                // Runs right after the request is sent, without waiting for the callback above.
                resetDialog.dismiss()
            }

            override fun onNegative() {
                //退出
                resetDialog.dismiss();
            }
        })

        //输入名称
        inputNameDialog = DialogUtil.createInputSensorNameDialog(this, sensorNameView.text.toString(), 8){ name ->
            sensorNameView.text = name
            // The new name is written to the name row, the in-memory record, the database row
            // keyed by address and the toolbar title.
            sensorInfo.name = name
            HtSensorDbUtil.updateHtName(this.address, name!!)
            titleView.text = name
            // Result code 28 hands the new name back to the detail screen under "title".
            setResult(28, Intent().putExtra("title", name))
        }

        // Limits which characters the name field accepts, using EditTextUtil's filter list.
        inputNameDialog.setInputFilters(EditTextUtil.nameFilterList())
    }

    override fun onViewsReady() {
        //设置标题
        titleView = findViewById<TextView>(R.id.tv_title)
        centerManager = SensorMixManager.getInstance(this)



        // A missing "address" extra throws here, before anything else is set up.
        this.address = intent.getStringExtra("address")!!
        // The database must already hold a row for this address; a null result throws.
        sensorInfo = HtSensorDbUtil.queryHtSensorInfo(address)!!
        sensorName = sensorInfo.name
        viewModel = createViewModel(HtSettingViewModel::class.java,this.address)
        // A null result means no connected module for this address. The page shows a toast and
        // returns, so none of the init steps below run and most lateinit fields stay unset.
        val deviceByAddress = centerManager.getDeviceByAddress(address) as HtSensorModule?
        if (deviceByAddress == null) {
            ToastUtil.showToast(getString(R.string.disconnected))
            finish()
            return
        }
        sensorModule = deviceByAddress
        // The unit is taken from the live module, not from the stored SensorInfo.
        temperatureUnit = sensorModule!!.temperatureUnit

        titleView.text = sensorName



        initViews()
        initDialogs()

        //权限管理类
        initPermissionManager()

        // Must follow createViewModel, since it observes the view model's LiveData.
        observeConnState()
    }

    override fun getLayoutResId()= R.layout.activity_ht_setting


    /**
     * Only type 18 results are handled. A failed one puts the alarm switch back to the module's
     * isOpenHtAlarm. The listener is detached during that change so the revert does not call
     * setEnabled again.
     */
    override fun observeConnState() {
        super.observeConnState()
        viewModel.settingLiveData.observe(this) { setResult->
            when (setResult.type) {
                18 -> {
                    if (!setResult.result) { //设置失败
                        alarmSettingSwitch.setOnCheckedChangeListener(null)
                        alarmSettingSwitch.setChecked(sensorModule.isOpenHtAlarm)
                        alarmSettingSwitch.setOnCheckedChangeListener(this@HtSettingActivity)
                    }
                }
            }

        }
    }

    /**
     * Routes each switch by view id. All three listeners point here.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView!!.id) {
            R.id.switch_ht_store -> {
                switchHistoryDataStore(isChecked)
            }
            R.id.switch_temperature_unit -> {
                //温度单位
                // The flag sent to the device is the inverse of the switch state. The result
                // dialog then closes the page with code 22 on success or failure.
                centerManager.setTemperatureUnit(address, !isChecked) { success ->
                    if (success) {
                        // Checked is stored as 1 and unchecked as 0. For example, turning the
                        // switch on sends false to the device and stores 1. The module's own
                        // temperatureUnit field is not changed here.
                        sensorInfo.temperatureUnit = if (isChecked) 1 else 0
                        HtSensorDbUtil.addSensorInfo(sensorInfo)
                    }
                    // The result dialog is shown on success and on failure, and both paths close
                    // the page.
                    onTemperatureUnitResult(this, success)
                }
            }
            // Failure comes back through settingLiveData and is reverted in observeConnState.
            R.id.switch_alarm_setting -> {
                //报警开关设置
                viewModel.setEnabled(isChecked)
            }
        }
    }

    /**
     * The switch already shows the new state when this runs. In the callback the listener is
     * detached so that setChecked does not re-enter here and send the request again. On failure,
     * both the switch and isOpenStorage go back to !isChecked; for example, a failed attempt to
     * turn storage on leaves both off.
     */
    private fun switchHistoryDataStore(isChecked: Boolean) {
        centerManager.setOpenHistoryDataStore(address, isChecked) { success ->
            historyDataStoreSwitch.setOnCheckedChangeListener(null)
            if (success) {
                ToastUtil.showToast(getString(R.string.modify_success))
                historyDataStoreSwitch.setChecked(isChecked)
                sensorModule.isOpenStorage = isChecked
            } else {
                ToastUtil.showToast(getString(R.string.modify_failure))
                historyDataStoreSwitch.setChecked(!isChecked)
                sensorModule.isOpenStorage = !isChecked
            }
            historyDataStoreSwitch.setOnCheckedChangeListener(this)
        }
    }


    override fun onClick(v: View) {
        when (v!!.id) {
            R.id.ll_device_setting_firmware_upgrade -> {
                //升级固件
                //固件升级 先提权
                var permissions: Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arrayOf(
                        "android.permission.READ_MEDIA_AUDIO",
                        "android.permission.READ_MEDIA_IMAGES",
                        "android.permission.READ_MEDIA_VIDEO"
                    );
                } else {
                    arrayOf(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    );
                }
                // Uses the media permissions on API 33 and above, and the storage permissions
                // below that. The result callback set in initPermissionManager opens the firmware
                // upgrade dialog.
                permissionManager.requestPermissions(
                    this,
                    permissions,
                    27,
                    R.string.firmware_upgrade_need_permission
                );
            }

            R.id.ll_device_setting_reset -> {
                //恢复出厂设置 弹出二次确认弹窗
                resetDialog.show(getSupportFragmentManager(), "comm_reset")
            }
            // Unbinding only deletes the stored password and disconnects; it does not reset the
            // device. Result 21 tells the caller the sensor was removed.
            R.id.tv_unbind_device -> {
                //删除设备 清除密码并断开连接
                HtSensorDbUtil.deleteHtSensorPassword(address)
                centerManager.disConnect(address)
                ToastUtil.showToast(getString(R.string.unbind_success))
                //设置结果，并返回
                this.setResult(21)
                finish()
            }
            // Loads the module's current thresholds into the dialog before each show, in the order
            // max temperature, min temperature, max humidity, min humidity.
            R.id.ll_device_setting_set -> {
                //配置报警参数
                selectTempHumiDialog.setAlarmValues(
                    sensorModule.getMaxAlarmTemperature(),
                    sensorModule.getMinAlarmTemperature(),
                    sensorModule.getMaxAlarmHumidity(),
                    sensorModule.getMinAlarmHumidity()
                )
                selectTempHumiDialog.show(getSupportFragmentManager(), "select_humi_temp")

            }

            R.id.ll_ht_setting_name -> {
                //修改名称
                inputNameDialog.show(getSupportFragmentManager(), "htName")
            }
        }
    }


    /**
     * The HUD exists only if initViews ran, which does not happen when the device was not
     * connected.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::progressHud.isInitialized) {
            progressHud.dismiss()
        }
    }


    /**
     * The dialog cannot be cancelled, so only its confirm button closes it. Confirming sets result
     * 22 and finishes the activity passed in, whether or not the change succeeded.
     */
    private fun onTemperatureUnitResult(activity: HtSettingActivity, success: Boolean) {
        val dialog = CommonDialogFragment.newInstance(
            getString(if (!success) R.string.modify_temp_unit_message_failed else R.string.modify_temp_unit_message),
            false
        );
        dialog.setCancelable(false);
        dialog.setConfirmCallback(object : ConfirmCallback() {
            override fun onPositive(data: String?) {
                dialog.dismiss();
                activity.setResult(22);
                activity.finish();
            }
        })
        dialog.show(activity.getSupportFragmentManager(), "modify_temp_unit");
    }





    /**
     * 初始化权限管理类
     */
    private fun initPermissionManager() {
        //权限申请回调
        permissionManager = PermissionHelper.newInstance();
        // onResult opens the upgrade dialog without checking requestCode or the permission names
        // it receives.
        permissionManager.setResultCallback(object : PermissionHelper.PermissionResultCallback {
            override fun onResult(requestCode: Int, permissionName: Array<String>) {
                //文件读取权限检测成功
                firmwareUpgradeDialog!!.show(getSupportFragmentManager(), "firmware upgrade")
            }
        })

    }


}
