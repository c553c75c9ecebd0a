/*
 * Shows and edits the settings of one connected sensor, found by the "address" intent extra.
 * onViewsReady builds an HtV3ViewModel keyed by that address, fills the switches and texts from
 * the sensor module, then creates the dialogs and the permission helper. Each user change goes
 * through executeTask: a suspend view-model call returns true or false, executeTask shows a toast,
 * and then a success or failure callback updates or reverts the UI. Unbinding and a successful
 * reset end the screen with result 21, and the unit-change confirmation ends it with result 22.
 */
package com.valnora.sensor.client.view.activity.v3

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.ui.callback.ClickThrottleListener
import app.util.PermissionHelper
import app.util.ToastUtil
import com.melrelix.common.fragment.CommonDialogFragment
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.blev3.bean.HtSensorV3Module
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseConnSensorActivity
import com.valnora.sensor.client.db.HtV3SensorDbUtil
import com.valnora.sensor.client.db.bean.HtV3SensorInfo
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.util.EditTextUtil
import com.valnora.sensor.client.util.NumUtils
import com.valnora.sensor.client.view.activity.FirmwareUpgradeActivity
import com.valnora.sensor.client.view.fragment.dialogfragment.FirmwareUpgradeDialogFragment
import com.valnora.sensor.client.vm.HtV3ViewModel
import kotlinx.coroutines.launch

class HtV3SettingActivity : BaseConnSensorActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private lateinit var mSensorModule: HtSensorV3Module
    private lateinit var mAddress: String
    private lateinit var mSensorInfo: HtV3SensorInfo
    private lateinit var viewModel: HtV3ViewModel
    private lateinit var mChangeUnitDialog: CommonDialogFragment
    private lateinit var mInputNameDialogs: InputMessageDialogFragment
    /**
     * Nullable because it is only created in initDialogFragment; the permission callback and
     * openFirmwareUpgrade dereference it with !!, so they depend on that setup having run.
     */
    private var mFirmwareUpgradeDialog: FirmwareUpgradeDialogFragment? = null
    private lateinit var mPermissionManager: PermissionHelper

    //view

    private lateinit var tvTitle: TextView
    private lateinit var tvAlarmTemperature: TextView
    private lateinit var tvAlarmHumidity: TextView
    private lateinit var tvSensorName: TextView
    private lateinit var llHumiditySetting: LinearLayout
    private lateinit var switchTempUnit: Switch
    private lateinit var mSwitchAlarmTemp: Switch
    private lateinit var mSwitchAlarmHumi: Switch
    private lateinit var mSwitchHistoryDataStore: Switch
    override fun onViewsReady() {
        tvTitle = findViewById(R.id.tv_title)
        // The !! throws if the starting intent carries no "address" extra.
        mAddress = intent.getStringExtra("address")!!
        viewModel = createViewModel(HtV3ViewModel::class.java, mAddress)
        mSensorInfo = viewModel.sensorInfo
        // With no connected module the screen closes at once, and the early return skips all view,
        // dialog and permission setup.
        mSensorModule = viewModel.sensorModule ?: run {
            ToastUtil.showToast(getString(R.string.disconnected))
            finish()
            return
        }
        Log.e("tetetete", "setting $mAddress ${mSensorModule.temperatureUnit}")
        LogUtil.e(mTag, "onCreate sensorInfo: $mSensorInfo")
        tvTitle.text = mSensorModule.name
        initViews()
        // Must run after initViews, because the name dialog is prefilled from tvSensorName, which
        // initViews sets up.
        initDialogFragment()
        initPermissionManager()
        observeConnState()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_ht_v3_setting
    }


    private val mTag = "ThSettingActivity"

    /**
     * Runs the task in lifecycleScope, so pending work is cancelled when the activity is
     * destroyed. True leads to the success toast and then success(); false leads to the failure
     * toast and then failed(). The callbacks default to no-ops.
     */
    private fun executeTask(
        task: suspend () -> Boolean,
        success: () -> Unit = {},
        failed: () -> Unit = {},
    ) {
        lifecycleScope.launch {
            if (task.invoke()) {
                ToastUtil.showToast(getString(R.string.modify_success))
                success.invoke()
            } else {
                ToastUtil.showToast(getString(R.string.modify_failure))
                failed.invoke()
            }
        }
    }

    private fun initDialogFragment() {
        mFirmwareUpgradeDialog = FirmwareUpgradeDialogFragment(mSensorModule.type)
        mChangeUnitDialog = DialogUtil.createNonCancelDialog(
            getString(R.string.change_temperature_unit),
            {
                // Checked maps to unit 1, matching initSwitches. The view model gets true when the
                // new unit is 0, the unit refreshAlarmText shows as °C.
                val setTempUnit = if (switchTempUnit.isChecked) 1 else 0
                // The new unit goes into the local record only once the device took it.
                executeTask(task = {
                    viewModel.setTemperatureUnit(setTempUnit == 0)
                },
                    success = {
                        mSensorInfo.temperatureUnit = setTempUnit
                        HtV3SensorDbUtil.addOrUpdateSensorItem(mSensorInfo)
                        showChangeUnitDialog(getString(R.string.modify_temp_unit_message))
                    },
                    failed = {
                        showChangeUnitDialog(getString(R.string.modify_temp_unit_message_failed))
                    }
                )
                // The dialog closes right away; the device write runs on afterwards in the
                // coroutine.
                mChangeUnitDialog.dismiss()
            },
            false,
            {
                // Cancel flips the switch back with its listener detached, so onCheckedChanged
                // does not fire again and reopen this dialog.
                switchTempUnit.setOnCheckedChangeListener(null)
                switchTempUnit.isChecked = !switchTempUnit.isChecked
                switchTempUnit.setOnCheckedChangeListener(this)
                mChangeUnitDialog.dismiss()
            })
        // The dialog's initial text is the name shown when this line runs; later renames do not
        // change that argument.
        mInputNameDialogs =
            DialogUtil.createInputSensorNameDialog(this, tvSensorName.text.toString(), 8) {
                executeTask({
                    // The !! throws if the dialog hands back a null name.
                    viewModel.setSensorName(it!!)
                }, {
                    // On success the list row, the in-memory sensor record and the toolbar title
                    // all show the new name.
                    tvSensorName.text = it
                    mSensorInfo.name = it
                    tvTitle.text = it
                })
            }
        mInputNameDialogs.setInputFilters(EditTextUtil.nameFilterList())
    }

    private fun initPermissionManager() {
        mPermissionManager = PermissionHelper.newInstance()
        mPermissionManager.setResultCallback(object : PermissionHelper.PermissionResultCallback {
            // Shows the upgrade dialog on every result the helper reports, whatever the
            // requestCode or permissions passed in.
            override fun onResult(requestCode: Int, permissions: Array<out String>) {
                mFirmwareUpgradeDialog!!.show(supportFragmentManager, "firmware upgrade")
            }

        })
    }

    /**
     * The checked states are set before any listener is attached, so loading the current device
     * state does not send writes back to the device.
     */
    private fun initSwitches() {
        switchTempUnit = findViewById(R.id.switch_temperature_unit)
        mSwitchAlarmTemp = findViewById(R.id.switch_alarm_temperature_setting)
        mSwitchAlarmHumi = findViewById(R.id.switch_alarm_humidity_setting)
        mSwitchHistoryDataStore = findViewById(R.id.switch_ht_store)
        mSwitchAlarmTemp.isChecked = mSensorModule.isAlarmTemperature
        mSwitchAlarmHumi.isChecked = mSensorModule.isAlarmHumidity
        mSwitchHistoryDataStore.isChecked = mSensorModule.isOpenStorage
        // The switch is on only for unit 1; every other value leaves it off.
        switchTempUnit.isChecked = mSensorModule.temperatureUnit == 1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchTempUnit.showText = true
        }
        switchTempUnit.setOnCheckedChangeListener(this)
        mSwitchAlarmTemp.setOnCheckedChangeListener(this)
        mSwitchAlarmHumi.setOnCheckedChangeListener(this)
        mSwitchHistoryDataStore.setOnCheckedChangeListener(this)
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)
        initSwitches()
        tvAlarmTemperature = findViewById(R.id.tv_temp_alarm)
        tvAlarmHumidity = findViewById(R.id.tv_humi_alarm)
        val llUpgrade = findViewById<LinearLayout>(R.id.ll_device_setting_firmware_upgrade)
        val tvFirmwareVersion = findViewById<TextView>(R.id.tv_device_setting_firmware_version)
        val llReset = findViewById<LinearLayout>(R.id.ll_device_setting_reset)
        val tvUnbindDevice = findViewById<TextView>(R.id.tv_unbind_device)
        tvFirmwareVersion.text = mSensorModule.firmwareVersion
        refreshAlarmText()
        llUpgrade.setOnClickListener(ClickThrottleListener(this))
        llReset.setOnClickListener(ClickThrottleListener(this))
        tvAlarmTemperature.setOnClickListener(ClickThrottleListener(this))
        tvAlarmHumidity.setOnClickListener(ClickThrottleListener(this))
        tvUnbindDevice.setOnClickListener(ClickThrottleListener(this))
        findViewById<LinearLayout>(R.id.ll_ht_setting_name).setOnClickListener(
            ClickThrottleListener(
                this
            )
        )
        llHumiditySetting = findViewById(R.id.ll_humidity_alarm)

        // For module type 32 the humidity alarm row is hidden.
        if (mSensorModule.type == 32) {
            llHumiditySetting.visibility = View.GONE
        }
        tvSensorName = findViewById(R.id.tv_sensor_name)
        tvSensorName.text = mSensorInfo.name
    }

    /**
     * Rebuilds both alarm-range labels from the current module values. Temperatures go through
     * NumUtils with one-decimal precision: Celsius when temperatureUnit is 0, otherwise the °F
     * path through translateTemp. Humidity is shown as stored, for example min 30 and max 70 give
     * "30%--70%".
     */
    private fun refreshAlarmText() {
        val isCelsius = mSensorModule.temperatureUnit == 0
        val minTemp = if (isCelsius) {
            "${NumUtils.setScale(mSensorModule.minAlarmTemperature, 1)}°C--${
                NumUtils.setScale(
                    mSensorModule.maxAlarmTemperature,
                    1
                )
            }°C"
        } else {
            "${NumUtils.translateTemp(mSensorModule.minAlarmTemperature, 1)}°F--${
                NumUtils.translateTemp(
                    mSensorModule.maxAlarmTemperature,
                    1
                )
            }°F"
        }

        tvAlarmTemperature.text = minTemp
        tvAlarmHumidity.text = "${mSensorModule.minAlarmHumidity}%--${mSensorModule.maxAlarmHumidity}%"
    }

    /**
     * Modal confirmation shown after a unit change, whether it worked or not. Confirming sets
     * result 22 and closes the screen.
     */
    private fun showChangeUnitDialog(msg: String) {
        DialogUtil.createNonCancelDialog(
            msg,
            {
                setResult(22)
                finish()
            }
        ).show(supportFragmentManager, "modify_temp_unit")
    }


    /**
     * Alarm and storage switches follow one pattern: the switch is disabled during the write,
     * re-enabled after it, and on failure set back to the old state with its listener detached so
     * the revert sends no second write.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.switch_alarm_humidity_setting -> {
                mSwitchAlarmHumi.isEnabled = false
                // The alarm call always sends both flags, so the temperature flag is read from the
                // other switch's current state.
                executeTask(
                    task = {
                        viewModel.switchAlarm(mSwitchAlarmTemp.isChecked, isChecked)
                    },
                    success = {
                        mSwitchAlarmHumi.isEnabled = true
                    },
                    failed = {
                        mSwitchAlarmHumi.isEnabled = true
                        mSwitchAlarmHumi.setOnCheckedChangeListener(null)
                        mSwitchAlarmHumi.isChecked = !isChecked
                        mSwitchAlarmHumi.setOnCheckedChangeListener(this)
                    }
                )
            }

            R.id.switch_alarm_temperature_setting -> {
                mSwitchAlarmTemp.isEnabled = false
                // Sends the new temperature flag together with the humidity switch's current
                // state.
                executeTask(
                    task = {
                        viewModel.switchAlarm(isChecked, mSwitchAlarmHumi.isChecked)
                    },
                    success = {
                        mSwitchAlarmTemp.isEnabled = true
                    },
                    failed = {
                        mSwitchAlarmTemp.isEnabled = true
                        mSwitchAlarmTemp.setOnCheckedChangeListener(null)
                        mSwitchAlarmTemp.isChecked = !isChecked
                        mSwitchAlarmTemp.setOnCheckedChangeListener(this)
                    }
                )
            }

            R.id.switch_ht_store -> {
                mSwitchHistoryDataStore.isEnabled = false
                executeTask(
                    task = {
                        viewModel.switchStorage(isChecked)
                    },
                    success = {
                        mSwitchHistoryDataStore.isEnabled = true
                    },
                    failed = {
                        mSwitchHistoryDataStore.isEnabled = true
                        mSwitchHistoryDataStore.setOnCheckedChangeListener(null)
                        mSwitchHistoryDataStore.isChecked = !isChecked
                        mSwitchHistoryDataStore.setOnCheckedChangeListener(this)
                    }
                )
            }

            // The unit switch writes nothing itself; the dialog's confirm or cancel action decides
            // between a device write and a revert.
            R.id.switch_temperature_unit -> {
                mChangeUnitDialog.show(supportFragmentManager, "change unit dialog")
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_unbind_device -> {
                // On success the screen returns result 21; on failure only the failure toast
                // appears and the screen stays open.
                executeTask(
                    task = {
                        viewModel.refreshSensor()
                    },
                    success = {
                        ToastUtil.showToast(getString(R.string.unbind_success))
                        setResult(21)
                        finish()
                    }
                )
            }

            R.id.ll_device_setting_firmware_upgrade -> {
                // From API 33 the three media-read permissions are requested, below that
                // READ_EXTERNAL_STORAGE. The helper's callback then opens the upgrade dialog.
                val permissionArray = if (Build.VERSION.SDK_INT >= 33) {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                } else {
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                }
                mPermissionManager.requestPermissions(
                    this,
                    permissionArray,
                    27,
                    R.string.firmware_upgrade_need_permission
                )
            }

            R.id.ll_device_setting_reset -> {
                DialogUtil.showCommonSingleButtonDialog(
                    this,
                    getString(R.string.alarm),
                    getString(R.string.confirm_reset),
                    false
                    ) { _, dialog ->
                    dialog.dismiss()
                    // Runs after the user confirms the reset warning; the dialog is dismissed
                    // first.
                    executeTask({
                        viewModel.syncSensorInfo()
                    },
                        {
                            ToastUtil.showToast(getString(R.string.reset_success))
                            // Only a successful reset sets result 21; the failure path also
                            // finishes but leaves the result unset.
                            setResult(21)
                            finish()
                        },
                        {
                            ToastUtil.showToast(getString(R.string.reset_failure))
                            finish()
                        }
                    )
                }
            }

            R.id.tv_temp_alarm -> {
                DialogUtil.createSelectAlarmValueDialog(
                    true, this, mSensorModule
                ) { first, second ->
                    executeTask({
                        // The dialog gives each bound in hundredths, for example 2550 becomes
                        // 25.5f.
                        viewModel.modifyAlarmTemperature(first / 100f, second / 100f)
                    }, {
                        // Both outcomes redraw from mSensorModule, so the labels show whatever
                        // values the module holds after the call.
                        refreshAlarmText()
                    }, {
                        refreshAlarmText()
                    })
                }.show(supportFragmentManager, "temperature select alarm")
            }

            R.id.tv_humi_alarm -> {
                DialogUtil.createSelectAlarmValueDialog(
                    false, this, mSensorModule
                ) { first, second ->
                    executeTask({
                        // Humidity bounds are truncated to whole percents, for example 4599 gives
                        // 45.99f and then 45.
                        viewModel.modifyAlarmHumidity((first / 100f).toInt(), (second / 100f).toInt())
                    }, {
                        refreshAlarmText()
                    }, {
                        refreshAlarmText()
                    })
                }.show(supportFragmentManager, "humidity select alarm")
            }

            R.id.ll_ht_setting_name -> {
                mInputNameDialogs.show(supportFragmentManager, "htName")
            }
        }
    }
    /**
     * Closes the upgrade dialog and opens FirmwareUpgradeActivity with the chosen file uri and
     * this sensor's address. The !! throws if initDialogFragment has not run.
     */
    fun openFirmwareUpgrade(uri: Uri) {
        mFirmwareUpgradeDialog!!.dismiss()
        startActivity(Intent(
            this,
            FirmwareUpgradeActivity::class.java
        ).apply {
            putExtra("uri", uri)
            putExtra("address", mAddress)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
