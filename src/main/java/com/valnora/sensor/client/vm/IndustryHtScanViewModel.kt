/*
 * Runs the scan screen for industrial sensors. startScanJob starts the scanner on an IO coroutine
 * for a fixed window, and each result batch replaces the sensor list and is filtered into
 * filteredSensors. Setting filterKeyword reruns the same filter on a Default coroutine, so the
 * filter can run from either path, and both post their result. scanning and scanningState go true
 * when a scan job starts and false in stopScanning. Connection changes reach connectionState only
 * after bindConnectionListener registers connectionListener on the shared BLE manager.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sensor.scan.IndustrySensorScanner
import com.kunminx.architecture.domain.message.MutableResult
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.control.IndustryConnector
import com.rennotia.industry.bean.IndustrialHtSensor
import com.rennotia.industry.enums.MSensorConnectionState
import com.rennotia.industry.interfaces.OnConnStateListener
import com.rennotia.industry.manager.IndustrySensorBleManager
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 描述: 工业传感器扫描页 ViewModel
 */
class IndustryHtScanViewModel : ViewModel() {

    // 连接器，用于连接传感器
    private val sensorConnector = IndustryConnector()

    // 连接状态
    var connectionState: MutableResult<MSensorConnectionState> =
        MutableResult.Builder<MSensorConnectionState>().setAllowNullValue(false).create()
    //关联扫描和连接使用的BleManager
    private val bleManager = IndustrySensorBleManager.getInstance()

    /**
     * Built once on first access, so repeated bindConnectionListener calls register the same
     * listener instance.
     */
    val connectionListener: OnConnStateListener by lazy {
        // The MAC argument is not used, so a state change for any device overwrites the one shared
        // connectionState.
        OnConnStateListener { mac, state ->
            connectionState.setValue(state)
        }
    }

    // 扫描超时时间
    private val scanDuration = 300000L

    // 是否扫描中、
    @Volatile
    var scanning: AtomicBoolean = AtomicBoolean(false)


    /**
     * Observable copy of scanning, written with postValue so the IO coroutine can update it.
     */
    var scanningState: MutableResult<Boolean> =
        MutableResult.Builder<Boolean>().setAllowNullValue(false).create()

    /**
     * 扫描到的设备列表
     */
    @Volatile
    private var sensors: ArrayList<IndustrialHtSensor> = ArrayList()

    /**
     * 过滤之后的设备列表
     */
    var filteredSensors: MutableResult<List<IndustrialHtSensor>> =
        MutableResult.Builder<List<IndustrialHtSensor>>().setAllowNullValue(false).create()

    /**
     * 控制扫描协程生命周期
     */
    private var scanJob: Job? = null

    /**
     * Holds the latest keyword-triggered filter run, so a new keyword cancels a run that has not
     * finished.
     */
    private var filterJob: Job? = null

    /** 设备过滤关键字（Volatile 为了多线程安全，setter 中直接触发一次过滤） */
    @Volatile
    var filterKeyword: String = ""
        set(value) {
            field = value
            // Every assignment starts a new filter pass, even if the value is unchanged.
            filterDevices()
        }

    /**
     * 工业传感器扫描器
     */
    private val scanner = IndustrySensorScanner()

    private fun filterSensors(list: ArrayList<IndustrialHtSensor>) {
        if (filterKeyword.length > 0) {
            val filteredList = ArrayList<IndustrialHtSensor>()
            for (sensor in list) {
                // Matches on the name or on the MAC with its colons removed, ignoring case. For
                // example, keyword "A1B2" matches MAC "00:A1:B2:33", because the MAC becomes
                // "00a1b233".
                if (sensor.name.lowercase(Locale.getDefault()).contains(filterKeyword.lowercase(Locale.getDefault())) ||
                    sensor.macAddress.replace(":", "").lowercase(Locale.getDefault())
                        .contains(filterKeyword.lowercase(Locale.getDefault()))
                ) {
                    filteredList.add(sensor)
                }
            }
            filteredSensors.postValue(filteredList)
        } else {
            // An empty keyword publishes the full scanned list without filtering.
            filteredSensors.postValue(sensors)
        }
    }

    private fun filterDevices() {
        filterJob?.cancel()
        filterJob = viewModelScope.launch(Dispatchers.Default) {
            filterSensors(sensors)
        }
    }


    // 连接传感器
    fun connectSensor(industrialHtSensor: IndustrialHtSensor) {
        sensorConnector.connectSensor(industrialHtSensor)
    }

    fun bindConnectionListener(){
        bleManager.setOnConnStateListener(connectionListener)
    }

    fun isScanning(): Boolean {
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
        // Cancelling the earlier job also drops its pending delay, so an old window's stopScanning
        // cannot end this new scan.
        scanJob?.cancel()
        scanJob = viewModelScope.launch(Dispatchers.IO) {
            scanning.set(true)
            scanningState.postValue(true)
            // 每次扫描结果回调时更新设备列表并重新过滤
            LogUtil.e("tetetetete", "startScan")
            // Each batch is copied into a new list before filtering, so the field always points to
            // a complete list.
            scanner.startScan { list ->
                sensors = ArrayList(list)
                filterSensors(sensors)
            }
            // 300000 ms is five minutes. Only after this delay ends does the scan stop by itself.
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
        // Does nothing once a timed or earlier stop has cleared scanning. Otherwise it cancels the
        // job first, so the job's pending delay cannot trigger a second stop.
        if (scanning.get()) {
            scanJob?.cancel()
            stopScanning()
        }
    }
}
