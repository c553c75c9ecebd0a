/*
 * Runs a timed scan for asset tags and publishes the tags that pass a MAC-substring filter and a
 * minimum-RSSI filter. Each scan callback stores a copy of the device list and filters it at once.
 * Changing either filter re-runs the filter over that stored copy on a background dispatcher.
 * Results go to deviceResult, while scanningState and scanningFlag mark a running scan until
 * stopScanning or the timeout resets them.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.scan.impl.ScanFacade
import app.sensor.assettag.AssetTagSensor
import com.kunminx.architecture.domain.message.MutableResult
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.control.RadarInitializer
import com.valnora.sensor.client.control.ScanRepository
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AssetTagScanViewModel : ViewModel() {

    private val scanner = ScanFacade.getInstance()

    @Volatile
    private var devices: ArrayList<AssetTagSensor> = ArrayList()

    @Volatile
    var macFilter: String = ""
        set(value) {
            field = value
            refilterDevices()
        }
    @Volatile
    var rssiThreshold: Int = -100
        set(value) {
            field = value
            refilterDevices()
        }
    private var filterJob: Job? = null
    /**
     * Cancelling only prevents a pass that has not started yet. filterDevices has no suspension
     * points, so a pass that is already running finishes and posts its result.
     */
    private fun refilterDevices() {
        filterJob?.cancel()
        filterJob = viewModelScope.launch(Dispatchers.Default) {
            filterDevices(devices)
        }
    }

    /**
     * Example: the filter "AA:BB" becomes "aabb" and the device "11:AA:BB:CC" becomes "11aabbcc",
     * which contains it, so a device at rssi -70 passes with the default threshold of -100. An
     * empty input list posts an empty list.
     */
    private fun filterDevices(list: ArrayList<AssetTagSensor>) {
        val filtered = ArrayList<AssetTagSensor>()
        list.forEach { device ->

            val ok = if (macFilter.isNotEmpty()) {
                // 1. 清理输入的 MAC 过滤条件
                val cleanInputMac = macFilter.replace(":", "").lowercase(Locale.getDefault())
                // 2. 清理设备自己的 MAC 地址
                val cleanDeviceMac = device.macAddress.replace(":", "").lowercase(Locale.getDefault())
                // 3. 只有当 RSSI 信号强度大于等于 阈值 时，才通过
                cleanDeviceMac.contains(cleanInputMac) && device.rssi >= rssiThreshold
            } else {
                // 情况 B: 用户没有输入 MAC 地址 (只按信号强度筛选)
                // 3. 只有当 RSSI 信号强度大于等于 阈值 时，才通过
                device.rssi >= rssiThreshold
            }

            if (ok) {
                filtered.add(device)
            }
        }
        // postValue is used because this can run off the main thread, as it does when
        // refilterDevices launches it on Dispatchers.Default.
        deviceResult.postValue(filtered)
    }


    private val scanManager = ScanRepository()

    val scanningState: MutableResult<Boolean> = MutableResult.Builder<Boolean>()
        .setAllowNullValue(false)
        .create()

    val scanningFlag = AtomicBoolean()

    val deviceResult: MutableResult<List<AssetTagSensor>> =
        MutableResult.Builder<List<AssetTagSensor>>()
            .setAllowNullValue(false)
            .create()
    /**
     * 43,200,000 ms is 12 hours, after which the scan job stops the scan by itself.
     */
    private val scanDurationMillis: Long = 43_200_000L

    init {
        RadarInitializer()
    }

    private var scanJob: Job? = null

    private fun resetScanState() {
        scanManager.stopScan()
        scanningFlag.set(false)
        scanningState.postValue(false)
    }

    fun isScanning() = scanner.isScanning()
    fun setScanPassword(password: String) {
        scanner.setSecretKey(password)
    }

    fun startScanning() {
        LogUtil.e("tetetetete", "startScanJob")
        // Cancelling the previous job keeps only one timeout alive, so an older job cannot reset
        // the state of a newer scan.
        scanJob?.cancel()
        scanJob = viewModelScope.launch(Dispatchers.Main) {
            scanningFlag.set(true)
            scanningState.value = true
            LogUtil.e("tetetetete", "startScan")
            scanManager.startScan { devices ->
                val snapshot = ArrayList<AssetTagSensor>(devices)
                this@AssetTagScanViewModel.devices = snapshot
                filterDevices(snapshot)
            }
            // If stopScanning cancels the job during this delay, the reset below is skipped here
            // and stopScanning runs it instead.
            delay(scanDurationMillis)
            LogUtil.e("tetetetete", "stopScan")
            resetScanState()
        }
    }

    fun stopScanning() {
        // When no scan was started through startScanning, the flag is false and this call does
        // nothing.
        if (scanningFlag.get()) {
            scanJob?.cancel()
            resetScanState()
        }
    }
}
