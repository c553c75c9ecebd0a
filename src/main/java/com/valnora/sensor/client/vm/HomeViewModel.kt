/*
 * Drives the home screen's sensor list: it scans nearby modules for a fixed window, keeps the
 * latest result, filters it by type and keyword, and publishes the matches through LiveData.
 * Before each scan it reloads saved sensor records from four database tables into maps keyed by
 * MAC address. Connecting stops any scan and remembers the chosen module, and that module's type
 * then decides which table is read for a stored password or written when a sensor is saved.
 * Filtering runs on a background coroutine over a copy of the scan result, and starting a new pass
 * cancels the previous one.
 */
package com.valnora.sensor.client.vm

import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.valnora.sensor.ble.bean.SensorModule
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.control.DeviceConnector
import com.valnora.sensor.client.control.MixScanRepository
import com.valnora.sensor.client.db.DoorSensorDbUtil
import com.valnora.sensor.client.db.HtSensorDbUtil
import com.valnora.sensor.client.db.HtV3SensorDbUtil
import com.valnora.sensor.client.db.IndustrialHtSensorDbUtil
import com.valnora.sensor.client.db.bean.DoorSensorInfo
import com.valnora.sensor.client.db.bean.HtV3SensorInfo
import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo
import com.valnora.sensor.client.db.bean.SensorInfo
import com.valnora.sensor.client.util.filter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel : ViewModel() {

    val countLiveData = MutableLiveData<Int>()
    private var scanJob: Job? = null
    private var filterJob: Job? = null

    private var currentSensor: SensorModule? = null
    /**
     * Passed to the filter extension for every scanned module and starts at 3; unlike
     * filterKeyword, changing it does not re-run filtering until the next keyword change or scan
     * batch.
     */
    var filterType = 3

    @Volatile
    var filterKeyword: String = ""
        set(value) {
            field = value
            // Assigning a keyword re-filters the latest scan result at once, so the list follows
            // typing even between scan batches.
            startFilterJob()
        }

    /**
     * Set true when a scan coroutine starts and false by resetScanState; stopScan acts only while
     * it is true.
     */
    @Volatile
    var scanning = AtomicBoolean()
        private set

    val scanningLiveData = UnPeekLiveData<Boolean>()

    //存一份所有广播过滤器的数据
    @Volatile
    private var allDevices = ArrayList<SensorModule>()

    /**
     * Also the lock object for filtering, and the same instance is posted to the LiveData, so
     * observers hold a list that is cleared and refilled in place.
     */
    @Volatile
    private var filteredDevices = ArrayList<SensorModule>()
    private val _filteredDevicesLiveData = MutableLiveData<List<SensorModule>>()
    val filteredDevicesLiveData: LiveData<List<SensorModule>>
        get() = _filteredDevicesLiveData

    //mac -> 已保存的传感器信息
    val sensorInfoMap = ArrayMap<String, SensorInfo>()
    val htV3SensorInfoMap = ArrayMap<String, HtV3SensorInfo>()
    val doorSensorInfoMap = ArrayMap<String, DoorSensorInfo>()
    val industrialSensorInfoMap = ArrayMap<String, IndustrialHtSensorInfo>()

    /**
     * Receives true on each notifyRefresh; nothing here sets it back to false.
     */
    private val _refreshLiveData = MutableLiveData<Boolean>()
    val refreshLiveData: LiveData<Boolean>
        get() = _refreshLiveData

    private val scanManager = MixScanRepository()
    private val sensorConnector = DeviceConnector()

    /**
     * 90 * 1000 = 90,000 ms, so a scan stops itself after 90 seconds unless stopScan or a new
     * startScan cancels it first.
     */
    private val scanDuration = 90 * 1000L

    /**
     * Runs the four queries on the Default dispatcher, then clears and refills each map so records
     * removed from the database do not linger; a null query result leaves its map empty, and a MAC
     * repeated within one table keeps the last row.
     */
    private suspend fun loadAllSensors() {

        withContext(Dispatchers.Default) {

            val tempList1 = HtSensorDbUtil.queryAllSensorInfo()
            val tempList2 = HtV3SensorDbUtil.queryAllSensorInfo()
            val tempList3 = DoorSensorDbUtil.queryAllDoorSensorInfo()
            val tempList4 = IndustrialHtSensorDbUtil.queryAllSensorInfo()

            sensorInfoMap.clear()
            htV3SensorInfoMap.clear()
            doorSensorInfoMap.clear()
            industrialSensorInfoMap.clear()

            tempList1?.forEach { sensor ->
                sensorInfoMap[sensor.macAddress] = sensor
            }

            tempList2?.forEach { sensor ->
                htV3SensorInfoMap[sensor.macAddress] = sensor
            }

            tempList3?.forEach { sensor ->
                doorSensorInfoMap[sensor.macAddress] = sensor
            }

            tempList4?.forEach { sensor ->
                industrialSensorInfoMap[sensor.macAddress] = sensor
            }

        }

    }

    /**
     * Uses postValue so it can run from any thread, including the tail of the scan coroutine.
     */
    private fun resetScanState() {
        scanManager.stopScan()
        scanning.set(false)
        scanningLiveData.postValue(false)
    }

    /**
     * Keeps modules that pass the type filter and, when a keyword is set, the keyword filter too;
     * e.g. keyword "" with filterType 3 keeps every module for which filter(3) is true. Holding
     * the lock while refilling stops the clear in startScan from interleaving with this loop.
     */
    private fun filterDevices(list: ArrayList<SensorModule>) {
        synchronized(filteredDevices) {
            filteredDevices.clear()
            if (filterKeyword.isNotEmpty()) {
                list.forEach {
                    if (it.filter(filterType) && it.filter(filterKeyword)) {
                        filteredDevices.add(it)
                    }
                }
            } else {
                list.forEach {
                    if (it.filter(filterType)) {
                        filteredDevices.add(it)
                    }
                }
            }
        }
        // Posted after the lock is released, and what is posted is the shared list itself.
        _filteredDevicesLiveData.postValue(filteredDevices)

    }

    private fun startFilterJob() {
        // Cancellation is cooperative and filterDevices never suspends, so this only stops a pass
        // that has not started running yet.
        filterJob?.cancel()
        // The pass reads a copy taken here, so the next scan result can refill allDevices meanwhile.
        val devices = ArrayList(allDevices)
        filterJob = viewModelScope.launch(Dispatchers.Default) {
            filterDevices(devices)
        }
    }

    fun notifyRefresh() {
        _refreshLiveData.postValue(true)
    }

    fun submitPassword(password: String) {
        sensorConnector.sendPassword(password)
    }

    /**
     * Cancels any earlier scan coroutine, marks scanning, reloads saved sensors, then starts the
     * repository scan; each result batch replaces allDevices, empties the filtered list and
     * launches a fresh filter pass before callback is invoked.
     */
    fun startScan(callback: (devices: ArrayList<SensorModule>) -> Unit) {
        LogUtil.e("tetetetete", "startScanJob")
        scanJob?.cancel()
        scanJob = viewModelScope.launch(Dispatchers.Main) {

            scanning.set(true)
            // setValue is usable here because this coroutine runs on the Main dispatcher.
            scanningLiveData.setValue(true)

            //从数据库加载所有已保存的传感器信息
            loadAllSensors()

            LogUtil.e("tetetetete", "startScan")

            // Reached only after loadAllSensors returns, so the info maps are filled before the
            // first result arrives.
            scanManager.startScan {

                // Replaced wholesale on each batch; startFilterJob copies it immediately
                // afterwards.
                allDevices.clear()
                allDevices.addAll(it)

                synchronized(filteredDevices) {
                    filteredDevices.clear()
                }

                filterJob?.cancel()
                startFilterJob()

                callback(filteredDevices)

            }
            //扫描持续固定时长后自动停止
            delay(scanDuration)
            LogUtil.e("tetetetete", "stopScan")
            // Reached only if the delay completes; a cancel from stopScan or a new startScan skips
            // this line, which is why stopScan calls resetScanState itself.
            resetScanState()
        }

    }


    /**
     * Has no effect when no scan is marked running, so repeated calls and the call from onCleared
     * change nothing.
     */
    fun stopScan() {
        if (scanning.get()) {
            scanJob?.cancel()
            resetScanState()
        }
    }

    /**
     * Requires connectSensor to have set currentSensor, since every branch dereferences it with
     * !!. Reuses the stored row for the MAC when one exists, otherwise builds one named after the
     * scanned module or the type's default, then clears isResetBefore, stores the password and
     * writes the row back. Returns the saved name, or "" for a type with no table here.
     */
    @WorkerThread
    fun saveSensorInfo(macAddress: String, password: String): String {

        var name: String
        // A scanned v2 or door module has an empty name, so the type's default name applies.
        val scannedName = currentSensor?.name?.takeIf { it.isNotEmpty() }

        if (currentSensor!!.type == 3) {
            val sensorInfo = HtSensorDbUtil.queryHtSensorInfo(macAddress) ?: SensorInfo().apply {
                this.name = scannedName ?: "S3"
                this.macAddress = macAddress
            }
            sensorInfo.isResetBefore = false
            sensorInfo.password = password
            HtSensorDbUtil.addSensorInfo(sensorInfo)
            name = sensorInfo.name

        } else if (currentSensor!!.type == 30 || currentSensor!!.type == 32) {
            // E.g. type 30 with no stored row and an empty scanned name: a new HtV3SensorInfo
            // named "S3" is written and "S3" is returned.
            val sensorInfo = HtV3SensorDbUtil.queryHtSensorInfo(macAddress) ?: HtV3SensorInfo().apply {
                this.name = scannedName ?: "S3"
                this.macAddress = macAddress
            }
            sensorInfo.isResetBefore = false
            sensorInfo.password = password
            HtV3SensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            name = sensorInfo.name

        } else if (currentSensor!!.type == 4) {
            val sensorInfo = DoorSensorDbUtil.queryDoorSensorInfo(macAddress) ?: DoorSensorInfo().apply {
                this.name = scannedName ?: "S4"
                this.macAddress = macAddress
            }
            sensorInfo.isResetBefore = false
            sensorInfo.password = password
            // A stored door row may carry an empty name; this fills it the same way a new row is
            // named.
            if (TextUtils.isEmpty(sensorInfo.name)) {
                sensorInfo.name = scannedName ?: "S4"
            }
            DoorSensorDbUtil.addDoorSensorInfo(sensorInfo)
            name = sensorInfo.name

        } else if (currentSensor!!.type == 33) {
            val sensorInfo = IndustrialHtSensorDbUtil.queryHtSensorInfo(macAddress) ?: IndustrialHtSensorInfo().apply {
                this.name = scannedName ?: "S3"
                this.macAddress = macAddress
            }
            sensorInfo.isResetBefore = false
            sensorInfo.password = password
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            name = sensorInfo.name

        } else if (currentSensor!!.type == 34) {
            // Types 33 and 34 share the industrial table, matching loadStoredPassword.
            val sensorInfo = IndustrialHtSensorDbUtil.queryHtSensorInfo(macAddress) ?: IndustrialHtSensorInfo().apply {
                this.name = scannedName ?: "S3"
                this.macAddress = macAddress
            }
            sensorInfo.isResetBefore = false
            sensorInfo.password = password
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            name = sensorInfo.name

        } else {
            name = ""
        }

        return name

    }

    /**
     * Stops scanning before connecting and records the module whose type later selects the table
     * in saveSensorInfo and loadStoredPassword.
     */
    fun connectSensor(sensor: SensorModule) {
        stopScan()
        currentSensor = sensor
        sensor.type
        sensorConnector.connectDevice(sensor)
    }

    fun disconnectSensor() {
        sensorConnector.disconnectDevice()
    }

    /**
     * Returns null when no module is connected, when its type is not 3, 4, 30, 32, 33 or 34, or
     * when no row exists for the MAC; otherwise the stored password, which may itself be empty.
     */
    @WorkerThread
    private suspend fun loadStoredPassword(macAddress: String): String? {
        currentSensor ?: return null
        var password: String? = null
        when (currentSensor!!.type) {
            30, 32 -> {
                val sensor3 = HtV3SensorDbUtil.queryHtSensorInfo(macAddress)
                password = sensor3?.password
            }

            3 -> {
                val sensor1 = HtSensorDbUtil.queryHtSensorInfo(macAddress)
                password = sensor1?.password
            }

            4 -> {
                val sensor4 = DoorSensorDbUtil.queryDoorSensorInfo(macAddress)
                password = sensor4?.password
            }

            33, 34 -> {
                val sensor5 = IndustrialHtSensorDbUtil.queryHtSensorInfo(macAddress)
                password = sensor5?.password
            }
        }

        return password

    }

    /**
     * A non-empty stored password is reported through getPsw and sent to the device without asking
     * the user; a null or empty one switches to Main and asks the UI for input. getPsw runs on the
     * Default dispatcher, not Main.
     */
    fun handlePassword(macAddress: String, getPsw: (psw: String) -> Unit, showUiForPasswordAction: (mac: String) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {

            val storedPassword = loadStoredPassword(macAddress)

            if (!TextUtils.isEmpty(storedPassword)) {
                getPsw(storedPassword!!)
                submitPassword(storedPassword)
            } else {
                withContext(Dispatchers.Main) {
                    showUiForPasswordAction(macAddress)
                }
            }
        }
    }

    /**
     * Cancelling the scan coroutine alone would leave the repository scan running, so this goes
     * through stopScan, which also calls resetScanState.
     */
    override fun onCleared() {
        super.onCleared()
        stopScan()
    }
}
