/*
 * Drives a firmware upgrade screen. Once the views are ready, it takes a MAC and a zip path from
 * the intent, reads the firmware bytes on the disk IO executor and hands them to
 * IndustryConnectViewModel.upgradeFirmware. The view model's callbacks drive a WaitDialog and the
 * round progress bar, whose change listener mirrors the value into a percentage label, and end in
 * a success or failure dialog. Failure can retry from the same file, and success closes with
 * RESULT_OK. The activity also observes the view model's connection state and finishes on
 * Disconnect.
 */
package com.valnora.sensor.client.view.activity.industry_new_version

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.blankj.utilcode.util.ToastUtils
import com.kongzue.dialogx.dialogs.WaitDialog
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.BaseSensorActivity
import com.valnora.sensor.client.util.DialogUtil
import com.valnora.sensor.client.vm.IndustryConnectViewModel
import com.rennotia.industry.enums.MSensorConnectionState
import com.rennotia.industry.utils.IndustrySensorExecutors
import com.melrelix.radar.utils.LogUtil
import com.melrelix.radar.utils.ZipUtil
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FirmwareUpgradeActivity : BaseSensorActivity() {

    /**
     * Held in a field so the instance given to observe can later be passed to removeObserver.
     */
    private val connectionObserver = Observer<MSensorConnectionState?> {
        onConnectionStateChanged(it)
    }

    private lateinit var roundCornerProgressBar: RoundCornerProgressBar
    private lateinit var transferProgressTv: TextView

    private val viewModel: IndustryConnectViewModel by viewModels()
    /**
     * Set only when the file path extra exists; the failure dialog's retry reads it again, and
     * that dialog appears only after this same path was read successfully.
     */
    private lateinit var upgradeFilePath: String

    override fun getLayoutResId(): Int =
        R.layout.activity_industry_firmware_upgrade

    /**
     * Order matters: bindViews must run before setupProgressBar uses the lateinit views, and
     * readIntentExtras sets viewModel.mac before starting the background read.
     */
    override fun onViewsReady() {
        super.onViewsReady()

        initToolbar()
        bindViews()
        setupProgressBar()
        readIntentExtras()
        observeConnection()
    }

    private fun initToolbar() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val tvTitle:TextView = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.firmware_upgrade)

        setupToolbar(toolbar)

    }

    private fun bindViews() {
        roundCornerProgressBar = findViewById(R.id.progressBarSimpleCustom)
        transferProgressTv = findViewById(R.id.transfer_progress_tv)
    }

    private fun setupProgressBar() {
        roundCornerProgressBar.setOnProgressChangedListener(::onProgressChanged)
        roundCornerProgressBar.progress = 0f
    }

    private fun onProgressChanged(
        viewId: Int,
        progress: Float,
        fromUser: Boolean,
        setByBuilder: Boolean
    ) {
        LogUtil.e("setOnProgressChangedListener progress=$progress")
        // Float.toString keeps the decimal, so a progress of 40 shows as "40.0%".
        transferProgressTv.text = progress.toString() + "%"
    }

    private fun readIntentExtras() {
        // Without an intent or a file path extra nothing is read and no upgrade starts; the MAC is
        // stored even when null.
        val intent = intent ?: return
        val mac = intent.getStringExtra("mac_key")
        val filePath = intent.getStringExtra("file_path_key")
        viewModel.mac = mac
        if (filePath != null) {
            upgradeFilePath = filePath
            readFirmwareFile(filePath)
        }
    }

    private fun observeConnection() {
        viewModel.bleManager.setOnConnStateListener(viewModel.connectionListener)
        viewModel.connectionState.observe(this, connectionObserver)
    }

    /**
     * 读取固件文件
     *
     */
    private fun readFirmwareFile(filePath: String) {
        // The read, and the following call into upgradeFirmware, run on the shared disk IO
        // executor rather than the caller's thread.
        IndustrySensorExecutors
            .getInstance()
            .diskIO
            .execute { readFirmwareBytes(filePath) }
    }

    private fun readFirmwareBytes(zipFilePath: String) {
        try {
            val fis = ZipUtil.readZipFile(zipFilePath, ".bin")
            val bis = BufferedInputStream(fis)
            // The total size is unknown until the stream ends, so bytes go into a growable list
            // first and are then copied into a ByteArray of exactly that size.
            val bytes = mutableListOf<Byte>()
            val buffer = ByteArray(1024 * 4)
            var readCount = 0
            // read returns how many bytes this pass filled, up to 4096, or -1 at the end, so only
            // the first readCount entries are copied.
            while (bis.read(buffer).also { readCount = it } != -1) {
                for (i in 0 until readCount) {
                    bytes.add(buffer[i])
                }
            }
            LogUtil.e("SensorSend", " file size: ${bytes.size}")
            val byteArray = ByteArray(bytes.size)
            for (i in byteArray.indices) {
                byteArray[i] = bytes[i]
            }
            bis.close()
            upgradeFirmware(byteArray)
            // This early return skips the error toast; only a FileNotFoundException or IOException
            // reaches it.
            return
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        showChooseFileError(R.string.file_select_error)
    }

    private fun showChooseFileError(@StringRes errorResId: Int) {
        // Posted to the main dispatcher because readFirmwareBytes calls this from the disk IO
        // thread.
        lifecycleScope.launch(Dispatchers.Main) {
            ToastUtils.showShort(errorResId)
        }
    }

    /**
     * 升级固件
     *
     * @param bytes
     */
    private fun upgradeFirmware(bytes: ByteArray) {
        viewModel.upgradeFirmware(
            fileByte = bytes,
            progressCallBack =
            label@{
                // The value is treated as a percent: 40 shows the dialog at 0.4 and sets the bar
                // to 40, which updates the label through onProgressChanged.
                WaitDialog.show("upgrading", it.toFloat() / 100)
                roundCornerProgressBar.progress = it.toFloat()
            },
            successCallBack = {
                WaitDialog.dismiss()
                ToastUtils.showLong(getString(R.string.firmware_upgrade_success))
                showUpgradeSuccessDialog()
            },
            failCallBack = {
                WaitDialog.dismiss()
                ToastUtils.showLong(getString(R.string.firmware_upgrade_failure))
                showUpgradeFailDialog()
            }
        )
    }

    // 文件传输失败进行提示
    private fun showUpgradeFailDialog() {
        // The positive button retries by rereading upgradeFilePath and starting a new upgrade; the
        // negative button only closes the dialog.
        DialogUtil.showCommonDialog(this,
            getString(R.string.alarm), getString(R.string.firmware_upgrade_fail),
            positiveAction = { _, dialog -> dialog.dismiss()
                readFirmwareFile(upgradeFilePath)
            },
            negativeAction = { dialog -> dialog.dismiss() })
    }

    // 文件传输成功进行提示
    private fun showUpgradeSuccessDialog() {
        // Only the positive button finishes with RESULT_OK; the negative one leaves the screen
        // open.
        DialogUtil.showCommonDialog(this,
            getString(R.string.alarm), getString(R.string.firmware_upgrade_success),
            positiveAction = { _, dialog -> dialog.dismiss()
                finishWithResult()
            },
            negativeAction = { dialog -> dialog.dismiss() })
    }

    private fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    private fun onConnectionStateChanged(connectionState: MSensorConnectionState?) {
        val tag = "connectionListener"
        when (connectionState) {
            MSensorConnectionState.Connecting -> Log.e(tag,"ConnectionState.Connecting")
            MSensorConnectionState.Connected -> Log.e(tag,"ConnectionState.Connected")
            MSensorConnectionState.ConnectComplete -> Log.e(tag,"ConnectionState.Connect_Complete")
            // A disconnect ends the screen with RESULT_OK, the same result as a successful
            // upgrade; null and other states are ignored.
            MSensorConnectionState.Disconnect ->{Log.e(tag,"ConnectionState.Disconnect")
                finishWithResult()
            }
            else -> {
            }
        }
    }


    private fun unregisterObservers(){
        viewModel.connectionState.removeObserver(connectionObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterObservers()
    }

}
