/*
 * Shows one radar sensor's details and sends the user on to its configuration, firmware-upgrade
 * and reset flows. The MAC address and BLE firmware version arrive as intent extras. After wiring
 * the views, onViewsReady asks the view model for the radar's firmware type in the background;
 * that type sets the radar version text, decides whether the other-functions entry shows, and
 * picks which parameter screen opens. A firmware upgrade runs as a chain: confirm dialog, storage
 * permissions, document picker, zip check, then FirmwareUpgradeActivity, with isBleUpgrade
 * carrying the chosen kind across those callbacks. Each child screen is launched through one
 * launcher, so a RESULT_OK from any of them closes this screen, and so does a Disconnect state
 * from the view model's connection LiveData.
 */
package com.valnora.sensor.client.view.activity.radar

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.melrelix.radar.bean.MillimeterWaveRadarSensor
import com.melrelix.radar.enums.MSensorConnectionState
import com.melrelix.radar.frames.RadarFirmwareType
import com.melrelix.radar.utils.LogUtil
import com.melrelix.radar.utils.ZipUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.util.FileUtil
import com.valnora.sensor.client.vm.RadarConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import app.ui.callback.ClickThrottleListener
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RadarMonitorDetailActivity : BaseSensorActivity() {
    private lateinit var sensorMacTv: TextView
    private lateinit var broadcastParameterConfigurationLayout: ConstraintLayout
    private lateinit var radarParameterConfigurationLayout: ConstraintLayout
    private lateinit var bleFirmwareUpgradeLayout: ConstraintLayout
    private lateinit var bleFirmwareVersionTv: TextView
    private lateinit var radarFirmwareUpgradeLayout: ConstraintLayout
    private lateinit var radarFirmwareVersionTv: TextView
    private lateinit var resetLayout: AppCompatTextView
    private lateinit var resetRadarLayout: AppCompatTextView
    private lateinit var otherFunctionsLayout: ConstraintLayout
    private val viewModel: RadarConnectViewModel by viewModels()
    /**
     * BLE firmware version string from the "firmware_key_key" extra; when the extra is missing it
     * stays empty and the label reads just "V".
     */
    private var firmwareKey: String = ""

    /**
     * Set by whichever upgrade entry was tapped, before the confirm dialog opens.
     * handleSelectedFile reads it later to decide which zip target to accept, and it is forwarded
     * as "file_type_key".
     */
    private var isBleUpgrade: Boolean = true
    private val logTag: String = this::class.java.simpleName
    /**
     * Stays null until queryRadarFirmwareSensorType gets a sensor back; while null, the radar
     * parameter entry and the radar reset do nothing.
     */
    private var millimeterWaveRadarSensor: MillimeterWaveRadarSensor? = null


    /**
     * Kept as a field so that onStop can remove the same instance that onStart added.
     */
    private val connectionStateObserver = Observer<MSensorConnectionState> { state ->
        onConnectionStateChanged(state)
    }

    private val manageStorageLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onManageStorageResult)

    private val documentPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onFileChosen)

    /**
     * Shared by every child screen this activity opens, so every result goes to onUpgradeFinished.
     */
    private val firmwareUpgradeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onUpgradeFinished)

    override fun getLayoutResId(): Int {
        return R.layout.activity_radar_sensor_detail
    }


    /**
     * readIntentExtras must run before initViews, because initViews shows macAddress and
     * firmwareKey. The sensor query starts last, once the views it updates exist.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        readIntentExtras()
        initToolbar()
        initViews()
        bindClickListeners()
        queryRadarFirmwareSensorType()
    }


    override fun onStart() {
        super.onStart()
        // The connection listener is set again on each start. Because observing is paired with
        // removal in onStop, state changes are handled only while the screen is started.
        registerConnectionListener()
    }


    override fun onStop() {
        super.onStop()
        unregisterConnectionListener()
    }


    private fun readIntentExtras() {
        intent?.let {
            // Nullable; several later calls use macAddress!!, which throws if this extra was
            // absent.
            viewModel.macAddress = it.getStringExtra("mac_key")
            firmwareKey = it.getStringExtra("firmware_key_key") ?: ""
        }
    }


    private fun registerConnectionListener() {
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionStateObserver)
    }


    private fun unregisterConnectionListener() {
        viewModel.connectionState.removeObserver(connectionStateObserver)
    }


    override fun onDestroy() {
        super.onDestroy()
        viewModel.connect(viewModel.macAddress!!)
    }


    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.device_title_radar_2)
        setupToolbar(toolbar)
    }


    private fun initViews() {
        sensorMacTv = findViewById(R.id.sensor_mac_tv)
        broadcastParameterConfigurationLayout = findViewById(R.id.broadcast_parameter_configuration_layout)
        radarParameterConfigurationLayout = findViewById(R.id.radar_parameter_configuration_layout)
        bleFirmwareUpgradeLayout = findViewById(R.id.ble_firmware_upgrade_layout)
        bleFirmwareVersionTv = findViewById(R.id.tv_ble_firmware_version)
        radarFirmwareUpgradeLayout = findViewById(R.id.radar_firmware_upgrade_layout)
        radarFirmwareVersionTv = findViewById(R.id.tv_radar_firmware_version)
        resetLayout = findViewById(R.id.tv_reset_device)
        resetRadarLayout = findViewById(R.id.tv_reset_radar)
        otherFunctionsLayout = findViewById(R.id.other_functions_layout)

        sensorMacTv.text = viewModel.macAddress
        // For example, firmwareKey "1.2.0" gives the label "V1.2.0".
        bleFirmwareVersionTv.text = "V${firmwareKey}"
    }


    private fun bindClickListeners() {
        // Launched through firmwareUpgradeLauncher, so if this screen returns RESULT_OK, this
        // activity finishes as well.
        broadcastParameterConfigurationLayout.setOnClickListener(ClickThrottleListener {
            val intent = Intent(this, AdvertisingParametersConfigurationActivity::class.java)
            intent.putExtra("mac_key", viewModel.macAddress!!)
            firmwareUpgradeLauncher.launch(intent)
        })
        radarParameterConfigurationLayout.setOnClickListener(ClickThrottleListener {
            openRadarParameterConfig()
        })
        bleFirmwareUpgradeLayout.setOnClickListener(ClickThrottleListener {
            isBleUpgrade = true
            showFirmwareUpgradeDialog()
        })
        radarFirmwareUpgradeLayout.setOnClickListener(ClickThrottleListener {
            isBleUpgrade = false
            showFirmwareUpgradeDialog()
        })
        resetLayout.setOnClickListener(ClickThrottleListener {
            showResetTipDialog(true)
        })
        resetRadarLayout.setOnClickListener(ClickThrottleListener {
            showResetTipDialog(false)
        })
        otherFunctionsLayout.setOnClickListener(ClickThrottleListener {
            val intent = Intent(this, OtherFunctionsActivity::class.java)
            intent.putExtra("mac_key", viewModel.macAddress!!)
            firmwareUpgradeLauncher.launch(intent)
        })
    }


    private fun openRadarParameterConfig() {
        // Returns silently if the tap comes before the sensor query has finished, or if the query
        // returned null.
        val sensorType = millimeterWaveRadarSensor?.radarFirmwareType ?: return
        val activityClass = when (sensorType) {
            RadarFirmwareType.PEOPLE_FLOW_MONITORING_FRAME -> {
                SetRadarPeopleFlowParametersActivity::class.java
            }

            RadarFirmwareType.PEOPLE_COORDINATE_INFOMATION_FRAME -> {
                SetRadarPeopleCoordinatesParametersActivity::class.java
            }

            else -> {
                SetRadarPeopleFlowParametersActivity::class.java
            }
        }
        val intent = Intent(this, activityClass)
        intent.putExtra("mac_key", viewModel.macAddress!!)
        firmwareUpgradeLauncher.launch(intent)
    }


    private fun queryRadarFirmwareSensorType() {
        // viewModel.queryRadarFirmwareSensorType suspends. If it returns null, nothing changes:
        // the radar version label and the other-functions visibility keep their layout values.
        lifecycleScope.launch(Dispatchers.Main) {
            val sensor = viewModel.queryRadarFirmwareSensorType()
            if (sensor != null) {
                millimeterWaveRadarSensor = sensor
                LogUtil.e("millimeterWaveRadarSensor=${millimeterWaveRadarSensor}")
                millimeterWaveRadarSensor?.let {
                    // Each frame type keeps its version in a different configuration object and
                    // field. Other types leave the label as it is.
                    when (it.radarFirmwareType) {
                        RadarFirmwareType.PEOPLE_FLOW_MONITORING_FRAME -> {
                            it.radarPeopleFlowMonitorParametersConfiguration?.let {
                                radarFirmwareVersionTv.text = "V${it.peopleCntSoftVerison}"
                            }
                        }

                        RadarFirmwareType.PEOPLE_COORDINATE_INFOMATION_FRAME -> {
                            it.radarPeopleCoordinateMonitorParametersConfiguration?.let {
                                radarFirmwareVersionTv.text = "V${it.softVerison}"
                            }
                        }

                        else -> {
                        }
                    }
                    // Only coordinate-information firmware shows the other-functions entry; every
                    // other known type hides it.
                    otherFunctionsLayout.visibility =
                        if (it.radarFirmwareType == RadarFirmwareType.PEOPLE_COORDINATE_INFOMATION_FRAME) View.VISIBLE else View.GONE
                }
            }
        }
    }


    private fun showFirmwareUpgradeDialog() {
        // Confirming starts the permission request, and a full grant continues to the file picker.
        DialogUtil.showCommonDialog(this, getString(R.string.alarm), getString(R.string.need_ota), positiveAction = { _, dialog ->
            dialog.dismiss()
            requestStoragePermissions()
        }, negativeAction = {
            it.dismiss()
        })
    }


    private fun showResetTipDialog(isBle: Boolean) {
        DialogUtil.showCommonDialog(this, getString(R.string.alarm), getString(R.string.confirm_reset), positiveAction = { _, dialog ->
            dialog.dismiss()
            if (isBle) {
                // The BLE reset leaves this screen open. The radar reset finishes it on success.
                reset()
            } else {
                resetRadar()
            }
        }, negativeAction = {
            it.dismiss()
        })
    }


    private fun requestStoragePermissions() {
        // On API 33 and above the three READ_MEDIA permissions are requested; below that, the
        // external storage read and write pair is requested.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listOf(
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
            )
        } else {
            listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        }
        PermissionX.init(this)
            .permissions(permissions)
            .request { allGranted, grantedList, deniedList ->
                onPermissionResult(allGranted, grantedList, deniedList)
            }
    }


    private fun onPermissionResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        // The picker opens only when every requested permission is granted. Otherwise a long toast
        // lists the denied ones and the upgrade flow stops there.
        if (allGranted) {
            openFileChooser()
        } else {
            Toast.makeText(this, "These permissions are denied: $deniedList", Toast.LENGTH_LONG).show()
        }
    }


    private fun openFileChooser() {
        // What ACTION_OPEN_DOCUMENT is intended for is to open an item that the user
        // has chosen to bring into the app.
        // In order to display a list of the available storage providers (an
        // item picker UI that's similar to the system's file picker)
        // use ACTION_OPEN_DOCUMENT.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            // Once the MIME type is set to "*/*" any file is displayed.
            type = "*/*"
        }
        documentPickerLauncher.launch(intent)
    }


    private fun onFileChosen(result: ActivityResult) {
        // If the picker is cancelled or returns no URI, the flow ends quietly with no error toast.
        if (result.resultCode == Activity.RESULT_OK) {
            val fileUri = result.data?.data
            LogUtils.d("fileUri", "fileUri=${fileUri}")
            fileUri?.let {
                handleSelectedFile(it)
            }
        }
    }


    private fun chooseFileError(@StringRes resId: Int) {
        // Posted through lifecycleScope on the main dispatcher, so the toast is dropped if the
        // activity is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            ToastUtils.showShort(resId)
        }
    }


    @SuppressLint("Range")
    private fun handleSelectedFile(fileUri: Uri) {
        LogUtil.e(logTag, "fileUri=${fileUri}")
        // The display name is taken from the first row of the provider query. It is empty when the
        // query returns null or no rows, and it is only logged.
        val fileName = contentResolver.query(fileUri, null, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            } else {
                ""
            }
        } ?: ""
        LogUtil.e(logTag, "fileName=${fileName}")

        // The content URI is turned into a filesystem path, because ZipUtil is given a path, not a
        // URI.
        val zipFilePath = FileUtil.getFileAbsolutePath(this, fileUri)
        LogUtil.e(logTag, "zipFilePath=${zipFilePath}")
        val verifyResult = ZipUtil.verifyZip(zipFilePath)
        LogUtil.e(logTag, "verifyResult=${verifyResult}")
        // Every rejection shows the same file_select_error toast, whether the zip fails
        // verification or its target does not match the chosen kind. For example, choosing the
        // radar upgrade and picking a package whose target is 0 ends here.
        if (verifyResult) {
            val target = ZipUtil.getDfuTargets(zipFilePath)
            LogUtil.e(logTag, "target=${target}")
            // A BLE upgrade expects target 0, a radar upgrade target 1
            if (isBleUpgrade) {
                if (target == 0) {
                    openFirmwareUpgrade(zipFilePath)
                } else {
                    chooseFileError(R.string.file_select_error)
                }
            } else {
                if (target == 1) {
                    openFirmwareUpgrade(zipFilePath)
                } else {
                    chooseFileError(R.string.file_select_error)
                }
            }


        } else {
            chooseFileError(R.string.file_select_error)
        }
    }


    private fun checkAllFilesAccess() {
        Log.i("ABCD", "当前手机版本：API " + Build.VERSION.SDK_INT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(Environment.isExternalStorageManager()) {
                Log.i("ABCD", "此手机是Android 11或更高的版本，且已获得访问所有文件权限")
                openFileChooser()
            } else{
                Log.i("ABCD", "此手机是Android 11或更高的版本，且没有访问所有文件权限")
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                manageStorageLauncher.launch(intent)
            }
        } else {
            Log.i("ABCD", "此手机是版本低于Android 11，开始申请存储权限")
            requestStoragePermissions()
        }
    }


    private fun onManageStorageResult(result: ActivityResult) {
        checkAllFilesAccess()
    }


    /**
     * The upgrade screen gets the MAC address, the verified zip path and the isBleUpgrade flag;
     * its result comes back to onUpgradeFinished.
     */
    private fun openFirmwareUpgrade(path: String) {
        val intent = Intent(this, FirmwareUpgradeActivity::class.java)
        intent.putExtra("mac_key", viewModel.macAddress)
        intent.putExtra("file_path_key", path)
        intent.putExtra("file_type_key", isBleUpgrade)
        firmwareUpgradeLauncher.launch(intent)
    }


    /**
     * RESULT_OK from any child screen closes this one too. Any other result code keeps it open.
     */
    private fun onUpgradeFinished(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            finish()
        }
    }


    private fun reset() {
        // The wait dialog stays up across the suspending viewModel.reset call, and the toast
        // reports its Boolean result.
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val result = viewModel.reset()
            WaitDialogHelper.dismiss()
            ToastUtils.showShort(if (result) R.string.reset_success else R.string.reset_failure)
        }
    }


    private fun resetRadar() {
        // With no known firmware type the tap does nothing. Otherwise that type is passed to
        // viewModel.resetRadar, and the screen finishes only on success.
        if (millimeterWaveRadarSensor?.radarFirmwareType != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                WaitDialogHelper.show()
                val result = viewModel.resetRadar(millimeterWaveRadarSensor!!.radarFirmwareType)
                WaitDialogHelper.dismiss()
                ToastUtils.showShort(if (result) R.string.reset_success else R.string.reset_failure)
                if (result) {
                    finish()
                }
            }
        }
    }


    /**
     * State changes only act on Disconnect. Other states are just logged, and null falls into the
     * empty else branch.
     */
    private fun onConnectionStateChanged(state: MSensorConnectionState?) {
        when (state) {
            MSensorConnectionState.Connecting -> {
                Log.e("connectionListener", "ConnectionState.Connecting");
            }

            MSensorConnectionState.Connected -> {
                Log.e("connectionListener", "ConnectionState.Connected");
            }

            MSensorConnectionState.ConnectComplete -> {
                Log.e("connectionListener", "ConnectionState.Connect_Complete");

            }

            MSensorConnectionState.Disconnect -> {
                Log.e("connectionListener", "ConnectionState.Disconnect");
                // The result is set before finish so that the calling screen receives RESULT_OK
                // for a disconnect.
                setResult(Activity.RESULT_OK)
                finish()
            }

            else -> {
            }
        }
    }
}
