/*
 * Wraps suspending configuration commands for one HT V3 sensor, each sent to the MAC address
 * stored by bindDevice. bindDevice must run first, since macAddress is lateinit and every command
 * reads it. Commands go to awaitX extensions on the shared SensorMixManager and return their
 * Boolean result. reset also clears the local database record when it succeeds, and forgetDevice
 * deletes the stored password before disconnecting.
 */
package com.valnora.sensor.client.model

import androidx.lifecycle.MutableLiveData
import com.melrelix.common.base.ResponseMessageHolder
import com.valnora.sensor.blev3.bean.HtSensorV3Module
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.client.db.HtV3SensorDbUtil
import com.valnora.sensor.client.util.awaitReset
import com.valnora.sensor.client.util.awaitSetHtAlarmValueV3
import com.valnora.sensor.client.util.awaitSetSensorName
import com.valnora.sensor.client.util.awaitSetTemperatureUnit
import com.valnora.sensor.client.util.awaitSwitchStorage
import com.valnora.sensor.mix.SensorMixManager

class HtV3Model(liveData: MutableLiveData<Any>) :
    ResponseMessageHolder(liveData) {
    /**
     * Reading this before bindDevice throws UninitializedPropertyAccessException.
     */
    private lateinit var macAddress: String

    val mixManager = SensorMixManager.getInstance(SensorApp.instance)

    /**
     * Parameters are taken max before min but passed to the extension min before max; keep this
     * reordering if either signature changes.
     */
    suspend fun setHtAlarmValue(
        alarmTemp1stEnable: Boolean,
        alarmTemp2ndEnable: Boolean,
        alarmTempMax: Float,
        alarmTempMin: Float,
        alarmHumiMax: Int,
        alarmHumiMin: Int
    ): Boolean =
        mixManager.awaitSetHtAlarmValueV3(
            macAddress,
            alarmTemp1stEnable,
            alarmTemp2ndEnable,
            alarmTempMin,
            alarmTempMax,
            alarmHumiMin,
            alarmHumiMax
        )

    suspend fun reset(): Boolean {
        val result = mixManager.awaitReset(macAddress)
        if (result) {
            // The local record is reset only after the device reports success, so a failed command
            // leaves the database untouched.
            HtV3SensorDbUtil.resetDevice(macAddress)
        }
        return result
    }

    fun bindDevice(macAddress: String) {
        this.macAddress = macAddress
        val device = mixManager.getDeviceByAddress(macAddress) as HtSensorV3Module
        // The !! makes binding throw NullPointerException when no stored info exists for this
        // address.
        val info = HtV3SensorDbUtil.queryHtSensorInfo(macAddress)!!
    }

    suspend fun setSensorName(name: String): Boolean =
        mixManager.awaitSetSensorName(macAddress, name)

    suspend fun setTemperatureUnit(celsius: Boolean): Boolean =
        mixManager.awaitSetTemperatureUnit(macAddress, celsius)

    suspend fun switchStorage(on: Boolean): Boolean =
        mixManager.awaitSwitchStorage(macAddress, on)

    suspend fun forgetDevice(): Boolean {
        HtV3SensorDbUtil.deleteHtSensorPassword(macAddress)
        mixManager.disConnect(macAddress)
        // Returns true whatever the disconnect does; the password is deleted before disconnecting.
        return true
    }
}
