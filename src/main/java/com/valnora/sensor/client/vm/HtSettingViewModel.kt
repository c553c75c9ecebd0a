/*
 * Alarm-settings view model for one Ht sensor, chosen by MAC address, that hands all work to an
 * HtAlarmViewModel model obtained through createModel. On construction it loads that sensor into
 * the model and sets the model's switchAlarmLiveData to settingLiveData, so whatever the model
 * writes there reaches observers of settingLiveData.
 */
package com.valnora.sensor.client.vm

import androidx.lifecycle.MutableLiveData
import com.melrelix.common.base.BaseViewModel
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.HtSensorDbUtil
import com.valnora.sensor.client.model.HtAlarmViewModel
import com.valnora.sensor.client.model2.SettingResult
import com.valnora.sensor.mix.SensorMixManager

class HtSettingViewModel(private val macAddress: String) :
    BaseViewModel<HtAlarmViewModel>() {
    val settingLiveData: MutableLiveData<SettingResult> = MutableLiveData()

    init {
        SensorMixManager.getInstance(SensorApp.getAppContext())
        var liveData = MutableLiveData<Any>()
        model.loadSensor(macAddress)
        model.switchAlarmLiveData = settingLiveData
        // The non-null assertion throws NullPointerException when no stored record exists for
        // macAddress, so construction fails for an unknown sensor.
        HtSensorDbUtil.queryHtSensorInfo(macAddress)!!
    }

    override fun createModel(msgLiveData: MutableLiveData<Any>): HtAlarmViewModel {
        return HtAlarmViewModel(msgLiveData)
    }

    /**
     * Passes the enable flag and both the temperature and humidity bounds to the model in one
     * call, with no range checks here.
     */
    fun applySettings(enableAlarm: Boolean, tmpMax: Float, tmpMin: Float, humMax: Int, humMin: Int) {
        model.saveAlarmSettings(enableAlarm, tmpMax, tmpMin, humMax, humMin)
    }

    fun setEnabled(enabled: Boolean) {
        model.setAlarmEnabled(enabled)
    }
}
