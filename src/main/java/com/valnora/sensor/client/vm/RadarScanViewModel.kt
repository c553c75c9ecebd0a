/*
 * Runs the scan screen for radar sensors. startScanJob starts the scanner on an IO coroutine for a
 * long fixed window, and each result batch replaces the sensor list and is filtered into
 * filteredSensors. Assigning filterKeyword reruns the filter on a Default coroutine, cancelling
 * any unfinished run first. scanning and scanningState are raised when a scan job begins and
 * lowered in stopScanning, which also runs from onCleared. connectionState is fed only after
 * bindConnectionListener registers connectionListener with the shared BLE manager.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sensor.scan.RadarSensorScanner
import com.kunminx.architecture.domain.message.MutableResult
import com.melrelix.radar.bean.RadarSensor
import com.melrelix.radar.enums.MSensorConnectionState
import com.melrelix.radar.interfaces.OnConnStateListener
import com.melrelix.radar.manager.RadarSensorBleManager
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.control.RadarConnector
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 描述: 雷达传感器扫描页 ViewModel
 */
class RadarScanViewModel : ViewModel() {

    // 连接器，用于连接传感器
    private val sensorConnector = RadarConnector()

    // 连接状态
    var connectionState: MutableResult<MSensorConnectionState> =
        MutableResult.Builder<MSensorConnectionState>().setAllowNullValue(false).create()
    //关联扫描和连接使用的BleManager
    private val bleManager = RadarSensorBleManager.getInstance()

    /**
     * Lazily created once, so the manager always receives the same listener object.
     */
    val connectionListener: OnConnStateListener by lazy {
        // The device MAC is not used, so the latest change from any device replaces the single
        // connectionState value.
        OnConnStateListener { mac, state ->
            connectionState.setValue(state)
        }
    }

    // 扫描超时时间
    private val scanDuration = 43200000L

    // 是否扫描中、
    @Volatile
    var scanning: AtomicBoolean = AtomicBoolean(false)


    /**
     * 扫描是否开始
     */
    var scanningState: MutableResult<Boolean> =
        MutableResult.Builder<Boolean>().setAllowNullValue(false).create()

    /**
     * 扫描到的设备列表
     */
    @Volatile
    private var sensors: ArrayList<RadarSensor> = ArrayList()

    /**
     * 过滤之后的设备列表
     */
    var filteredSensors: MutableResult<List<RadarSensor>> =
        MutableResult.Builder<List<RadarSensor>>().setAllowNullValue(false).create()

    /**
     * 控制扫描协程生命周期
     */
    private var scanJob: Job? = null

    /**
     * A new keyword cancels this job before launching its replacement, so a stale filter run is
     * abandoned.
     */
    private var filterJob: Job? = null

    /** 设备过滤关键字（Volatile 为了多线程安全，setter 中直接触发一次过滤） */
    @Volatile
    var filterKeyword: String = ""
        set(value) {
            field = value
            // Filtering runs on every assignment, including one that repeats the current keyword.
            filterDevices()
        }

    /**
     * 雷达传感器扫描器
     */
    private val scanner = RadarSensorScanner()

    private fun filterSensors(list: ArrayList<RadarSensor>) {
        if (filterKeyword.length > 0) {
            val filteredList = ArrayList<RadarSensor>()
            for (sensor in list) {
                // Case-insensitive match on the name, or on the MAC with its colons removed. For
                // example, keyword "ff01" matches "AA:FF:01:BC", which becomes "aaff01bc".
                if (sensor.name.lowercase(Locale.getDefault()).contains(filterKeyword.lowercase(Locale.getDefault())) ||
                    sensor.macAddress.replace(":", "").lowercase(Locale.getDefault())
                        .contains(filterKeyword.lowercase(Locale.getDefault()))
                ) {
                    filteredList.add(sensor)
                }
            }
            filteredSensors.postValue(filteredList)
        } else {
            // With no keyword a copy of the unfiltered list is posted.
            filteredSensors.postValue(ArrayList(sensors))
        }
    }

    private fun filterDevices() {
        filterJob?.cancel()
        filterJob = viewModelScope.launch(Dispatchers.Default) {
            filterSensors(sensors)
        }
    }


    // 连接传感器
    fun connectSensor(radarSensor: RadarSensor) {
        sensorConnector.connectSensor(radarSensor)
    }

    fun bindConnectionListener(){
        bleManager.setOnConnStateListener(connectionListener)
    }

    fun isScanning(): Boolean {
        // Reads the BLE manager's own flag rather than the scanning field kept in this class.
        return bleManager.isScanning
    }

    fun setSecretKey(password: String) {
        bleManager.setSecretKey(password)
    }

    /**
     * 开始蓝牙扫描
     */
    fun startScanJob() {
        LogUtil.e("tetetetete", "startScanJob")
        // Cancelling first stops an older job's delayed stopScanning from ending the new scan
        // early.
        scanJob?.cancel()
        scanJob = viewModelScope.launch(Dispatchers.IO) {
            scanning.set(true)
            scanningState.postValue(true)
            // 每次扫描结果回调时更新设备列表并重新过滤
            LogUtil.e("tetetetete", "startScan")
            // Each callback stores a fresh copy of the batch, then filters it with the current
            // keyword.
            scanner.startScan { list ->
                sensors = ArrayList(list)
               filterSensors(sensors)
            }
            // 43200000 ms is twelve hours, so in practice the scan usually ends through stopScan
            // or onCleared instead of this timer.
            delay(scanDuration)
            LogUtil.e("tetetetete", "stopScan")
            stopScanning()
        }
    }

    private fun stopScanning() {
        scanner.stopScan()
        scanning.set(false)
        scanningState.postValue(false)
    }

    /**
     * 停止蓝牙扫描
     */
    fun stopScan() {
        // Acts only while scanning is true, so repeated calls are harmless. Cancelling the job
        // keeps its delay from calling stopScanning a second time.
        if (scanning.get()) {
            scanJob?.cancel()
            stopScanning()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops any active scan when the ViewModel is discarded, because the timed stop might
        // otherwise be hours away.
        stopScan()
    }
}
