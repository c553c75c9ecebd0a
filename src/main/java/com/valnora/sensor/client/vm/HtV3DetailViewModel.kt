/*
 * Holds the history and chart state for one humidity-temperature sensor, found by MAC address
 * through the shared SensorMixManager. readHistoryData must run first: it clears every list, reads
 * the device history, swaps bad records for Float.MAX_VALUE readings and builds the full chart
 * series. filterPartHistory then copies records newer than a start time into partHistoryData, and
 * setChartData rebuilds the chart lists from that subset only. exportHistoryData reads the history
 * again on the IO dispatcher and writes a CSV file, and saveSensorInfo copies edited settings into
 * the stored database record.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.ViewModel
import app.util.log
import com.github.mikephil.charting.data.Entry
import com.valnora.sensor.ble.bean.BaseHtSensor
import com.valnora.sensor.ble.bean.HtHistoryData
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.blev3.bean.HtSensorV3Module
import com.valnora.sensor.blev3.bean.IndustrialHtSensor
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.HtV3SensorDbUtil
import com.valnora.sensor.client.db.IndustrialHtSensorDbUtil
import com.valnora.sensor.client.model2.WriteDataResult
import com.valnora.sensor.client.util.DataUtil
import com.valnora.sensor.client.util.awaitReadHtV3HistoryData
import com.valnora.sensor.mix.SensorMixManager
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HtV3DetailViewModel(val macAddress: String) : ViewModel() {
    private val logTag = "HtV3DetailViewModel"
    private val sensorMixManager = SensorMixManager.getInstance(SensorApp.instance)
    /**
     * The cast throws if the address resolves to a device that is not a BaseHtSensor, so this view
     * model can only be built for such devices.
     */
    private val htSensor = sensorMixManager.getDeviceByAddress(macAddress) as BaseHtSensor
    /**
     * Unit 0 means Celsius. This is read once at construction, so a unit later saved through
     * saveSensorInfo does not change charts or exports of this instance.
     */
    val temperatureCelsius = htSensor.temperatureUnit == 0
    val historyData = arrayListOf<HtHistoryData>()
    //温度数据集合
    val tempEntries = arrayListOf<Entry>()
    //湿度数据集合
    val humidityEntries = arrayListOf<Entry>()
    /**
     * The filtered subset of historyData that setChartData draws. It is empty until
     * filterPartHistory runs.
     */
    val partHistoryData = arrayListOf<HtHistoryData>()

    //图表x轴坐标
    val timeLabels = arrayListOf<String>()
    private val fullDateFormat =
        SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
    private val timeFormat = SimpleDateFormat("HH:mm:ss")
    private val dateFormat = SimpleDateFormat("MM/dd HH:mm:ss")
    /**
     * One Date object is reused for every label, and its time is set before each format call.
     */
    private val date = Date()

    /**
     * 替换std蓝牙历史数据中的异常数据
     */
    private fun replaceInvalidHistory(list: List<HtHistoryData>): List<HtHistoryData> {
        val l1 = arrayListOf<HtHistoryData>()
        // Records keep their order and count, so chart x positions still match historyData
        // indices. Only records whose htState equals 42068 keep their readings.
        list.forEach { data ->
            //状态为42068的数据视为正常，其余替换为无效值
            if (data.htState == 42068)
                l1.add(data)
             else l1.add(HtHistoryData(data.macAddress, Float.MAX_VALUE, Float.MAX_VALUE, data.time))
        }
        return l1
    }

    /**
     * 断开设备连接
     */
    fun disconnectDevice(mac: String) {
        sensorMixManager?.disConnect(mac)
    }

    /**
     * 导出历史数据
     */
    suspend fun exportHistoryData(): WriteDataResult {
        return withContext(Dispatchers.IO) {
            // The !! throws if the read returns null, and the coroutine then fails to its caller.
            val elements = sensorMixManager.awaitReadHtV3HistoryData(macAddress)!!
            log("exportHistoryData", "elements.size=${elements.size}")
            // Device types 33 and 34 give the "MST01" label to the exporter, and every other type
            // gives "S3".
            val type = when (htSensor.type) {
                33, 34 -> 1
                else -> 0
            }
            //摄氏度导出csv数据
            if (temperatureCelsius) {
                // Exports the records exactly as read. The htState replacement used for the chart
                // is not applied here.
                DataUtil.exportTempHistoryListToFile(
                    "${macAddress.replace(
                        ":",
                        ""
                    )}-${DataUtil.formatDate(System.currentTimeMillis())}.csv",
                    elements as ArrayList<HtHistoryData>,
                    when (type) {
                        1 -> "MST01"
                        else -> "S3"
                    }
                )
            } else {
                //将摄氏度转换为华氏度
                val l1 = arrayListOf<HtHistoryData>()
                // Builds converted copies and leaves elements unchanged. For example, 25.0 °C
                // becomes 25 × 1.8 + 32 = 77.0 °F, while humidity and time are copied as they are.
                elements.forEach { data ->
                    l1.add(
                        HtHistoryData(
                            data.macAddress,
                            (data.temperature * 1.8 + 32).toFloat(),
                            data.humidity,
                            data.time
                        )
                    )
                }
                DataUtil.exportTempHistoryListToFile(
                    "${macAddress.replace(
                        ":",
                        ""
                    )}-${DataUtil.formatDate(System.currentTimeMillis())}.csv",
                    l1,
                    when (type) {
                        1 -> "MST01"
                        else -> "S3"
                    }
                )
            }
        }
    }

    /**
     * 按时间过滤历史数据
     * @param filterType 过滤类型，为1时x轴只显示时分秒
     * @param startTime 起始时间，只保留晚于该时间的数据
     */
    fun filterPartHistory(filterType: Int, startTime: Long) {
        partHistoryData.clear()

        val iterator = historyData.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // The comparison is strict, so a record stamped exactly at startTime is dropped.
            if (next.time > startTime) {
                partHistoryData.add(next)
            }
        }
        // filterType 1 gives "HH:mm:ss" labels, and any other value gives "MM/dd HH:mm:ss".
        val simpleDateFormat = when (filterType) {
            1 -> timeFormat
            else -> dateFormat
        }
        setChartData(simpleDateFormat)
    }

    /**
     * 读取历史数据
     */
    suspend fun readHistoryData(): List<HtHistoryData> {
        return withContext(Dispatchers.Default) {
            log("readHistoryData", "readHistoryData")
            // All five lists are cleared first, so repeated calls replace the data instead of
            // appending to it.
            historyData.clear()
            timeLabels.clear()
            tempEntries.clear()
            humidityEntries.clear()
            partHistoryData.clear()
            val elements = sensorMixManager.awaitReadHtV3HistoryData(macAddress)!!
            log("exportHistoryData", "elements.size=${elements.size}")
            // historyData gets the cleaned list, so both the chart and later filters see the
            // replaced values.
            historyData.addAll(replaceInvalidHistory(elements))
            addChartEntries(historyData)//生成图表数据
            historyData
        }
    }

    /**
     * 生成图表数据
     * @param htHistoryDataList 温湿度历史数据
     */
    fun addChartEntries(htHistoryDataList: List<HtHistoryData>) {
        // x values continue from the current size of tempEntries. After the clear in
        // readHistoryData they start at 0: 3 records give x = 0, 1, 2.
        val index = tempEntries.size
        for (i in htHistoryDataList.indices) {
            val data = htHistoryDataList[i]
            val xValue = (i + index).toFloat()
            tempEntries.add(
                Entry(
                    xValue,
                    if (temperatureCelsius) data.temperature else data.temperature * 1.8f + 32
                )
            )
            humidityEntries.add(Entry(xValue, data.humidity))
            //图表x轴坐标
            date.time = data.time
            // Full labels use "MM-dd-yyyy HH:mm:ss". setChartData later overwrites them with the
            // shorter format chosen by filterPartHistory.
            val currentTime: String = fullDateFormat.format(date)
            timeLabels.add(currentTime)
        }
    }

    /**
     * 将历史数据设置给图表
     * @param tempFormat 最终在图表上显示的x轴数据格式
     */
    fun setChartData(tempFormat: SimpleDateFormat) {
        // The full-history series are thrown away here. After this call the chart lists describe
        // only partHistoryData until readHistoryData runs again.
        tempEntries.clear()
        humidityEntries.clear()
        timeLabels.clear()
        val index = tempEntries.size
        for (i in partHistoryData.indices) {
            val data = partHistoryData[i]
            val xValue = (i + index).toFloat()
            tempEntries.add(
                Entry(
                    xValue,
                    if (temperatureCelsius) data.temperature else data.temperature * 1.8f + 32
                )
            )

            humidityEntries.add(Entry(xValue, data.humidity))

            //图表x轴坐标
            date.time = data.time
            val currentTime: String = tempFormat.format(date)
            LogUtil.e(logTag, "setData $currentTime $data")
            timeLabels.add(currentTime)
        }
    }

    /**
     * The stored record is looked up by this view model's macAddress, not by the module's own
     * address. If no record exists, nothing is written. Modules that are neither
     * IndustrialHtSensor nor HtSensorV3Module are ignored.
     */
    fun saveSensorInfo(htModule: BaseHtSensor) {

        // The industrial record stores two temperature alarm ranges, broadcast power and
        // intervals, and a recording delay, along with the humidity limits, unit and name.
        if (htModule is IndustrialHtSensor) {
            val htSensor = IndustrialHtSensorDbUtil.queryHtSensorInfo(macAddress)
            htSensor?.let {
                it.alarmMaxTemp1st = htModule.alarmMaxTemp1st
                it.alarmMinTemp1st = htModule.alarmMinTemp1st
                it.alarmMaxTemp2nd = htModule.alarmMaxTemp2nd
                it.alarmMinTemp2nd = htModule.alarmMinTemp2nd
                it.alarmMaxHumi = htModule.alarmMaxHumi
                it.alarmMinHumi = htModule.alarmMinHumi
                it.isAlarmTemp1st = htModule.isAlarmTemp1st
                it.isAlarmTemp2nd = htModule.isAlarmTemp2nd
                it.isAlarmHumidity = htModule.isAlarmHumidity
                it.temperatureUnit = htModule.temperatureUnit
                it.broadcastPower = htModule.broadcastPower
                it.broadcastDeviceInfoFrameInterval = htModule.broadcastDeviceInfoFrameInterval
                it.broadcastHtFrameInterval = htModule.broadcastHtFrameInterval
                it.delayedRecordingTime = htModule.delayedRecordingTime
                it.name = htModule.name
                IndustrialHtSensorDbUtil.addOrUpdateSensorItem(it)
            }
        } else if (htModule is HtSensorV3Module) {
            // The V3 record has a single temperature range, so only the two alarm ranges, their
            // enable flags, the unit and the name are copied before the upsert.
            val htSensor = HtV3SensorDbUtil.queryHtSensorInfo(macAddress)
            htSensor?.let {
                it.alarmMaxTemp = htModule.maxAlarmTemperature
                it.alarmMinTemp = htModule.minAlarmTemperature
                it.alarmMaxHumi = htModule.maxAlarmHumidity
                it.alarmMinHumi = htModule.minAlarmHumidity
                it.temperatureUnit = htModule.temperatureUnit
                it.isAlarmTemperature = htModule.isAlarmTemperature
                it.isAlarmHumidity = htModule.isAlarmHumidity
                it.name = htModule.name
                HtV3SensorDbUtil.addOrUpdateSensorItem(it)
            }
        }
    }
}
