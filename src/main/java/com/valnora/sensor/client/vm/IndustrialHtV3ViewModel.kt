/*
 * Holds the settings screen state for one sensor, identified by its MAC address, and pushes edits
 * to it through an IndustrialHtModel. Start-up values come from the device object that
 * SensorMixManager returns and are copied into observable fields for data binding. Each setter
 * asks the model first and changes local state only when the model returns true. Local state here
 * is the in-memory sensor, the stored IndustrialHtSensorInfo record and the matching observable. A
 * false result leaves all three unchanged, so the screen keeps showing the last confirmed values.
 */
package com.valnora.sensor.client.vm

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.blev3.bean.IndustrialHtSensor
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.IndustrialHtSensorDbUtil
import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo
import com.valnora.sensor.client.model.IndustrialHtModel
import com.valnora.sensor.client.model2.WriteDataResult
import com.valnora.sensor.client.util.DataUtil
import com.valnora.sensor.client.util.NumUtils
import com.valnora.sensor.mix.SensorMixManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IndustrialHtV3ViewModel(private val macAddress:String) : ViewModel() {
    /**
     * Shared manager instance, built from the application context, that looks up the live device
     * by address in init.
     */
    private val mixManager:SensorMixManager = SensorMixManager.getInstance(SensorApp.instance)
    /**
     * Database copy of the sensor's settings; every successful change is mirrored here and saved,
     * so the stored record keeps up with the in-memory sensor.
     */
    val sensorInfo: IndustrialHtSensorInfo
    val sensor: IndustrialHtSensor
    private val model: IndustrialHtModel
    var firmwareVersion:String
        private set
    var sensorName:String
        private set
    val broadcastPower:ObservableInt
    val broadcastInterval:ObservableInt
    val broadcastHtFrameInterval:ObservableInt
    val broadcastDeviceInfoFrameInterval:ObservableInt
    val dataCollectionInterval:ObservableInt
    val dataCollectionIntervalText:ObservableField<String>
    var delayedRecordingTime:ObservableInt
        private set
    var delayedRecordingTimeText:ObservableField<String>
        private set
    val alarmTemp1Text :ObservableField<String>
    val alarmTemp2Text :ObservableField<String>
    val alarmHumidityText :ObservableField<String>
    /**
     * Plain booleans rather than observables, so the view reads them through the getters below and
     * is not told when they change.
     */
    private var alarmTemp1Enabled:Boolean
    private var alarmTemp2Enabled:Boolean
    private var alarmHumidityEnabled:Boolean
    val isAlarmTemp1Enabled get() = alarmTemp1Enabled
    val isAlarmTemp2Enabled get() = alarmTemp2Enabled
    val isAlarmHumidityEnabled get() = alarmHumidityEnabled

    suspend fun isConnected(): Boolean{
        return  model.reset()
    }

    init {
        // Throws if the database has no record for this address, so the view model can only be
        // built for a sensor that is already stored.
        sensorInfo = IndustrialHtSensorDbUtil.queryHtSensorInfo(macAddress)!!
        // Throws if the manager returns null or a device that is not an IndustrialHtSensor.
        sensor = mixManager.getDeviceByAddress(macAddress) as IndustrialHtSensor
        model = IndustrialHtModel(macAddress)
        firmwareVersion = sensor.firmwareVersion
        sensorName = sensor.name
        broadcastPower = ObservableInt(sensor.broadcastPower)
        broadcastInterval = ObservableInt(sensor.broadcastInterval)
        broadcastHtFrameInterval = ObservableInt(sensor.broadcastHtFrameInterval)
        broadcastDeviceInfoFrameInterval = ObservableInt(sensor.broadcastDeviceInfoFrameInterval)
        dataCollectionInterval = ObservableInt(sensor.dataCollectionInterval)
        // Text has the shape "<hours>h : <minutes>min: <seconds>s", each part taken from the same
        // interval value by DataUtil; setDataCollectionInterval rebuilds it the same way.
        dataCollectionIntervalText = ObservableField<String>(DataUtil.getHour(
            dataCollectionInterval.get()).toString() + "h : " + DataUtil.getMinute(
            dataCollectionInterval.get()) + "min: " + DataUtil.getSecond(dataCollectionInterval.get()) + "s"
        )
        delayedRecordingTime = ObservableInt(sensor.delayedRecordingTime)
        delayedRecordingTimeText = ObservableField<String>(DataUtil.getHour(delayedRecordingTime.get()).toString() + "h : " + DataUtil.getMinute(delayedRecordingTime.get()) + "min")
        // Unit 0 shows Celsius with one decimal, e.g. min -10 and max 40 give "-10.0°C--40.0°C";
        // any other unit shows the values passed through NumUtils.translateTemp with a °F suffix.
        alarmTemp1Text = ObservableField(
            if (sensor.temperatureUnit == 0) {
                "${NumUtils.setScale(sensor.alarmMinTemp1st, 1)}°C--${NumUtils.setScale(sensor.alarmMaxTemp1st, 1)}°C"
            } else {
                "${NumUtils.translateTemp(sensor.alarmMinTemp1st,1)}°F--${NumUtils.translateTemp(sensor.alarmMaxTemp1st,1)}°F"
            }
        )
        alarmTemp2Text = ObservableField(
            if (sensor.temperatureUnit == 0) {
                "${NumUtils.setScale(sensor.alarmMinTemp2nd, 1)}°C--${NumUtils.setScale(sensor.alarmMaxTemp2nd, 1)}°C"
            } else {
                "${NumUtils.translateTemp(sensor.alarmMinTemp2nd,1)}°F--${NumUtils.translateTemp(sensor.alarmMaxTemp2nd,1)}°F"
            }
        )
        // Humidity bounds are whole numbers, so min 20 and max 80 give "20%--80%".
        alarmHumidityText = ObservableField( "${sensor.alarmMinHumi}%" + "--" + "${sensor.alarmMaxHumi}%")

        alarmTemp1Enabled = sensor.isAlarmTemp1st
        alarmTemp2Enabled = sensor.isAlarmTemp2nd
        alarmHumidityEnabled = sensor.isAlarmHumidity

    }

    /**
     * Fire-and-forget toggle: it reuses the current bounds and only changes the enabled flag, and
     * the caller gets no result.
     */
    fun alarmHumiditySwitch(value:Boolean){
        viewModelScope.launch {
            val min = sensor.alarmMinHumi
            val max = sensor.alarmMaxHumi
            // modifyHumidityAlarm already stores the flag and saves the record on success; the
            // lines below repeat that before updating the local flag.
            if(modifyHumidityAlarm(value, min, max)){
                sensor.isAlarmHumidity = value
                sensorInfo.isAlarmHumidity = value
                IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
                // Runs only after the model accepted the change, so a failed write leaves
                // isAlarmHumidityEnabled at its old value.
                withContext(Dispatchers.Main){ alarmHumidityEnabled = value }
            }
        }
    }

    fun alarmTemperature1Switch(value:Boolean){
        viewModelScope.launch {
            val min  = sensor.alarmMinTemp1st
            val max = sensor.alarmMaxTemp1st
            if(modifyTemperatureAlarm1(value,min,max)){
                sensor.isAlarmTemp1st = value
                sensorInfo.isAlarmTemp1st = value
                IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
                withContext(Dispatchers.Main){ alarmTemp1Enabled = value }
            }
        }
    }

    fun alarmTemperature2Switch(value:Boolean){
        viewModelScope.launch {
            val min  = sensor.alarmMinTemp2nd
            val max = sensor.alarmMaxTemp2nd
            if(modifyTemperatureAlarm2(value,min,max)) {
                sensor.isAlarmTemp2nd = value
                sensorInfo.isAlarmTemp2nd = value
                IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
                withContext(Dispatchers.Main){ alarmTemp2Enabled = value }
            }
        }
    }

    /**
     * Same order as the other setters: the model call first, then the sensor, the database record
     * and last the observable on the main thread, which data binding expects.
     */
    suspend fun setBroadcastInterval(interval:Int): Boolean{
        val r = model.setBroadcastInterval(interval)
        if(r){
            sensor.broadcastInterval = interval
            sensorInfo.broadcastInterval = interval
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            withContext(Dispatchers.Main){  broadcastInterval.set(interval) }
        }
        return r
    }

    suspend fun setBroadcastPower(power:Int): Boolean{
        LogUtil.e("setBroadcastPower","power="+power)
        val r = model.setBroadcastPower(power)
        if(r) {
            sensor.broadcastPower = power
            sensorInfo.broadcastPower = power
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            withContext(Dispatchers.Main){  broadcastPower.set(power) }
        }
        return r
    }

    suspend fun setDataCollectionInterval(interval:Int): Boolean{
        val r = model.setDataCollectionInterval(interval)
        if(r){
            sensor.dataCollectionInterval  = interval
            sensorInfo.dataCollectionInterval = interval
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            withContext(Dispatchers.Main){
                dataCollectionInterval.set(interval)
                // Rebuilt from the observable that was just set, so the text and the number stay
                // in step.
                dataCollectionIntervalText.set(
                    DataUtil.getHour(dataCollectionInterval.get()).toString() + "h : " + DataUtil.getMinute(
                        dataCollectionInterval.get()
                    ) + "min: " + DataUtil.getSecond(dataCollectionInterval.get()) + "s"
                )
            }
        }
        return r
    }

    suspend fun setDelayedRecordingTime(time:Int): Boolean{
        val r = model.setDelayedRecordingTime(time)
        if(r){
            sensor.delayedRecordingTime = time
            sensorInfo.delayedRecordingTime = time
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            withContext(Dispatchers.Main){
                delayedRecordingTime.set(time)
                delayedRecordingTimeText.set(
                    DataUtil.getHour(
                        delayedRecordingTime.get()
                    ).toString() + "h : " + DataUtil.getMinute(delayedRecordingTime.get()) + "min"
                )
            }
        }
        return r
    }

    /**
     * Both frame intervals go to the model in one call, and both are stored together only if that
     * call succeeds.
     */
    suspend fun setMultiBroadcastInterval(htInterval:Int,infoInterval:Int):Boolean{
        val r = model.setMultiBroadcastInterval(htInterval,infoInterval)
        if(r){
            sensor.broadcastHtFrameInterval = htInterval
            sensor.broadcastDeviceInfoFrameInterval = infoInterval
            sensorInfo.broadcastHtFrameInterval = htInterval
            sensorInfo.broadcastDeviceInfoFrameInterval = infoInterval
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            withContext(Dispatchers.Main){
                broadcastHtFrameInterval.set(htInterval)
                broadcastDeviceInfoFrameInterval.set(infoInterval)
            }
        }
        return r
    }

    /**
     * Unlike the other setters, the name is saved through updateHtName instead of writing the
     * whole record.
     */
    suspend fun setSensorName(name:String): Boolean{
        val r = model.setSensorName(name)
        if(r){
            sensorInfo.name = name
            IndustrialHtSensorDbUtil.updateHtName(macAddress,name)
            sensor.name = name
            // sensorName is a plain property, so a bound view is not notified; callers have to
            // read it again.
            sensorName = name
        }
        return r
    }

    /**
     * true is stored as unit 0 and false as 1, which is the value the alarm texts test. Existing
     * alarm texts are not rebuilt here, so they keep the old unit until their alarm is next
     * changed.
     */
    suspend fun setTemperatureUnit(celsius:Boolean):Boolean{
        val r = model.setTemperatureUnit(celsius)
        if(r){
            sensor.temperatureUnit = if(celsius) 0 else 1
            sensorInfo.temperatureUnit = if(celsius) 0 else 1
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
        }
        return r
    }

    /**
     * Only the in-memory sensor flag is updated; sensorInfo and the database are not touched.
     */
    suspend fun switchStorage(openStorage:Boolean):Boolean{
        val r = model.switchStorage(openStorage)
        if(r){
            sensor.isOpenStorage = openStorage
        }
        return r
    }

    /**
     * Returns the model's export result unchanged, without touching any local state.
     */
    suspend fun loadHistory(): WriteDataResult {
        return model.exportHistoryData()
    }

    /**
     * Sets the enabled flag and both bounds in one model call, then copies all three to the sensor
     * and the record and rebuilds the percentage text.
     */
    suspend fun modifyHumidityAlarm(enabled: Boolean,min:Int,max:Int): Boolean{
        val r = model.setAlarm(enabled, min, max)
        if(r){
            sensor.isAlarmHumidity =enabled
            sensor.alarmMinHumi = min
            sensor.alarmMaxHumi = max
            sensorInfo.isAlarmHumidity =enabled
            sensorInfo.alarmMinHumi = min
            sensorInfo.alarmMaxHumi = max
            IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
            withContext(Dispatchers.Main) {
                alarmHumidityText.set("${sensor.alarmMinHumi}%" + "--" + "${sensor.alarmMaxHumi}%")
            }
        }
        return r
    }

    suspend fun modifyTemperatureAlarm1(enabled: Boolean,min:Float,max:Float): Boolean{
        var r = false
        // The model is only called when the new range differs from the second alarm's range in at
        // least one bound; when both bounds match, the method returns false without calling it.
        // This also applies to alarmTemperature1Switch, which passes the current range.
        if (min != sensor.alarmMinTemp2nd || max != sensor.alarmMaxTemp2nd) {
             r = model.setTemp1stAlarm(enabled, min, max)
             if(r){
                 sensor.isAlarmTemp1st = enabled
                 sensor.alarmMinTemp1st = min
                 sensor.alarmMaxTemp1st = max
                 sensorInfo.isAlarmTemp1st = enabled
                 sensorInfo.alarmMinTemp1st = min
                 sensorInfo.alarmMaxTemp1st = max
                 IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
                 // The text is rebuilt from the stored unit, so it uses whichever unit was set
                 // last.
                 withContext(Dispatchers.Main) {
                     alarmTemp1Text.set(
                         if (sensor.temperatureUnit == 0) {
                             "${NumUtils.setScale(sensor.alarmMinTemp1st, 1)}°C--${NumUtils.setScale(sensor.alarmMaxTemp1st, 1)}°C"
                         } else {
                             "${NumUtils.translateTemp(sensor.alarmMinTemp1st,1)}°F--${NumUtils.translateTemp(sensor.alarmMaxTemp1st,1)}°F"
                         }
                     )
                 }
             }

        }
        return r
    }

    suspend fun modifyTemperatureAlarm2(enabled: Boolean,min:Float,max:Float): Boolean{
        var r = false
        // Mirrors the check in modifyTemperatureAlarm1: a range equal to the first alarm's range
        // is not sent, and false is returned.
        if(min != sensor.alarmMinTemp1st || max != sensor.alarmMaxTemp1st){
             r = model.setHumidityAlarm(enabled, min, max)
            if(r){
                sensor.isAlarmTemp2nd = enabled
                sensor.alarmMinTemp2nd = min
                sensor.alarmMaxTemp2nd = max
                sensorInfo.isAlarmTemp2nd = enabled
                sensorInfo.alarmMinTemp2nd = min
                sensorInfo.alarmMaxTemp2nd = max
                IndustrialHtSensorDbUtil.addOrUpdateSensorItem(sensorInfo)
                withContext(Dispatchers.Main) {
                    alarmTemp2Text.set(
                        if (sensor.temperatureUnit == 0) {
                            "${NumUtils.setScale(sensor.alarmMinTemp2nd, 1)}°C--${NumUtils.setScale(sensor.alarmMaxTemp2nd, 1)}°C"
                        } else {
                            "${NumUtils.translateTemp(sensor.alarmMinTemp2nd,1)}°F--${NumUtils.translateTemp(sensor.alarmMaxTemp2nd,1)}°F"
                        }
                    )
                }
            }
        }
        return r
    }

    suspend fun isOnline(): Boolean{
        return model.powerOff()
    }

}
