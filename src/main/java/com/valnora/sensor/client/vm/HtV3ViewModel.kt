/*
 * Holds the settings of one humidity and temperature sensor, picked by its address. Each change is
 * first sent through the model, and only when that call returns true are the stored record and the
 * in-memory module updated, so a refused change leaves both as they were. Alarm changes always
 * send the enable flags and both limit pairs together, taking whichever values the caller does not
 * change from the module's current state.
 */
package com.valnora.sensor.client.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import com.melrelix.common.base.BaseViewModel
import com.valnora.sensor.blev3.bean.HtSensorV3Module
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.HtV3SensorDbUtil
import com.valnora.sensor.client.db.bean.HtV3SensorInfo
import com.valnora.sensor.client.model.HtV3Model
import com.valnora.sensor.mix.SensorMixManager

class HtV3ViewModel constructor(private val macAddress: String) :
    BaseViewModel<HtV3Model>(){

    private val sensorMixManager = SensorMixManager.getInstance(SensorApp.instance)

    /**
     * The `!!` throws during construction when no stored record exists for the address, so a
     * record must be saved before this view model is created.
     */
    val sensorInfo: HtV3SensorInfo = HtV3SensorDbUtil.queryHtSensorInfo(macAddress)!!

    /**
     * The cast throws if the manager returns no device or a device of another type for this
     * address.
     */
    val sensorModule = sensorMixManager.getDeviceByAddress(macAddress) as HtSensorV3Module

    private val connectState = UnPeekLiveData<Boolean>()
    private val refreshState = UnPeekLiveData<Boolean>()

    override fun createModel(msgLiveData: MutableLiveData<Any>): HtV3Model =
        HtV3Model(msgLiveData)

    init {
        // Binds the model to this address before any of the suspend calls below use it.
        model.bindDevice(macAddress)
    }


    suspend fun modifyAlarmHumidity(minHumi: Int, maxHumi: Int) :Boolean{

        Log.e("tetetetete", "modifyAlarmHumidity highHumi: $maxHumi ，" +
                " lowHimi: $minHumi")
        // The alarm call takes both ranges and both flags at once, so the current flags and
        // temperature limits are read from the module to be sent again unchanged.
        val tempAlarmTemperature = sensorModule.isAlarmTemperature
        val tempAlarmHumidity = sensorModule.isAlarmHumidity

        val tempAlarmTempMax = sensorModule.maxAlarmTemperature
        val tempAlarmTempMin = sensorModule.minAlarmTemperature

        // Arguments go max before min; minHumi 30 and maxHumi 70 arrive as maxHumi 70, minHumi 30.
        val result = validateAlarm(tempAlarmTemperature, tempAlarmHumidity, tempAlarmTempMax, tempAlarmTempMin,maxHumi,minHumi)
        // The record and the module take the values only when the device accepts them.
        if (result) {
            sensorInfo.alarmMinHumi =  minHumi
            sensorInfo.alarmMaxHumi = maxHumi
            HtV3SensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            sensorModule.setMinAlarmHumidity(minHumi)
            sensorModule.setMaxAlarmHumidity(maxHumi)
        }
        return result
    }

    /**
     * Mirrors modifyAlarmHumidity, keeping the current humidity limits and changing only the
     * temperature pair.
     */
    suspend fun modifyAlarmTemperature(minTemp: Float, maxTemp:Float):Boolean {
        Log.e("tetetetete", "modifyAlarmTemperature highTemp: $maxTemp ，" + " lowTemp: $minTemp")
        val tempAlarmTemperature = sensorModule.isAlarmTemperature
        val tempAlarmHumidity = sensorModule.isAlarmHumidity

        val tempAlarmHumiMax = sensorModule.maxAlarmHumidity
        val tempAlarmHumiMin = sensorModule.minAlarmHumidity


        val result = validateAlarm(tempAlarmTemperature, tempAlarmHumidity, maxTemp, minTemp, tempAlarmHumiMax, tempAlarmHumiMin)

        if (result) {
            sensorInfo.alarmMinTemp =  minTemp
            sensorInfo.alarmMaxTemp = maxTemp
            HtV3SensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            sensorModule.setMaxAlarmTemperature(maxTemp)
            sensorModule.setMinAlarmTemperature(minTemp)
        }

        return  result
    }

    /**
     * Sends all six alarm values through model.setHtAlarmValue and returns its result unchanged,
     * which the callers use as acceptance.
     */
    suspend fun validateAlarm(isAlarmTemperature:Boolean, isAlarmHumidity:Boolean, maxTemp:Float,
                                         minTemp:Float, maxHumi:Int, minHumi:Int):Boolean{
        return  model.setHtAlarmValue(isAlarmTemperature, isAlarmHumidity, maxTemp, minTemp, maxHumi, minHumi)

    }

    suspend fun syncSensorInfo(): Boolean {
        return model.reset()

    }

    suspend fun setSensorName(name: String):Boolean {
        val r = model.setSensorName(name)
        if (r) {
            HtV3SensorDbUtil.updateHtName(macAddress, name)
            sensorModule.name = name
        }

        return r
    }

    suspend fun setTemperatureUnit(celsius: Boolean): Boolean {
        val r = model.setTemperatureUnit(celsius)
        // Celsius is stored as unit 0, any other choice as 1.
        if (r) sensorModule.temperatureUnit = if (celsius) 0 else 1
        return r
    }

    suspend fun switchAlarm( isAlarmTemp: Boolean, isAlarmHumi: Boolean, ):Boolean {
        val highTemp =  sensorModule.maxAlarmTemperature
        val lowTemp =  sensorModule.minAlarmTemperature
        val highHumi = sensorModule.maxAlarmHumidity
        val lowHmi = sensorModule.minAlarmHumidity
        // Only the flags change here; all four limits are sent again as the module currently holds
        // them.
        val result = validateAlarm(isAlarmTemp,isAlarmHumi, highTemp,lowTemp,highHumi,lowHmi)
        if (result) {
            sensorInfo.isAlarmTemperature = isAlarmTemp
            sensorInfo.isAlarmHumidity = isAlarmHumi
            HtV3SensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            sensorModule.isAlarmTemperature = isAlarmTemp
            sensorModule.isAlarmHumidity = isAlarmHumi
        }
        return result
    }

    suspend fun switchStorage(isOpen: Boolean):Boolean {
        // `apply` returns the Boolean itself, so the model's result goes back unchanged after the
        // module is updated on success.
        return model.switchStorage(isOpen).apply {
            if (this) {
                sensorModule.isOpenStorage = isOpen
            }
        }
    }

    suspend fun refreshSensor():Boolean {
        return model.forgetDevice()
    }
}
