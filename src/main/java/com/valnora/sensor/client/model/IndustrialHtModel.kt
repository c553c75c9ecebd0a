/*
 * Controls one industrial HT sensor, fixed by the MAC address given at construction, and sends
 * each command through suspending awaitX extensions on the shared SensorMixManager. Every alarm
 * write sends all three alarm groups, so the values a caller does not change are taken from the
 * sensor object's current fields. Construction fails if the database has no info for the address.
 * History export reads records from the device and writes them to a CSV file on the IO dispatcher.
 */
package com.valnora.sensor.client.model

import com.valnora.sensor.blev3.bean.IndustrialHtSensor
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.IndustrialHtSensorDbUtil
import com.valnora.sensor.client.model2.WriteDataResult
import com.valnora.sensor.client.util.DataUtil
import com.valnora.sensor.client.util.awaitPowerOff
import com.valnora.sensor.client.util.awaitReadHtV3HistoryData
import com.valnora.sensor.client.util.awaitReset
import com.valnora.sensor.client.util.awaitSetBroadcastInterval
import com.valnora.sensor.client.util.awaitSetBroadcastPower
import com.valnora.sensor.client.util.awaitSetDataCollectionInterval
import com.valnora.sensor.client.util.awaitSetDelayedRecordingTime
import com.valnora.sensor.client.util.awaitSetIndustrialAlarm
import com.valnora.sensor.client.util.awaitSetMultiBroadcastInterval
import com.valnora.sensor.client.util.awaitSetSensorName
import com.valnora.sensor.client.util.awaitSetTemperatureUnit
import com.valnora.sensor.client.util.awaitSwitchStorage
import com.valnora.sensor.mix.SensorMixManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IndustrialHtModel(private val macAddress: String) {

    val mixManager = SensorMixManager.getInstance(SensorApp.instance)

    /**
     * Source of the current alarm values; they are read at call time, so they reflect whatever
     * this object holds then.
     */
    private var sensor = mixManager.getDeviceByAddress(macAddress) as IndustrialHtSensor

    init {
        // The !! throws NullPointerException during construction when the database has no info for
        // this address.
        IndustrialHtSensorDbUtil.queryHtSensorInfo(macAddress)!!
    }

    suspend fun exportHistoryData(): WriteDataResult {
        // The IO dispatcher covers both the device read and the file write.
        return withContext(Dispatchers.IO) {

            val data = mixManager
                .awaitReadHtV3HistoryData(macAddress)

            // The name is the MAC without colons, a dash, the formatted current time and .csv,
            // e.g. AA:BB:CC:DD:EE:FF gives AABBCCDDEEFF-<date>.csv; the cast fails if the read
            // returns a list that is not an ArrayList.
            DataUtil.exportTempHistoryListToFile(
                macAddress.replace(":", "") + "-" + DataUtil.formatDate(System.currentTimeMillis()) + ".csv",
                data as ArrayList,
                "MST01"
            )

        }
    }

    /**
     * Changes only the humidity alarm; both temperature channels' flags and limits are copied from
     * the sensor and sent again unchanged.
     */
    suspend fun setAlarm(
        humidityEnable: Boolean,
        humidityMin: Int,
        humidityMax: Int
    ): Boolean = mixManager.awaitSetIndustrialAlarm(
        macAddress,
        sensor.isAlarmTemp1st,
        sensor.isAlarmTemp2nd,
        humidityEnable,
        sensor.alarmMinTemp1st,
        sensor.alarmMaxTemp1st,
        sensor.alarmMinTemp2nd,
        sensor.alarmMaxTemp2nd,
        humidityMin,
        humidityMax
    )

    /**
     * Changes channel 1 only; channel 2 and humidity settings are resent from the sensor's current
     * fields.
     */
    suspend fun setTemp1stAlarm(
        temp1Enable: Boolean,
        temp1Min: Float,
        temp1Max: Float
    ): Boolean = mixManager.awaitSetIndustrialAlarm(
        macAddress,
        temp1Enable,
        sensor.isAlarmTemp2nd,
        sensor.isAlarmHumidity,
        temp1Min,
        temp1Max,
        sensor.alarmMinTemp2nd,
        sensor.alarmMaxTemp2nd,
        sensor.alarmMinHumi,
        sensor.alarmMaxHumi
    )

    /**
     * The code updates the second temperature channel from these arguments, keeping channel 1 and
     * humidity as the sensor holds them.
     */
    suspend fun setHumidityAlarm(
        temp2Enable: Boolean,
        temp2Min: Float,
        temp2Max: Float
    ): Boolean = mixManager.awaitSetIndustrialAlarm(
        macAddress,
        sensor.isAlarmTemp1st,
        temp2Enable,
        sensor.isAlarmHumidity,
        sensor.alarmMinTemp1st,
        sensor.alarmMaxTemp1st,
        temp2Min,
        temp2Max,
        sensor.alarmMinHumi,
        sensor.alarmMaxHumi
    )

    suspend fun powerOff(): Boolean {
        return mixManager.awaitPowerOff(macAddress)
    }

    suspend fun reset(): Boolean {
        val result = mixManager.awaitReset(macAddress)
        if (result) {
            // The local record is reset only after the device confirms the reset.
            IndustrialHtSensorDbUtil.resetDevice(macAddress)
        }
        return result
    }

    suspend fun setBroadcastInterval(interval: Int): Boolean =
        mixManager.awaitSetBroadcastInterval(macAddress, interval)

    suspend fun setBroadcastPower(power: Int): Boolean =
        mixManager.awaitSetBroadcastPower(macAddress, power)

    suspend fun setDataCollectionInterval(collect: Int): Boolean =
        mixManager.awaitSetDataCollectionInterval(macAddress, collect)

    suspend fun setDelayedRecordingTime(time: Int): Boolean =
        mixManager.awaitSetDelayedRecordingTime(macAddress, time)

    suspend fun setMultiBroadcastInterval(
        interval: Int,
        countdown: Int
    ): Boolean = mixManager.awaitSetMultiBroadcastInterval(macAddress, interval, countdown)

    suspend fun setSensorName(name: String): Boolean =
        mixManager.awaitSetSensorName(macAddress, name)

    suspend fun setTemperatureUnit(celsius: Boolean): Boolean =
        mixManager.awaitSetTemperatureUnit(macAddress, celsius)

    suspend fun switchStorage(on: Boolean): Boolean =
        mixManager.awaitSwitchStorage(macAddress, on)

}
