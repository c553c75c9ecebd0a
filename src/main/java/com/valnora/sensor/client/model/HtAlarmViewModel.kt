/*
 * Keeps a temperature and humidity sensor's alarm limits and on/off flag in step across the
 * in-memory sensor module, its database record and the device, which is reached through the mix
 * manager. loadSensor has to run first to fill the lateinit fields. switchAlarmLiveData has to be
 * assigned before setAlarmEnabled runs or a switch reply arrives. pendingCommand is shared state:
 * setAlarmEnabled sets it to 18 so the shared listener publishes a result, while saveAlarmSettings
 * sets it to -1 so replies to threshold writes are dropped.
 */
package com.valnora.sensor.client.model

import androidx.lifecycle.MutableLiveData

import app.util.ToastUtil

import com.melrelix.common.base.ResponseMessageHolder
import com.valnora.sensor.ble.bean.HtSensorModule
import com.valnora.sensor.ble.interfaces.outside.OnModifyConfigurationListener
import com.valnora.sensor.client.R
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.HtSensorDbUtil
import com.valnora.sensor.client.db.bean.SensorInfo
import com.valnora.sensor.client.model2.SettingResult
import com.valnora.sensor.mix.SensorMixManager

class HtAlarmViewModel(liveData: MutableLiveData<Any>) : ResponseMessageHolder(liveData) {

    private val mixManager = SensorMixManager.getInstance(SensorApp.instance)

    private lateinit var macAddress: String
    private lateinit var sensorModule: HtSensorModule
    private lateinit var sensorInfo: SensorInfo

    // 当前执行的配置命令，18 为温湿度报警开关
    private var pendingCommand: Int = -1;

    lateinit var switchAlarmLiveData: MutableLiveData<SettingResult>

    /**
     * One listener serves both the threshold and the switch commands, and every device reply is
     * routed to onAlarmSwitchChanged.
     */
    private val alarmListener = OnModifyConfigurationListener {
        onAlarmSwitchChanged(it)
    }

    private fun onAlarmSwitchChanged(b: Boolean) {
        // A reply that arrives while pendingCommand is -1 (a threshold save) changes nothing and
        // publishes nothing.
        if (pendingCommand == 18) {
            if (!b) {
                // The device kept its old state, so the stored flag goes back to it.
                sensorModule.setOpenHtAlarm(!sensorModule.isOpenHtAlarm)
                sensorInfo.isOpenHtAlarm = sensorModule.isOpenHtAlarm
                HtSensorDbUtil.addSensorInfo(sensorInfo)
            }
            // The result carries the command and whether the device accepted it. On rejection, the
            // local flag has already been reverted above.
            switchAlarmLiveData.value = SettingResult(pendingCommand, b)
        }
    }

    fun saveAlarmSettings(
        enabled: Boolean,
        maxTemperature: Float,
        minTemperature: Float,
        maxHumidity: Int,
        minHumidity: Int
    ) {
        // The module and the database record get the same limits. The module's current temperature
        // unit is stored with the record.
        sensorModule.maxAlarmTemperature=maxTemperature
        sensorModule.minAlarmTemperature=minTemperature
        sensorModule.maxAlarmHumidity=maxHumidity
        sensorModule.minAlarmHumidity=minHumidity

        sensorInfo.alarmMaxTemp = maxTemperature
        sensorInfo.alarmMinTemp = minTemperature
        sensorInfo.alarmMaxHumi = maxHumidity
        sensorInfo.alarmMinHumi = minHumidity
        sensorInfo.temperatureUnit = sensorModule.temperatureUnit
        HtSensorDbUtil.addSensorInfo(sensorInfo)

        sensorModule.maxAlarmTemperature=maxTemperature
        sensorModule.minAlarmTemperature=minTemperature
        sensorModule.maxAlarmHumidity=maxHumidity
        sensorModule.minAlarmHumidity=minHumidity


        // Limits go to the device only when the alarm is enabled; otherwise they are only saved
        // locally.
        if (enabled) {
            pendingCommand = -1
            mixManager.setHtAlarmValue(
                macAddress,
                minTemperature,
                maxTemperature,
                minHumidity,
                maxHumidity,
                alarmListener
            )
        }
    }

    fun loadSensor(macAddress: String) {
        this.macAddress = macAddress
        // The cast throws if the device at this address is not an HtSensorModule, and the !!
        // throws if there is no database record.
        this.sensorModule = mixManager.getDeviceByAddress(macAddress) as HtSensorModule
        this.sensorInfo = HtSensorDbUtil.queryHtSensorInfo(macAddress)!!
    }

    fun setAlarmEnabled(enabled: Boolean) {
        pendingCommand = 18
        val maxTemp: Float = sensorModule.maxAlarmTemperature
        val minTemp: Float = sensorModule.minAlarmTemperature
        val upHumi: Int = sensorModule.maxAlarmHumidity
        val downHumi: Int = sensorModule.minAlarmHumidity
        // All four limits at zero counts as never set. A toast is shown and !enabled is published
        // so the switch flips back, without touching the module, the database or the device.
        if (minTemp == 0F && maxTemp == 0F && downHumi == 0 && upHumi == 0) {
            ToastUtil.showToastRes(R.string.no_have_set_ht_value)
            switchAlarmLiveData.value = SettingResult(pendingCommand, !enabled)
            return
        }

        // The local state is updated before the device answers, and onAlarmSwitchChanged undoes it
        // if the device reports failure.
        sensorModule.setOpenHtAlarm(enabled)
        sensorInfo.isOpenHtAlarm=enabled
        HtSensorDbUtil.addSensorInfo(sensorInfo)


        // Enabling resends the stored limits, which switches the alarm on; disabling sends the off
        // command instead.
        if (enabled) {
            mixManager.setHtAlarmValue(
                macAddress,
                minTemp,
                maxTemp,
                downHumi,
                upHumi,
                alarmListener
            )
        } else {
            mixManager.setHtAlarmOff(
                macAddress,
                alarmListener
            )
        }
    }
}
