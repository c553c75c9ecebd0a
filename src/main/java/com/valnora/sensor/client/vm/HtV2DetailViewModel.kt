/*
 * Backs a temperature and humidity detail screen for one sensor, found by its MAC address.
 * readHistoryData fetches the device history, masks invalid records and turns the rest into chart
 * entries and time labels through appendEntries. filterByTime then narrows that cached history to
 * records after a cutoff, and setData rebuilds the same three chart lists from the subset, so
 * readHistoryData must run before filtering has anything to work on. The chart lists, the cached
 * history and one reused Date object are mutable state shared by these calls. Alarm settings can
 * also be copied into the stored sensor record.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.ViewModel
import app.util.log
import com.github.mikephil.charting.data.Entry
import com.valnora.sensor.ble.bean.BaseHtSensor
import com.valnora.sensor.ble.bean.HtHistoryData
import com.valnora.sensor.ble.bean.HtSensorModule
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.HtSensorDbUtil
import com.valnora.sensor.client.model2.WriteDataResult
import com.valnora.sensor.client.util.DataUtil
import com.valnora.sensor.client.util.awaitReadHtV2HistoryData
import com.valnora.sensor.mix.SensorMixManager
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HtV2DetailViewModel(val macAddress: String) : ViewModel() {

    /**
     * Provide a tag for logging.
     */
    private val TAG = "HtV2DetailViewModel"

    private val sensorMixManager =
        SensorMixManager.getInstance(SensorApp.instance)

    /**
     * The cast fails when the view model is created if the manager returns anything other than a
     * BaseHtSensor for this address.
     */
    private val device: BaseHtSensor =
        sensorMixManager.getDeviceByAddress(macAddress) as BaseHtSensor

    /**
     * Read once at construction, so a later unit change on the device is not reflected here; any
     * unit value other than 0 makes charts and exports use Fahrenheit.
     */
    val isCelsius = device.temperatureUnit == 0

    /**
     * Sanitized history from the last readHistoryData call; filterByTime always filters from this
     * list, not from the current chart data.
     */
    val historyDataList = ArrayList<HtHistoryData>()
    /**
     * tempEntries, humiEntries and timeLabels are kept parallel, so the same position in each
     * describes the same record.
     */
    val tempEntries: ArrayList<Entry> = ArrayList()
    val humiEntries: ArrayList<Entry> = ArrayList()
    val partHistoryDataList: ArrayList<HtHistoryData> = ArrayList()
    val timeLabels = ArrayList<String>()

    private val fullDateFormat = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
    private val timeFormat = SimpleDateFormat("HH:mm:ss")

    /**
     * day time
     */
    private val dateTimeFormat = SimpleDateFormat("MM/dd HH:mm:ss")

    /**
     * One Date instance is reused by setting its time before each format call, so no new Date is
     * allocated per record.
     */
    private val date = Date()

    /**
     * If history data is invalid, replace temperature and humidity with MAX_VALUE.
     *
     * @param array List<HtHistoryData>
     * @return List<HtHistoryData>
     */
    private fun sanitizeHistoryList(array: List<HtHistoryData>): List<HtHistoryData> {
        val processedList = ArrayList<HtHistoryData>()
        for (data in array) {
            // Records whose htState equals 0xA454 are kept unchanged; every other record is
            // replaced rather than dropped, so the output has the same length and order as the
            // input.
            val htData: HtHistoryData = if (data.htState == 0xA454) {
                data
            } else {
                // The replacement keeps the MAC and timestamp but sets both readings to
                // Float.MAX_VALUE.
                HtHistoryData(
                    data.macAddress,
                    Float.MAX_VALUE,
                    Float.MAX_VALUE,
                    data.time
                )
            }
            processedList.add(htData)
        }
        return processedList
    }


    /**
     * Disconnect device
     *
     * @param mac String
     */
    fun disconnectDevice(mac: String) {
        sensorMixManager?.disConnect(
            mac
        )
    }

    suspend fun exportHistoryData(): WriteDataResult {
          return withContext(Dispatchers.IO) {
              // Export reads a fresh history from the device instead of using historyDataList, and
              // it does not pass through sanitizeHistoryList.
              val readHtV2HistoryData = sensorMixManager.awaitReadHtV2HistoryData(macAddress)!!
              log(
                  "exportHistoryData",
                  "isc=${isCelsius}"
              )
              if (isCelsius) {
                  // For a MAC such as AA:BB:CC the colons are stripped, giving a name like
                  // AABBCC-<formatted current time>.csv.
                  return@withContext DataUtil.exportTempHistoryListToFile(
                      "${macAddress.replace(":", "")}-${
                          DataUtil.formatDate(
                              System.currentTimeMillis()
                          )
                      }.csv",
                      readHtV2HistoryData as ArrayList<HtHistoryData>,
                      "S3"
                  )

              } else {
                  val list = ArrayList<HtHistoryData>()
                  for (data in readHtV2HistoryData) {
                      // For example, 25 °C becomes 25 * 1.8 + 32 = 77 °F; the humidity and time
                      // are copied unchanged.
                      val tempF = (data.temperature * 1.8 + 32).toFloat()
                      list.add(HtHistoryData(data.macAddress, tempF, data.humidity, data.time))
                  }
                  return@withContext DataUtil.exportTempHistoryListToFile(
                      "${macAddress.replace(":", "")}-${
                          DataUtil.formatDate(
                              System.currentTimeMillis()
                          )
                      }.csv",
                      list,
                      "S3"
                  )
              }
          }


    }

    fun filterByTime(type: Int, time: Long) {
        // Cleared first so that repeated filters replace the subset instead of adding to it.
        partHistoryDataList.clear()
        for (data in historyDataList) {
            // The comparison is strict, so a record stamped exactly at the cutoff is left out.
            if (data.time > time) {
                partHistoryDataList.add(data)
            }
        }
        // Type 1 labels points with the time of day only; any other type also shows month and day.
        setData(if (type == 1) timeFormat else dateTimeFormat)
    }


    /**
     * Read history data.
     */
    suspend fun readHistoryData(): List<HtHistoryData> {
        return withContext(Dispatchers.Default) {
            // Every list is cleared before reading, so appendEntries below starts at x index 0 and
            // a repeated call replaces the data instead of duplicating it.
            historyDataList.clear()
            timeLabels.clear()
            tempEntries.clear()
            humiEntries.clear()
            partHistoryDataList.clear()
            val historyData =
                sensorMixManager
                    .awaitReadHtV2HistoryData(macAddress)!!
            historyDataList.addAll(sanitizeHistoryList(historyData))
            appendEntries(historyDataList)
            historyDataList
        }
    }

    /**
     * Append data
     */
    fun appendEntries(htHistoryDataList: List<HtHistoryData>) {
        // New points continue the x axis. With 10 existing entries and 3 new records, the new x
        // values are 10, 11 and 12.
        val indexStart = tempEntries.size
        val itemCount = htHistoryDataList.size
        if (isCelsius) {
            for (i in 0 until itemCount) {
                val data = htHistoryDataList[i]
                val index = i + indexStart
                tempEntries.add(Entry(index.toFloat(), data.temperature))
                humiEntries.add(Entry(index.toFloat(), data.humidity))
                date.time = data.time
                val allTime = fullDateFormat.format(date)
                timeLabels.add(allTime)
            }
        } else {
            for (i in 0 until itemCount) {
                val data = htHistoryDataList[i]
                val index = i + indexStart
                // Same conversion as the export: 30 °C gives 30 * 1.8 + 32 = 86 °F.
                val tempF = data.temperature * 1.8f + 32.0f
                tempEntries.add(Entry(index.toFloat(), tempF))
                humiEntries.add(Entry(index.toFloat(), data.humidity))
                date.time = data.time
                val allTime = fullDateFormat.format(date)
                timeLabels.add(allTime)
            }
        }
    }

    /**
     * Set data
     *
     * @param tempFormat SimpleDateFormat
     */
    fun setData(tempFormat: SimpleDateFormat) {
        tempEntries.clear()
        humiEntries.clear()
        timeLabels.clear()
        // The lists were cleared just above, so this is always 0 and the subset is plotted from x
        // = 0.
        val indexStart = tempEntries.size
        val itemCount = partHistoryDataList.size
        if (isCelsius) {
            for (i in 0 until itemCount) {
                val data = partHistoryDataList[i]
                val index = i + indexStart
                tempEntries.add(Entry(index.toFloat(), data.temperature))
                humiEntries.add(Entry(index.toFloat(), data.humidity))
                date.time = data.time
                val time = tempFormat.format(date)
                LogUtil.e(TAG, "setData $time $data")
                timeLabels.add(time)
            }
        } else {
            for (i in 0 until itemCount) {
                val data = partHistoryDataList[i]
                val index = i + indexStart
                val tempF = data.temperature * 1.8f + 32.0f
                tempEntries.add(Entry(index.toFloat(), tempF))
                humiEntries.add(Entry(index.toFloat(), data.humidity))
                date.time = data.time
                val time = tempFormat.format(date)
                LogUtil.e(TAG, "setData $time $data")
                timeLabels.add(time)
            }
        }
    }

    /**
     * Store alarm configuration
     *
     * @param htModule BaseHtSensor
     */
    fun saveAlarmConfig(htModule: BaseHtSensor) {
        // Only HtSensorModule instances are saved; other BaseHtSensor types are ignored without
        // notice.
        if (htModule is HtSensorModule) {
            val info = HtSensorDbUtil.queryHtSensorInfo(macAddress)
            // Nothing is written when no record for this MAC exists yet; this method only updates
            // a stored record and never creates one.
            if (info != null) {
                with(htModule) {
                    info.alarmMaxTemp = maxAlarmTemperature
                    info.alarmMinTemp = minAlarmTemperature
                    info.alarmMaxHumi = maxAlarmHumidity
                    info.alarmMinHumi = minAlarmHumidity
                    info.temperatureUnit = temperatureUnit
                    info.setIsOpenHtAlarm(isOpenHtAlarm)
                    HtSensorDbUtil.addSensorInfo(info)
                }
            }
        }
    }




}
