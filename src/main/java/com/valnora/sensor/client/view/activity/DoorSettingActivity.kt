/*
 * Settings screen for one door sensor, picked by the "address" intent extra. onViewsReady pairs
 * the stored DoorSensorInfo from DoorSensorDbUtil with the live DoorSensorModule from
 * SensorMixManager, and it must run before any listener fires, because it assigns the lateinit
 * fields. From there, name and room edits go through input dialogs into the database, and the
 * history-storage switch sends its state to the device and rolls back if the device rejects it.
 * Reset and unbind go through the manager and close the screen. Firmware upgrade first requests
 * media or storage permissions, then shows a dialog that leads to FirmwareUpgradeActivity.
 */
package com.valnora.sensor.client.view.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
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
import com.kaopiz.kprogresshud.KProgressHUD
import com.kongzue.dialogx.dialogs.CustomDialog
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseConnSensorActivity
import com.valnora.sensor.client.db.DoorSensorDbUtil
import com.valnora.sensor.client.db.bean.DoorSensorInfo
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.view.fragment.dialogfragment.FirmwareUpgradeDialogFragment
import com.valnora.sensor.mix.SensorMixManager
import com.valnora.sensorKit.bean.DoorSensorModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DoorSettingActivity : BaseConnSensorActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    private lateinit var tvTitle: TextView
    private lateinit var tvDoorRoom: TextView
    private lateinit var tvDoorName: TextView
    private lateinit var llDoorName: LinearLayout
    private lateinit var llDoorRoom: LinearLayout
    private lateinit var tvUnbind: TextView
    private lateinit var doorInfo: DoorSensorInfo

    private lateinit var mFirmwareDialog: FirmwareUpgradeDialogFragment
    private lateinit var mSensorModule: DoorSensorModule
    private lateinit var hud: KProgressHUD
    private lateinit var mAddress: String
    private lateinit var mCenterManager: SensorMixManager
    private lateinit var mPermissionManager: PermissionHelper
    private lateinit var openStore: Switch

    override fun getLayoutResId(): Int = R.layout.fragment_door_setting

    /**
     * The switch has already flipped visually when this runs, so the device request is sent first
     * and applyStoreResult makes the switch and the cached module flag agree with the device's
     * answer.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        mCenterManager.setOpenHistoryDataStore(mAddress, isChecked) { isSuccess ->
            applyStoreResult(isChecked, isSuccess)
        }
    }

    /**
     * Built once in onViewsReady; startFirmwareUpgrade later dismisses this same instance.
     */
    private fun createFirmwareDialog() {
        mFirmwareDialog = FirmwareUpgradeDialogFragment(4)
    }

    private fun initPermissionManager() {
        mPermissionManager = PermissionHelper.newInstance()
        // The callback ignores requestCode and the permission list and opens the firmware dialog
        // whenever the helper reports a result.
        mPermissionManager.setResultCallback(object : PermissionHelper.PermissionResultCallback {
            override fun onResult(requestCode: Int, permissions: Array<String>) {
                mFirmwareDialog.show(supportFragmentManager, "firmware upgrade")
            }
        })
    }

    private fun applyStoreResult(isChecked: Boolean, isSuccess: Boolean) {
        // Detaching the listener keeps the programmatic isChecked changes below from calling
        // onCheckedChanged again and sending another storage request to the device; it is
        // reattached at the end.
        openStore.setOnCheckedChangeListener(null)

        var switchValue = isChecked
        if (isSuccess) {
            ToastUtil.showToast(getString(R.string.modify_success))
            openStore.isChecked = isChecked
        } else {
            ToastUtil.showToast(getString(R.string.modify_failure))
            // Example: the user turns storage on (isChecked true) and the device reports failure,
            // so the switch goes back to off and isOpenStorage becomes false.
            openStore.isChecked = !isChecked
            switchValue = !switchValue
        }
        // Keeps the module's cached flag equal to what the switch now shows.
        mSensorModule.isOpenStorage = switchValue
        openStore.setOnCheckedChangeListener(this@DoorSettingActivity)
    }

    /**
     * 开始固件升级
     */
    fun startFirmwareUpgrade(intentUri: Uri?) {
        // Closes the dialog before leaving, then hands the chosen file uri and the sensor address
        // to FirmwareUpgradeActivity.
        mFirmwareDialog.dismiss()
        val intent = Intent(this, FirmwareUpgradeActivity::class.java)
        intent.putExtra("uri", intentUri)
        intent.putExtra("address", mAddress)
        startActivity(intent)
    }

    override fun onViewsReady() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        tvTitle = findViewById(R.id.tv_title)
        setupToolbar(toolbar)

        val tvFirmware =
            findViewById<TextView>(R.id.tv_device_setting_firmware_version)
        val llReset = findViewById<LinearLayout>(R.id.ll_device_setting_reset)
        val llFirmwareUpgrade =
            findViewById<LinearLayout>(R.id.ll_device_setting_firmware_upgrade)
        tvDoorRoom = findViewById(R.id.tv_door_room)
        tvDoorName = findViewById(R.id.tv_door_name)
        llDoorName = findViewById(R.id.ll_door_setting_name)
        llDoorRoom = findViewById(R.id.ll_door_setting_room)
        tvUnbind = findViewById(R.id.tv_unbind_device)
        openStore = findViewById(R.id.switch_ht_store)


        llFirmwareUpgrade.setOnClickListener(ClickThrottleListener(this))
        llReset.setOnClickListener(ClickThrottleListener(this))
        tvUnbind.setOnClickListener(ClickThrottleListener(this))
        llDoorName.setOnClickListener(ClickThrottleListener(this))
        llDoorRoom.setOnClickListener(ClickThrottleListener(this))
        // The !! operators throw NullPointerException if the extra is missing or the address has
        // no database entry, so callers must pass a known, stored sensor.
        mAddress = intent.getStringExtra("address")!!
        doorInfo = DoorSensorDbUtil.queryDoorSensorInfo(mAddress)!!
        tvTitle.text = doorInfo.name
        mCenterManager = SensorMixManager.getInstance(this)
        val moduleTemp = mCenterManager.getDeviceByAddress(mAddress)
        // With no live module, the screen shows a disconnected toast and closes. The early return
        // leaves mSensorModule, the dialog, the permission helper and the HUD unassigned.
        if (moduleTemp == null) {
            ToastUtil.showToast(getString(R.string.disconnected))
            finish()
            return
        }

        // The cast assumes the address belongs to a door sensor; any other module type throws
        // ClassCastException here.
        mSensorModule = moduleTemp as DoorSensorModule
        tvFirmware.text = mSensorModule.firmwareVersion
        tvDoorRoom.text = doorInfo.room
        tvDoorName.text = doorInfo.name
        createFirmwareDialog()
        initPermissionManager()
        hud = KProgressHUD.create(this)
        hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        hud.setDimAmount(0.5f)

        // The initial state is set before the listener is attached, so loading the current value
        // does not send a write to the device.
        openStore.isChecked = mSensorModule.isOpenStorage
        openStore.setOnCheckedChangeListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_door_setting_room -> {
                // An empty input only shows a toast and returns from the dialog callback without
                // touching the label or the database.
                val dialog = DialogUtil.createInputSensorNameDialog(
                    this, tvDoorRoom.text.toString(), 30
                ) { input: String? ->
                    if (TextUtils.isEmpty(input)) {
                        ToastUtil.showToast(
                            this@DoorSettingActivity.getString(
                                R.string.empty_door_room
                            )
                        )
                        return@createInputSensorNameDialog
                    }
                    tvDoorRoom.text = input
                    // Room changes go only to the label and the database; the title and the
                    // activity result stay as they were.
                    DoorSensorDbUtil.updateDoorRoom(mAddress, input!!)
                }
                dialog.show(supportFragmentManager, "doorRome")
            }

            R.id.ll_door_setting_name -> {
                val dialog = DialogUtil.createInputSensorNameDialog(
                    this,
                    tvDoorName.text.toString(),
                    20
                ) { input: String? ->
                    if (TextUtils.isEmpty(input)) {
                        ToastUtil.showToast(
                            this@DoorSettingActivity.getString(
                                R.string.empty_door_name
                            )
                        )
                        return@createInputSensorNameDialog
                    }
                    tvDoorName.text = input
                    // Updating the in-memory doorInfo, the database, the label and the toolbar
                    // title together keeps all four showing the new name.
                    doorInfo.name = input
                    DoorSensorDbUtil.updateDoorName(mAddress, input!!)
                    tvTitle.text = input
                    val intent = Intent()
                    intent.putExtra("title", input)
                    // Result code 22 with the "title" extra lets the caller show the new name;
                    // unbind uses 21 instead.
                    setResult(22, intent)
                }
                dialog.show(supportFragmentManager, "doorName")
            }

            R.id.ll_device_setting_reset -> {
                DialogUtil.showCommonDialog(this@DoorSettingActivity, getString(R.string.alarm),
                    getString(R.string.confirm_reset), false, null,
                    { inputText: String?, dialog: CustomDialog ->
                        dialog.dismiss()
                        // Runs on the main dispatcher because the HUD, the toasts and finish touch
                        // the UI. The screen closes after the reset callback whether it succeeded
                        // or not, and the local record is reset only on success.
                        lifecycleScope.launch(Dispatchers.Main) {
                            hud.show()
                            mCenterManager.reset(mAddress) { isSuccess ->
                                hud.dismiss()
                                if (isSuccess) {
                                    DoorSensorDbUtil.resetDevice(mAddress)
                                }
                                ToastUtil.showToast(
                                    if (isSuccess)
                                        getString(R.string.reset_success)
                                    else
                                        getString(R.string.reset_failure)
                                )
                                finish()
                            }
                        }
                    },
                    null,
                    { dialog: CustomDialog -> dialog.dismiss() }
                )
            }

            R.id.tv_unbind_device -> {
                // Unbind removes the saved device password, disconnects, and returns result 21,
                // with no confirmation dialog, unlike reset.
                DoorSensorDbUtil.deleteDevicePassword(mAddress)
                mCenterManager.disConnect(mAddress)
                ToastUtil.showToast(getString(R.string.unbind_success))
                setResult(21)
                finish()
            }

            R.id.ll_device_setting_firmware_upgrade -> {

                // Android 13 (TIRAMISU) and later use the split READ_MEDIA permissions; older
                // versions use READ_EXTERNAL_STORAGE.
                val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    arrayOf(
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                } else {
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }

                // Request code 27 and the rationale string go to the helper, whose result callback
                // set in initPermissionManager opens the firmware dialog.
                mPermissionManager.requestPermissions(
                    this,
                    permissions,
                    27,
                    R.string.firmware_upgrade_need_permission
                )
            }

            else -> {}
        }
    }

}
