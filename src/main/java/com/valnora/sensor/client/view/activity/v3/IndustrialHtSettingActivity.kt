/*
 * Runs the settings screen for one industrial temperature-humidity sensor, which is picked by the
 * "address" extra of the launching Intent. onBindingReady reads that address, takes the sensor
 * from the view model and turns the static-info frame's firmware version into an integer. It then
 * builds the views, the dialogs and the permission helper, in that order. Row clicks reach
 * onClick, which either opens another activity or chooses a dialog whose confirm action passes a
 * view-model call to executeTask; the two switches are handled in onCheckedChanged. Some outcomes
 * close the screen with result code 21 or 22 for the caller.
 */
package com.valnora.sensor.client.view.activity.v3

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import com.kaopiz.kprogresshud.KProgressHUD
import com.melrelix.common.fragment.CommonDialogFragment
import com.melrelix.common.fragment.InputMessageDialogFragment
import com.melrelix.common.fragment.MessageDialogFragment
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.blev3.bean.IndustrialHtSensor
import com.valnora.sensor.blev3.enums.HtFrameType
import com.valnora.sensor.blev3.frames.ht.DeviceStaticInfoFrame
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseDbSensorActivity
import com.valnora.sensor.client.listener.RangeSelectListener
import com.valnora.sensor.client.listener.ValueSelectListener
import com.valnora.sensor.client.databinding.ActivityHtIndustrialSettingBinding
import com.valnora.sensor.client.util.DataUtil
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.util.EditTextUtil
import com.valnora.sensor.client.util.getViewModelFactory
import com.valnora.sensor.client.util.registerActivityResult
import com.valnora.sensor.client.view.activity.FirmwareUpgradeActivity
import com.valnora.sensor.client.view.fragment.dialogfragment.BroadcastIntervalDialogFragment
import com.valnora.sensor.client.view.fragment.dialogfragment.BroadcastPowerDialogFragment
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectHourMinuteSecondTimeDialogFragment
import com.valnora.sensor.client.view.fragment.dialogfragment.SelectHourTimeDialogFragment
import com.valnora.sensor.client.vm.IndustrialHtV3ViewModel
import app.ui.callback.ClickThrottleListener
import app.ui.callback.ConfirmCallback
import app.ui.callback.RequestCallback
import app.util.PermissionHelper
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as the click listener for every settings row and as the checked-change listener for both
 * switches, so the id checks in onClick and onCheckedChanged decide which action runs.
 */
class IndustrialHtSettingActivity : BaseDbSensorActivity<ActivityHtIndustrialSettingBinding>(R.layout.activity_ht_industrial_setting),
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the toolbar title, which shows the sensor name and is updated together with
     * tvSensorName after a rename succeeds.
     */
    private lateinit var tvTitle: TextView
    private lateinit var mAddress: String
    private lateinit var mInputNameDialogs: InputMessageDialogFragment
    private lateinit var mChangeUnitDialog: CommonDialogFragment
    private lateinit var powerOffDialog: MessageDialogFragment
    private lateinit var otaDialog: CommonDialogFragment
    private lateinit var mResetDialog: CommonDialogFragment
    private lateinit var mSensorModule: IndustrialHtSensor
    /**
     * Holds the firmware version with its dots removed. It stays 0 when the sensor has no
     * static-info frame, so the checks against 310 then take the older-firmware path.
     */
    private var firmwareVersion: Int = 0
    /**
     * The view model is created lazily, and its factory reads mAddress. mAddress must therefore be
     * assigned before the first access to viewModel, which onBindingReady does at its start.
     */
    private val viewModel: IndustrialHtV3ViewModel by viewModels { getViewModelFactory(mAddress) }
    private lateinit var mPermissionManager: PermissionHelper

    /**
     * Registered as a field initializer, so it exists while the activity is being constructed.
     * Only a RESULT_OK pick moves on to the upgrade screen, and the picked document's Uri may
     * still be null if the Intent carries none.
     */
    private val launcher = registerActivityResult{
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            startFirmwareUpgrade(data?.data)
        }
    }

    /**
     * Builds the reset, unit-change, rename, OTA and power-off dialogs once, so onClick and
     * onCheckedChanged can reuse them. It must run after the views are set, because the rename
     * dialog copies the sensor name from tvSensorName when it is built.
     */
    private fun initDialogFragment() {
        val resetMessage = getString(R.string.confirm_reset)
        // The reset confirmation runs viewModel.isConnected() as its task. On success it shows a
        // toast, sets result code 21 and finishes; on failure it shows a toast and finishes
        // without setting a result.
        mResetDialog = DialogUtil.createNonCancelDialog(
            resetMessage,
            positiveAction = {
                executeTask(
                    task = { viewModel.isConnected() },
                    success = {
                        val message = getString(R.string.reset_success)
                        ToastUtil.showToast(message)
                        setResult(21)
                        finish()
                    },
                    failed = {
                        val message = getString(R.string.reset_failure)
                        ToastUtil.showToast(message)
                        finish()
                    }
                )
            },
            false
        )

        // 转换单位
        val changeUnitMessage = getString(R.string.change_temperature_unit)
        // By the time this dialog shows, the switch has already flipped. Confirming sends the
        // negation of the switch's current state to setTemperatureUnit, and either outcome opens a
        // message dialog whose button closes the screen with result 22. Cancelling sets the switch
        // back.
        mChangeUnitDialog = DialogUtil.createNonCancelDialog(
            changeUnitMessage,
            positiveAction = {
                val checked = binding.switchTemperatureUnit.isChecked
                executeTask(
                    task = { viewModel.setTemperatureUnit(!checked) },
                    success = {
                        val message = getString(R.string.modify_temp_unit_message)
                        showChangeUnitDialog(message)
                    },
                    failed = {
                        val message = getString(R.string.modify_temp_unit_message_failed)
                        showChangeUnitDialog(message)
                    }
                )
                mChangeUnitDialog.dismiss()
            },
            false,
            negativeAction = {
                binding.switchTemperatureUnit.setOnCheckedChangeListener(null)
                binding.switchTemperatureUnit.isChecked = !binding.switchTemperatureUnit.isChecked
                binding.switchTemperatureUnit.setOnCheckedChangeListener(this)
                mChangeUnitDialog.dismiss()
            }
        )

        // 更改名称
        mInputNameDialogs = DialogUtil.createInputSensorNameDialog(
            context = this,
            content = binding.tvSensorName.text.toString(),
            maxLength = 8
        ) { input ->
            // 返回的结果
            executeTask(
                task = { viewModel.setSensorName(input!!) },
                success = {
                    binding.tvSensorName.text = input
                    tvTitle.text = input
                }
            )
        }
        // Adds the shared name filters to the rename input, on top of the limit of 8 characters
        // set when the dialog was created.
        mInputNameDialogs.setInputFilters(EditTextUtil.nameFilterList())

        // Confirming this dialog opens the system document picker for any MIME type. The picked
        // file returns through launcher and then goes to startFirmwareUpgrade.
        otaDialog = CommonDialogFragment.newInstance(getString(R.string.need_ota))
        otaDialog.setConfirmCallback(object : ConfirmCallback() {
            override fun onNegative() {
                otaDialog.dismiss()
            }

            override fun onPositive(msg: String?) {
                otaDialog.dismiss()
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.type = "*/*"
                launcher.launch(intent)
            }
        })

        // The power-off confirmation runs viewModel.isOnline() as its task. Success and failure
        // both dismiss the dialog, show a matching toast and close the screen with result 22.
        val confirmPowerOff = getString(R.string.confirm_power_off)
        val powerOff = getString(R.string.power_off)
        powerOffDialog = MessageDialogFragment.newInstance(confirmPowerOff, powerOff)
            .apply {
                setCallback(object :RequestCallback(){
                    override fun onConfirm() {
                        executeTask(
                            task = { viewModel.isOnline() },
                            success = {
                                this@apply.dismiss()
                                ToastUtil.showToastRes(R.string.power_off_success)
                                finishWithResult()
                            },
                            failed = {
                                this@apply.dismiss()
                                ToastUtil.showToastRes(R.string.power_off_failure)
                                finishWithResult()
                            }
                        )
                    }
                })
            }
    }

    /**
     * The result callback shown here does not look at which permissions were granted: every result
     * opens the OTA dialog. It uses otaDialog lazily, so initDialogFragment must have run before
     * any permission result arrives.
     */
    private fun initPermissionManager() {
        mPermissionManager = PermissionHelper.newInstance()
        mPermissionManager.setResultCallback(object : PermissionHelper.PermissionResultCallback {
            override fun onResult(requestCode: Int, permissions: Array<out String>) {
                otaDialog.show(supportFragmentManager, "firmware upgrade")
            }
        })
    }

    /**
     * Sets both switches from the sensor state before attaching the listeners, so this first
     * assignment does not call onCheckedChanged. A temperatureUnit of 1 means the unit switch
     * starts checked.
     */
    private fun initSwitches() {
        binding.switchHtStore.isChecked = mSensorModule.isOpenStorage
        binding.switchTemperatureUnit.isChecked = mSensorModule.temperatureUnit == 1
        // showText exists only from API 21 (Lollipop), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.switchTemperatureUnit.showText = true
        }
        binding.switchTemperatureUnit.setOnCheckedChangeListener(this)
        binding.switchHtStore.setOnCheckedChangeListener(this)
    }

    /**
     * Must run after firmwareVersion has been computed, because the visibility choice at the end
     * reads it.
     */
    private fun initViews() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setupToolbar(toolbar)

        initSwitches()

        // Each row gets its own ClickThrottleListener that wraps this activity, so the click ends
        // up in onClick, where v.id picks the action.
        binding.llHtSettingName.setOnClickListener(ClickThrottleListener(this))
        binding.llHtAlarmSetting.setOnClickListener(ClickThrottleListener(this))
        binding.llDeviceSettingFirmwareUpgrade.setOnClickListener(ClickThrottleListener(this))
        binding.tvResetDevice.setOnClickListener(ClickThrottleListener(this))
        binding.tvPowerOff.setOnClickListener(ClickThrottleListener(this))
        binding.tvResetDevice.setOnClickListener(ClickThrottleListener(this))
        binding.tvExportData.setOnClickListener(ClickThrottleListener(this))
        binding.llBroadcastInterval.setOnClickListener(ClickThrottleListener(this))
        binding.llBroadcastPower.setOnClickListener(ClickThrottleListener(this))
        binding.llDelayRecordTime.setOnClickListener(ClickThrottleListener(this))
        binding.llDataCollectionInterval.setOnClickListener(ClickThrottleListener(this))
        // 判断下固件版本
        if (firmwareVersion >= 310) {
            // For a firmware version of 310 or more (for example "3.1.0"), the
            // data-collection-interval row is shown and the download-upgrade hint is hidden. For a
            // lower version such as 309, or 0 when unknown, the opposite applies.
            binding.llDataCollectionInterval.visibility = View.VISIBLE
            binding.tvDownloadUpgrade.visibility = View.GONE
        } else {
            binding.llDataCollectionInterval.visibility = View.GONE
            binding.tvDownloadUpgrade.visibility = View.VISIBLE
        }
    }

    /**
     * Result code 22 is the close code shared by the power-off outcomes and the unit-change
     * message dialog.
     */
    private fun finishWithResult() {
        setResult(22)
        finish()
    }

    /**
     * 显示修改提示dialog
     */
    private fun showChangeUnitDialog(message: String) {
        // A new dialog is built for each message; its only action closes the screen with result
        // 22.
        DialogUtil.createNonCancelDialog(
            message,
            { finishWithResult() }
        ).show(supportFragmentManager, "modify_temp_unit")
    }

    /**
     * Hands the picked file's Uri and the sensor address to FirmwareUpgradeActivity. This screen
     * stays open behind it.
     */
    private fun startFirmwareUpgrade(uri: Uri?) {
        val intent = Intent(this, FirmwareUpgradeActivity::class.java)
        intent.putExtra("uri", uri)
        intent.putExtra("address", mAddress)
        startActivity(intent)
    }

    /**
     * The order matters. mAddress comes first because the viewModel factory needs it, then
     * firmwareVersion because initViews reads it, then the dialogs, and last the permission
     * helper, whose callback uses otaDialog.
     */
    override fun onBindingReady() {
        tvTitle = findViewById(R.id.tv_title)
        // A missing "address" extra makes the !! operator throw here, before any view model
        // exists.
        mAddress = intent.getStringExtra("address")!!

        mSensorModule = viewModel.sensor

        binding.viewModel = viewModel
        tvTitle.text = mSensorModule.name

        // The static-info frame may be missing; in that case firmwareVersion stays 0.
        val minewFrame = mSensorModule.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME)
        if (minewFrame != null) {
            val staticInfoFrame = minewFrame as DeviceStaticInfoFrame
            val firmwareVersion = staticInfoFrame.firmwareVersion
            // Removing the dots turns "3.1.0" into the text "310" and then the number 310. The
            // version text must contain only digits and dots for toInt to succeed.
            this.firmwareVersion = firmwareVersion.replace(".", "").toInt()
        }

        initViews()
        initDialogFragment()
        initPermissionManager()
    }

    /**
     * Both switches have already changed when this runs. Each failure or cancel path takes the
     * listener off before setting the switch back, so the rollback does not call this method
     * again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.switch_temperature_unit -> {
                // The unit change is only confirmed or reverted inside mChangeUnitDialog.
                mChangeUnitDialog.show(supportFragmentManager, "change unit dialog")
            }

            R.id.switch_ht_store -> {
                // The switch is turned off until the task finishes, so no second storage command
                // can start while the first runs. On failure it is turned back on and set back to
                // its old state.
                binding.switchHtStore.isEnabled = false
                executeTask(
                    task = { viewModel.switchStorage(isChecked) },
                    success = { binding.switchHtStore.isEnabled = true },
                    failed = {
                        binding.switchHtStore.isEnabled = true
                        binding.switchHtStore.setOnCheckedChangeListener(null)
                        binding.switchHtStore.isChecked = !isChecked
                        binding.switchHtStore.setOnCheckedChangeListener(this)
                    }
                )
            }
        }
    }

    /**
     * Most branches fill dialogFragment and tag, and the single show call at the end displays the
     * chosen dialog. Branches that start an activity, request permissions, export data or show
     * their own dialog leave dialogFragment null.
     */
    override fun onClick(v: View) {
        var dialogFragment: DialogFragment? = null
        var tag: String? = null
        when (v.id) {
            R.id.ll_ht_setting_name -> {
                dialogFragment = mInputNameDialogs
                tag = "htName"
            }

            R.id.ll_broadcast_interval -> {
                // 判断下固件版本，3.1.0以后用新机制
                if (firmwareVersion >= 310) {
                    val intent = Intent(this, ModifyBroadcastIntervalActivity::class.java)
                    intent.putExtra("address", mAddress)
                    startActivity(intent)
                    return
                }
                val broadcastIntervalDialog = BroadcastIntervalDialogFragment()
                broadcastIntervalDialog.setMacAddress(mAddress)
                broadcastIntervalDialog.setInterval(viewModel.broadcastInterval.get())
                broadcastIntervalDialog.setListener(object : ConfirmCallback() {
                    override fun onPositive(msg: String?) {
                        // The callback expects msg to be a number as text: a null msg fails at !!,
                        // and non-numeric text fails at toInt.
                        executeTask(
                            task = {
                                viewModel.setBroadcastInterval(
                                    msg!!
                                        .toInt()
                                )
                            }
                        )
                    }
                })
                dialogFragment = broadcastIntervalDialog
                tag = "broadcastInterval-dialog"
            }

            R.id.ll_broadcast_power -> {
                // 修改广播功率
                val broadcastPowerDialog = BroadcastPowerDialogFragment()
                broadcastPowerDialog.setMacAddress(mAddress)
                // The picker starts at the power currently held in the view model. The confirmed
                // value comes back as text and must parse as an integer, as with the broadcast
                // interval.
                broadcastPowerDialog.setSelectedPower(viewModel.broadcastPower.get())
                broadcastPowerDialog.setListener(object : ConfirmCallback() {
                    override fun onPositive(msg: String?) {
                        LogUtil.e("setBroadcastPower", "msg=$msg")
                        executeTask(
                            task = {
                                viewModel.setBroadcastPower(
                                    msg!!
                                        .toInt()
                                )
                            }
                        )
                    }
                })
                dialogFragment = broadcastPowerDialog
                tag = "broadcastPower-dialog"
            }

            R.id.tv_reset_device -> {
                dialogFragment = mResetDialog
                tag = "reset-dialog"
            }

            R.id.ll_data_collection_interval -> {
                //设置数据采集间隔
                val dataCollectionIntervalDialog = SelectHourMinuteSecondTimeDialogFragment()
                // The ranges are hours 0 to 24, minutes 0 to 59 and seconds 0 to 59. The dialog
                // starts at the current interval split by DataUtil.
                dataCollectionIntervalDialog.setRanges(0, 24, 0, 59, 0, 59)
                dataCollectionIntervalDialog.setSelectedTime(
                    DataUtil.getHour(viewModel.dataCollectionInterval.get()),
                    DataUtil.getMinute(viewModel.dataCollectionInterval.get()),
                    DataUtil.getSecond(viewModel.dataCollectionInterval.get())
                )
                dataCollectionIntervalDialog.setUnits(getString(R.string.hours), getString(R.string.minutes), getString(R.string.second))
                dataCollectionIntervalDialog.setCallback(object : RangeSelectListener<Int> {
                    override fun onRangeSelected(
                        hour: Int,
                        minute: Int,
                        second: Int
                    ) {
                        val inthour = hour.toInt()
                        val intminute = minute.toInt()
                        val intsecond = second.toInt()
                        // The interval is sent in seconds. For example, 1 h 2 min 3 s gives 3600 +
                        // 120 + 3 = 3723.
                        val selectInterval = inthour * 3600 + intminute * 60 + intsecond
                        LogUtil.e("hour = $inthour,minute = $intminute,hour = $intsecond")
                        LogUtil.e("selectInterval = $selectInterval")
                        executeTask(
                            task = {
                                viewModel.setDataCollectionInterval(
                                    selectInterval
                                )
                            }
                        )
                    }
                })
                dialogFragment = dataCollectionIntervalDialog
                tag = "data_collection_interval_dialog"
            }

            R.id.ll_delay_record_time -> {
                // 选择时延
                val delayRecordTime = viewModel.delayedRecordingTime.get()
                val hours = DataUtil.getHour(delayRecordTime)
                val minutes = DataUtil.getMinute(delayRecordTime)
                Log.e(
                    "delayRecordTime",
                    "delayRecordTime=" + delayRecordTime + ",hours=" + hours + ",minutes=" + minutes
                )
                // This local dialogFragment hides the outer variable. This branch therefore shows
                // its own dialog, and the shared show call at the end receives null.
                val dialogFragment = SelectHourTimeDialogFragment()
                // Hours run from 0 to 18 and minutes from 0 to 59.
                dialogFragment.setFirstRange(0, 18)
                dialogFragment.setSecondRange(0, 59)
                dialogFragment.setSelection(hours, minutes)
                dialogFragment.setLabels(getString(R.string.hours), getString(R.string.minutes))
                dialogFragment.setListener(object : ValueSelectListener<Int> {
                    override fun onSelectValue(first: Int, second: Int) {
                        val hour = first.toInt()
                        val minute = second.toInt()
                        // The arithmetic gives seconds. For example, 2 h 30 min gives 7200 + 1800
                        // = 9000, and that value goes to setDelayedRecordingTime.
                        val minutes = hour * 60 * 60 + minute * 60
                        executeTask(
                            task = {
                                viewModel.setDelayedRecordingTime(
                                    minutes
                                )
                            }
                        )
                    }
                })
                dialogFragment.show(supportFragmentManager, "ll_delay_record_time")
            }

            R.id.tv_power_off -> {
                dialogFragment = powerOffDialog
                tag = "power-off-dialog"
            }

            R.id.ll_device_setting_firmware_upgrade -> {
                //固件更新
                val permissions: Array<String>
                // From API 33 (Tiramisu) the split media-read permissions are requested; older
                // versions ask for the external-storage read and write pair.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = arrayOf(
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                } else {
                    permissions = arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }

                // 27 is the request code. Whatever the result, the helper's callback opens
                // otaDialog.
                mPermissionManager.requestPermissions(this, permissions, 27, R.string.firmware_upgrade_need_permission)
            }

            R.id.ll_ht_alarm_setting -> {
                // The alarm settings screen gets the same "address" extra, so it works on the same
                // sensor.
                val intent = Intent(this, HtAlarmSettingActivity::class.java)
                intent.putExtra("address", mAddress)
                startActivity(intent)
            }

            R.id.tv_export_data -> {
                //导出当前sensor记录
                lifecycleScope.launch(Dispatchers.Main) {
                    // The progress spinner covers the whole screen while loadHistory runs, and its
                    // dim amount of 0.5 darkens the content behind it.
                    val hud = KProgressHUD.create(this@IndustrialHtSettingActivity)
                    hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    hud.setDimAmount(0.5f)
                    hud.show()

                    // The coroutine suspends here until the history has been exported. Its result
                    // supplies the file path shown in the message.
                    val result = viewModel.loadHistory()

                    hud.dismiss()
                    val exportDataHintText =
                        getString(R.string.export_data_catalog, result.filePath)
                    val exportData = getString(R.string.export_data)
                    val dialog = MessageDialogFragment.newInstance(exportDataHintText, exportData, singleButton = true).apply {
                        setCallback(object : RequestCallback() {
                            override fun onConfirm() {
                                this@apply.dismiss()
                            }

                        })
                    }
                    // The dialog is shown only once the activity is resumed. If the export
                    // finishes while the screen is in the background, the dialog waits, so no
                    // fragment transaction is made after the state has been saved.
                    whenResumed {
                        dialog.show(supportFragmentManager, "export_data_show_dialog")
                    }
                }

            }
        }

        // Shows the dialog chosen by the branch under its tag; this does nothing when the branch
        // left dialogFragment null.
        dialogFragment?.show(supportFragmentManager, tag)
    }

}
