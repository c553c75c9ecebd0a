/*
 * Shows and edits the settings of one industrial temperature/humidity sensor over Bluetooth, using
 * the MAC address and firmware version handed in through the launching intent. Once the views are
 * ready it reads the advertising parameters and then the temperature unit from
 * IndustryConnectViewModel, and fills the name and unit rows. Rows for rename, unit,
 * configuration, history, firmware upgrade, reset and power-off each run a view-model call under a
 * wait dialog or open a child screen. Child screens share one launcher: a RESULT_OK closes this
 * screen and any other result triggers a fresh read. A Disconnect state closes the screen with
 * RESULT_OK, but only while the activity is started.
 */
package com.valnora.sensor.client.view.activity.industry_new_version

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.callback.ClickThrottleListener
import com.permissionx.guolindev.PermissionX
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.model2.SelectableItem
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.util.EditTextUtil
import com.valnora.sensor.client.util.FileUtil
import com.valnora.sensor.client.view.adapter.TemperatureUnitListAdapter
import com.valnora.sensor.client.vm.IndustryConnectViewModel
import com.valnora.sensor.client.widget.WaitDialogHelper
import com.rennotia.industry.bean.IndustryHtParametersConfiguration
import com.rennotia.industry.enums.MSensorConnectionState
import com.melrelix.radar.utils.LogUtil
import com.melrelix.radar.utils.ZipUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IndustryHtSensorDetailActivity : BaseSensorActivity() {
    /**
     * Tag used by LogUtil calls in file handling, so those entries can be filtered apart from
     * other logging.
     */
    private val logTag: String = "IndustryHtSensorDetailActivity"
    private val viewModel by viewModels<IndustryConnectViewModel>()

    private lateinit var sensorMacTv: TextView
    private lateinit var sensorNameLayout: ConstraintLayout
    private lateinit var sensorNameTv: TextView
    private lateinit var sensorTemperatureUnitLayout: ConstraintLayout
    private lateinit var sensorTemperatureUnitTv: TextView
    private lateinit var sensorConfigurationLayout: ConstraintLayout
    private lateinit var broadcastParameterConfigurationLayout: ConstraintLayout
    private lateinit var historyDataLayout: ConstraintLayout
    private lateinit var firmwareUpgradeLayout: ConstraintLayout
    private lateinit var firmwareVersionTv: TextView
    private lateinit var resetLayout: AppCompatTextView
    private lateinit var powerOffLayout: AppCompatTextView
    /**
     * Cached unit code as the device reports it: 1 means Fahrenheit and anything else is shown as
     * Celsius. It is forwarded to the history screen and used to preselect a row in the unit
     * dialog.
     */
    private var temperatureUnit: Int = 0
    /**
     * Last advertising configuration read from the device, or null until a read succeeds. Renaming
     * needs it so the interval and transmit power can be sent back unchanged.
     */
    private var parametersConfiguration: IndustryHtParametersConfiguration? = null
    /**
     * Stays empty when the intent has no version extra, so the label then reads just "V".
     */
    private var firmwareVersion: String = ""

    /**
     * 监听连接状态
     */
    private val connectionStateObserver = Observer<MSensorConnectionState> {
        // Only Disconnect acts; the other states are just logged.
        when (it) {
            MSensorConnectionState.Connecting -> {
                Log.e("connectionListener", "ConnectionState.Connecting")
            }

            MSensorConnectionState.Connected -> {
                Log.e("connectionListener", "ConnectionState.Connected")
            }

            MSensorConnectionState.ConnectComplete -> {
                Log.e("connectionListener", "ConnectionState.Connect_Complete")
            }

            MSensorConnectionState.Disconnect -> {
                Log.e("connectionListener", "ConnectionState.Disconnect")
                //finish with a result if disconnected
                setResult(RESULT_OK)
                finish()
            }

            else -> {}
        }
    }

    /**
     * Comes back from the system all-files-access settings page and re-runs the check, whatever
     * the result code, so the grant state is read fresh.
     */
    private val manageFilesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            checkStoragePermission()
        }

    /**
     * Takes the document chosen in openFilePicker. A cancelled pick or a result without a URI does
     * nothing.
     */
    private val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val fileUri: Uri? = result.data?.data
                LogUtils.d("fileUri", "fileUri=$fileUri")
                if (fileUri != null) {
                    handleSelectedFile(fileUri)
                }
            }
        }

    /**
     * Shared by every child screen started here, including firmware upgrade. RESULT_OK finishes
     * this screen too; any other result re-reads the parameters and unit, which picks up changes
     * made in the child.
     */
    private val configurationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            finish()
        } else {
            queryAdvertisingParameters()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_industrial_ht_sensor_detail

    /**
     * Order matters: the MAC has to be in the view model before bindViews shows it and before any
     * query runs, and the views must be bound before the query writes to them.
     */
    override fun onViewsReady() {
        super.onViewsReady()
        getIntentData()
        initTopbar()
        bindViews()
        addListener()

        queryAdvertisingParameters()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the view model to connect to the stored MAC as the screen is destroyed. The !!
        // throws if the intent never supplied a MAC.
        viewModel.connect(viewModel.mac!!)
    }

    override fun onStart() {
        super.onStart()
        //set bluetooth connection status interface,listener connect status
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionStateObserver)
    }

    override fun onStop() {
        super.onStop()
        viewModel.connectionState.removeObserver(connectionStateObserver)
    }

    private fun getIntentData() {
        intent?.let {
            val mac = it.getStringExtra("mac_key")
            // Version comes from the "firmware_key_key" extra; only a non-null value replaces the
            // empty default.
            val version = it.getStringExtra("firmware_key_key")
            version?.let { ve ->
                this.firmwareVersion = ve
            }
            viewModel.mac = mac
        }
    }

    private fun initTopbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = this.getString(R.string.device_title_industry_ht)
        setupToolbar(toolbar)
    }

    private fun bindViews() {
        sensorMacTv = findViewById(R.id.sensor_mac_tv)
        sensorNameLayout = findViewById(R.id.sensor_name_layout)
        sensorNameTv = findViewById(R.id.sensor_name_tv)
        sensorTemperatureUnitLayout = findViewById(R.id.sensor_temperature_unit_layout)
        sensorTemperatureUnitTv = findViewById(R.id.sensor_temperature_unit_tv)
        sensorConfigurationLayout = findViewById(R.id.sensor_configuration_layout)
        broadcastParameterConfigurationLayout =
            findViewById(R.id.broadcast_parameter_configuration_layout)
        historyDataLayout = findViewById(R.id.historical_data_layout)
        firmwareUpgradeLayout = findViewById(R.id.firmware_upgrade_layout)
        firmwareVersionTv = findViewById(R.id.tv_firmware_version)
        resetLayout = findViewById(R.id.tv_reset_device)
        powerOffLayout = findViewById(R.id.tv_power_off)

        // Shows the raw MAC string from the intent as it was received.
        sensorMacTv.text = viewModel.mac
        firmwareVersionTv.text = "V${firmwareVersion}"
    }

    private fun addListener() {
        sensorNameLayout.setOnClickListener(ClickThrottleListener {
            showSetNameDialog()
        })
        sensorTemperatureUnitLayout.setOnClickListener(ClickThrottleListener {

            showTemperatureUnitDialog()
        })
        // The configuration, advertising and history screens all receive the MAC and report back
        // through configurationLauncher; the history screen also gets the cached unit code.
        sensorConfigurationLayout.setOnClickListener(ClickThrottleListener {
            val intent = Intent(
                this,
                IndustrySensorConfigurationActivity::class.java
            )
            intent.putExtra("mac_key", viewModel.mac!!)
            configurationLauncher.launch(intent)
        })
        broadcastParameterConfigurationLayout.setOnClickListener(ClickThrottleListener {
            val intent = Intent(
                this,
                AdvertisingParametersConfigurationActivity::class.java
            )
            intent.putExtra("mac_key", viewModel.mac!!)
            configurationLauncher.launch(intent)
        })
        historyDataLayout.setOnClickListener(ClickThrottleListener {
            val intent = Intent(
                this,
                TemperatureHumidityHistoryDataActivity::class.java
            )
            intent.putExtra("mac_key", viewModel.mac!!)
            intent.putExtra("temperature_key", temperatureUnit)
            configurationLauncher.launch(intent)
        })
        firmwareUpgradeLayout.setOnClickListener(ClickThrottleListener {
            showFirmwareUpgradeDialog()
        })
        resetLayout.setOnClickListener(ClickThrottleListener {
            showResetTipDialog()
        })
        powerOffLayout.setOnClickListener(ClickThrottleListener {
            showPowerOffTipDialog()
        })
    }

    /**
     * Confirmation opens the storage-permission request, which leads to the file picker.
     */
    private fun showFirmwareUpgradeDialog() {
        DialogUtil.showCommonDialog(
            this, this.getString(R.string.alarm),
            this.getString(R.string.need_ota),
            positiveAction = { v, dialog ->
                dialog.dismiss()
                requestStoragePermission()
            },
            negativeAction = { dialog ->
                dialog.dismiss()
            }
        )
    }

    private fun showResetTipDialog() {
        DialogUtil.showCommonDialog(
            this, this.getString(R.string.alarm),
            this.getString(R.string.confirm_reset),
            positiveAction = { v, dialog ->
                dialog.dismiss()
                reset()
            },
            negativeAction = { dialog ->
                dialog.dismiss()
            }
        )
    }

    private fun showPowerOffTipDialog() {
        DialogUtil.showCommonDialog(
            this, this.getString(R.string.alarm),
            this.getString(R.string.confirm_power_off),
            positiveAction = { v, dialog ->
                dialog.dismiss()
                powerOff()
            },
            negativeAction = { dialog ->
                dialog.dismiss()
            }
        )
    }

    /**
     * After the shutdown call, success or failure is shown as a toast, connect is called with the
     * MAC, and the screen finishes in every case.
     */
    private fun powerOff() {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val result = viewModel.shutdown()
            WaitDialogHelper.dismiss()
            if (result) {
                ToastUtils.showShort(R.string.power_off_success)
            } else {
                ToastUtils.showShort(R.string.power_off_failure)
            }
            viewModel.connect(viewModel.mac!!)
            finish()
        }
    }

    /**
     * Unlike powerOff, the screen stays open after a reset whatever the result.
     */
    private fun reset() {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val result = viewModel.reset()
            WaitDialogHelper.dismiss()
            if (result) {
                ToastUtils.showShort(R.string.reset_success)
            } else {
                ToastUtils.showShort(R.string.reset_failure)
            }
        }
    }

    private fun requestStoragePermission() {
        // 根据系统版本选择需要的权限
        val permissionsToRequest = if (Build.VERSION.SDK_INT >= 33) { // TIRAMISU
            listOf(
                android.Manifest.permission.READ_MEDIA_AUDIO,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO
            )
        } else {
            listOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }

        PermissionX.init(this)
            .permissions(permissionsToRequest)
            .request { allGranted: Boolean, _, deniedList: MutableList<String>? ->
                if (allGranted) {
                    // 权限获取成功，执行你的操作
                    openFilePicker()
                } else {
                    // Any refusal lists the denied permission names in a long toast and the picker
                    // is not opened.
                    Toast.makeText(
                        this, "These permissions are denied: $deniedList",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
    }


    /**
     * On Android 11 and above, access is decided by all-files access rather than runtime
     * permissions. Without it the user is sent to the settings page, and manageFilesLauncher calls
     * back into this method.
     */
    private fun checkStoragePermission() {
        Log.i("ABCD", "当前手机版本：API ${Build.VERSION.SDK_INT}")

        // 如果是Android 11 (API 30) 及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 检查应用是否拥有MANAGE_EXTERNAL_STORAGE权限
            if (Environment.isExternalStorageManager()) {
                Log.i("ABCD", "此手机是Android 11或更高的版本，且已获得访问所有文件权限")
                openFilePicker()
            } else {
                Log.i("ABCD", "此手机是Android 11或更高的版本，且没有访问所有文件权限")
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                manageFilesLauncher.launch(intent)
            }
        } else {
            Log.i("ABCD", "此手机是版本低于Android 11，开始申请存储权限")
            // 对于Android 11以下的版本，使用传统的权限请求方式
            requestStoragePermission()
        }
    }

    private fun openFilePicker() {
        // The wildcard type lets any document be picked; handleSelectedFile then checks it as a
        // zip.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            type = "*/*" // 允许选择所有类型的文件
        }
        filePickerLauncher.launch(intent)
    }

    @SuppressLint("Range")
    private fun handleSelectedFile(fileUri: Uri) {
        LogUtil.e(logTag, "fileUri=$fileUri")
        var fileName = ""
        // The display name is only logged; the upgrade uses the absolute path from FileUtil, not
        // this name.
        val cursor = contentResolver.query(fileUri, null, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                fileName = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
        LogUtil.e(logTag, "fileName=$fileName")

        val zipFilePath = FileUtil.getFileAbsolutePath(this, fileUri)

        LogUtil.e(logTag, "zipFilePath=$zipFilePath")

        // Only a file that passes ZipUtil.verifyZip reaches the upgrade screen; any other file
        // just shows a toast.
        val verifyResult = ZipUtil.verifyZip(zipFilePath)

        LogUtil.e(logTag, "verifyResult=$verifyResult")
        if (verifyResult) {
            openFirmwareUpgrade(zipFilePath)
        } else {
            showChooseFileError(R.string.file_select_error)
        }
    }

    /**
     * The unit query starts only after the parameter query returns, so the two device reads run
     * one after the other. A null result keeps both the cached configuration and the shown name
     * unchanged.
     */
    private fun queryAdvertisingParameters() {
        lifecycleScope.launch(Dispatchers.Main) {
            val parametersConfiguration =
                viewModel.queryIndustryHTFrameAdvertisingParametersConfiguration()
            LogUtil.i("industryHTFrameAdvertisingParametersConfiguration=$parametersConfiguration")
            if (parametersConfiguration != null) {
                this@IndustryHtSensorDetailActivity.parametersConfiguration =
                    parametersConfiguration
                sensorNameTv.text = parametersConfiguration.advertisingContent
            }

            queryTemperatureUnit()
        }
    }

    private fun queryTemperatureUnit() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Example: a reply of 1 stores 1 and shows "°F"; 0 or any other value shows "°C".
            val temperatureUnit = viewModel.queryTemperatureUnit()
            this@IndustryHtSensorDetailActivity.temperatureUnit = temperatureUnit
            sensorTemperatureUnitTv.text = if (temperatureUnit == 1) "°F" else "°C"
        }
    }

    private fun setDeviceName(newName: String) {
        // Returns without a message when no configuration has been read yet, so renaming does
        // nothing until the first query succeeds.
        val parametersConfiguration = this.parametersConfiguration ?: return
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            // The name is sent in the same write as the cached interval and transmit power, so
            // those two settings are sent back as last read.
            val result = viewModel.setIndustryHTFrameAdvertisingParametersConfiguration(
                parametersConfiguration.advertisingInterval,
                parametersConfiguration.txPower,
                newName
            )
            WaitDialogHelper.dismiss()
            ToastUtils.showShort(
                if (result) R.string.set_device_name_success_message else R.string.set_device_name_fail_message
            )
            if (result) {
                // The label changes only on success; the cached configuration object keeps its old
                // advertising content.
                sensorNameTv.text = newName
            }
        }
    }

    private fun openFirmwareUpgrade(path: String) {
        val intent = Intent(
            this,
            FirmwareUpgradeActivity::class.java
        )
        intent.putExtra("mac_key", viewModel.mac)
        // The MAC and the verified zip path go to the upgrade screen; a RESULT_OK from it also
        // closes this screen through configurationLauncher.
        intent.putExtra("file_path_key", path)
        configurationLauncher.launch(intent)
    }


    private fun setTemperatureUnit(isCelsius: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            WaitDialogHelper.show()
            val result = viewModel.setTemperatureUnit(isCelsius)
            WaitDialogHelper.dismiss()
            if (result) {
                // Maps back to the device code: true stores 0 (°C) and false stores 1 (°F),
                // matching queryTemperatureUnit. On failure the cache and label stay unchanged.
                temperatureUnit = if (isCelsius) 0 else 1
                sensorTemperatureUnitTv.text = if (temperatureUnit == 1) "°F" else "°C"
            } else {
                showSetTemperatureUnitResultDialog(getString(R.string.modify_temp_unit_message_failed))
            }
        }
    }

    private fun showChooseFileError(@StringRes messageIdRes: Int) {
        // Launched on the main dispatcher so the toast is shown on the UI thread.
        lifecycleScope.launch(Dispatchers.Main) {
            ToastUtils.showShort(messageIdRes)
        }
    }

    /**
     * show a dialog to edit the sensor name
     */
    private fun showSetNameDialog() {
        // The dialog starts with the current label trimmed; the third argument, 8, is passed
        // through to DialogUtil as is.
        val dialogFragment = DialogUtil.createInputSensorNameDialog(
            this@IndustryHtSensorDetailActivity,
            sensorNameTv.text.toString().trim(),
            8
        ) {
            // Null or empty input is ignored, so the device is never given a blank name.
            if (!it.isNullOrEmpty()) {
                setDeviceName(it)
            }
        }
        val filterList = EditTextUtil.nameFilterList()
        dialogFragment.setInputFilters(filterList)
        dialogFragment.show(
            this.supportFragmentManager,
            "sensorName"
        )
    }

    private fun showTemperatureUnitDialog() {
        // Builds one row per string in the array, with the index as the item type. A row is
        // preselected when its text matches the current unit label; for example, with
        // temperatureUnit 1 the row named "°F" is checked.
        val list = resources.getStringArray(R.array.temperature_unit_list)
        CustomDialog.build()
            .setCustomView(
                TemperatureUnitDialog(
                    list.mapIndexed { index, name ->
                        SelectableItem(
                            index,
                            name,
                            name == if (temperatureUnit == 1) "°F" else "°C",
                        )
                    }.toList(),
                    this@IndustryHtSensorDetailActivity
                )
            )
            .setAlign(CustomDialog.ALIGN.CENTER)
            .setCancelable(true)
            .setMaskColor(Color.parseColor("#4D000000"))
            .show()
    }

    private fun showSetTemperatureUnitResultDialog(message: String) {
        DialogUtil.showCommonSingleButtonDialog(this,
            this.getString(R.string.alarm),
            message,
            buttonAction = { v, dialog -> dialog.dismiss() }
        )
    }

    /**
     * Binds the unit list into the custom dialog view and passes the picked unit back to the
     * owning activity.
     */
    class TemperatureUnitDialog(
        val unitList: List<SelectableItem>,
        val activity: IndustryHtSensorDetailActivity
    ) :
        OnBindView<CustomDialog>(R.layout.dialog_temperature) {

        override fun onBind(dialog: CustomDialog, v: View) {
            val recyclerView = v.findViewById<RecyclerView>(R.id.unit_recyclerview)
            // The list is cast to MutableList for the adapter; the list built in
            // showTemperatureUnitDialog is the one passed here.
            val adapter = TemperatureUnitListAdapter(unitList as MutableList<SelectableItem>)
            if (recyclerView != null) {
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.addItemDecoration(
                    DividerItemDecoration(
                        recyclerView.context,
                        DividerItemDecoration.VERTICAL
                    )
                )
                recyclerView.adapter = adapter
            }

            adapter.setOnItemClickListener { _, _, position ->
                unitList.forEach { it.selected = it.type == position }
                val item = unitList[position]
                dialog.dismiss()
                // The choice is sent as a Celsius flag from the row text: tapping "°C" sends true
                // and any other row sends false, which setTemperatureUnit stores as 1.
                activity.setTemperatureUnit(item.name == "°C")
            }
        }
    }
}
