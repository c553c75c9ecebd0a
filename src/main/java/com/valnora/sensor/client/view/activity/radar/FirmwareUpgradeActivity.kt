/*
 * Reads a firmware image out of a zip archive on a disk I/O executor and passes it to the radar
 * connection view model to upgrade the sensor, showing progress and result dialogs. Setup in
 * onViewsReady runs in a fixed order: toolbar, views, progress listener, then intent handling,
 * which already starts the file read, and finally connection observation. The file path from the
 * intent is kept so the failure dialog can retry with the same file. Confirming the success dialog
 * ends the screen with RESULT_OK, and so does a Disconnect state from the view model's connection
 * LiveData.
 */
package com.valnora.sensor.client.view.activity.radar

import android.util.Log
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.blankj.utilcode.util.ToastUtils
import com.kongzue.dialogx.dialogs.WaitDialog
import com.melrelix.radar.enums.MSensorConnectionState
import com.melrelix.radar.utils.LogUtil
import com.melrelix.radar.utils.RadarSensorExecutors
import com.melrelix.radar.utils.ZipUtil
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.RadarConnectViewModel
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FirmwareUpgradeActivity : BaseSensorActivity() {

    private lateinit var roundCornerProgressBar: RoundCornerProgressBar
    private lateinit var transferProgressTv: TextView
    /**
     * Set only in handleIntent when a path is present. The retry action reads it, and it can only
     * be reached after an upgrade started from that path.
     */
    private lateinit var upgradeFilePath: String

    private val viewModel: RadarConnectViewModel by viewModels()
    /**
     * Defaults to true and becomes the fwSide argument: 0 when true, 1 otherwise.
     */
    private var isBinaryFileType = true
    /**
     * Kept in a field so that the same Observer instance can be removed again in onDestroy.
     */
    private val connectionStateObserver = Observer<MSensorConnectionState>(::onConnectionStateChanged)

    override fun onViewsReady() {
        super.onViewsReady()
        initToolbar()
        bindViews()
        setupProgressBar()
        // The file read starts here on a background thread, before observeViewModel registers the
        // connection listeners.
        handleIntent()
        observeViewModel()
    }

    override fun getLayoutResId(): Int = R.layout.activity_radar_firmware_upgrade

    override fun onDestroy() {
        super.onDestroy()
        unregisterConnectionObserver()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        findViewById<TextView>(R.id.tv_title).apply {
            text = getString(R.string.firmware_upgrade)
        }
        setupToolbar(toolbar)
    }

    private fun bindViews() {
        roundCornerProgressBar = findViewById(R.id.progressBarSimpleCustom)
        transferProgressTv = findViewById(R.id.transfer_progress_tv)
    }

    private fun setupProgressBar() {
        roundCornerProgressBar.setOnProgressChangedListener { _, progress, _, _ ->
            LogUtil.e("setOnProgressChangedListener progress=$progress")
            transferProgressTv.text = "$progress%"
        }
        roundCornerProgressBar.progress = 0f
    }

    private fun handleIntent() {
        intent?.let { intent ->
            val macAddress = intent.getStringExtra("mac_key")
            val filePath = intent.getStringExtra("file_path_key")
            // A missing extra counts as the binary type.
            isBinaryFileType = intent.getBooleanExtra("file_type_key", true)

            viewModel.macAddress = macAddress
            // Without a path nothing is read and no upgrade starts.
            filePath?.let {
                upgradeFilePath = it
                readFirmwareFileAsync(it)
            }
        }
    }

    private fun observeViewModel() {
        // Hooks the view model's own listener into the BLE manager, then observes the
        // connectionState LiveData that drives onConnectionStateChanged.
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionStateObserver)
    }

    private fun unregisterConnectionObserver() {
        viewModel.connectionState.removeObserver(connectionStateObserver)
    }

    private fun showFirmwareUpgradeFailDialog() {
        DialogUtil.showCommonDialog(
            context = this,
            title = getString(R.string.alarm),
            content = getString(R.string.firmware_upgrade_fail),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                readFirmwareFileAsync(upgradeFilePath)
            },
            negativeAction = { dialog ->
                dialog.dismiss()
            }
        )
    }

    private fun showFirmwareUpgradeSuccessfulDialog() {
        DialogUtil.showCommonDialog(
            context = this,
            title = getString(R.string.alarm),
            content = getString(R.string.firmware_upgrade_success),
            positiveAction = { _, dialog ->
                dialog.dismiss()
                finishWithResultOk()
            },
            negativeAction = { dialog ->
                dialog.dismiss()
            }
        )
    }

    private fun chooseFileError(@StringRes resId: Int) {
        // Errors are raised on the disk I/O thread, so the toast is posted to the main thread. If
        // the activity is already destroyed, lifecycleScope is cancelled and the toast is dropped.
        lifecycleScope.launch(Dispatchers.Main) {
            ToastUtils.showShort(resId)
        }
    }

    private fun onConnectionStateChanged(state: MSensorConnectionState?) {
        val prefix = "connectionListener"
        when (state) {
            // Ends the screen with the same OK result that the success dialog uses.
            MSensorConnectionState.Disconnect -> {
                Log.e(prefix, "ConnectionState.Disconnect")
                finishWithResultOk()
            }
            MSensorConnectionState.Connecting -> Log.e(prefix, "ConnectionState.Connecting")
            MSensorConnectionState.Connected -> Log.e(prefix, "ConnectionState.Connected")
            MSensorConnectionState.ConnectComplete -> Log.e(prefix, "ConnectionState.Connect_Complete")
            else -> { /* No action required for other states */ }
        }
    }

    private fun readFirmwareFileAsync(zipFilePath: String) {
        // Both reading the archive and starting the upgrade call run off the main thread.
        RadarSensorExecutors.getInstance().diskIO.execute { readFirmwareZip(zipFilePath) }
    }

    private fun readFirmwareZip(zipFilePath: String) {
        try {
            val upgradeFirmwareIs = ZipUtil.readZipFile(zipFilePath, ".bin")
            val upgradeFirmwareBis = BufferedInputStream(upgradeFirmwareIs)
            // Chunks of up to 4 KiB are collected into a list. Only the first size bytes of each
            // read are kept, because the last chunk can be partial; a 10,000-byte entry arrives as
            // 4096, 4096 and 1808 bytes. The list is then copied into a plain array.
            val allData = ArrayList<Byte>()
            val buf = ByteArray(4 * 1024)
            var size: Int
            while (upgradeFirmwareBis.read(buf).also { size = it } != -1) {
                for (b in 0 until size) {
                    allData.add(buf[b])
                }
            }
            LogUtil.e("SensorSend", " file size: ${allData.size}")
            val bytes = ByteArray(allData.size)
            for (i in bytes.indices) {
                bytes[i] = allData[i]
            }
            upgradeFirmwareBis.close()
            // Called on the disk I/O thread with noDisturb always false.
            firmwareUpgrade(bytes, false, if (isBinaryFileType) 0 else 1)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            chooseFileError(R.string.file_select_error)
        } catch (e: IOException) {
            e.printStackTrace()
            chooseFileError(R.string.file_select_error)
        }
    }

    private fun firmwareUpgrade(firmware: ByteArray, noDisturb: Boolean, fwSide: Int) {
        viewModel.upgradeFirmware(
            noDisturb,
            fwSide,
            firmware,
            progressCallBack = { progress ->
                WaitDialog.show(getString(R.string.upgrading), (progress / 100f))
                roundCornerProgressBar.setProgress(progress.toFloat())
            },
            successCallBack = {
                WaitDialog.dismiss()
                ToastUtils.showLong(getString(R.string.firmware_upgrade_success))
                showFirmwareUpgradeSuccessfulDialog()
            },
            failCallBack = {
                WaitDialog.dismiss()
                ToastUtils.showLong(getString(R.string.firmware_upgrade_failure))
                showFirmwareUpgradeFailDialog()
            }
        )
    }

    private fun finishWithResultOk() {
        // The result is set before finish so that it is delivered to the caller.
        setResult(RESULT_OK)
        finish()
    }
}
