/*
 * Starts and stops scanning through SensorMixManager and hands each list of SensorModule results
 * to the caller's callback via deliverScanResult. The scanning flag tracks the last start or stop
 * call.
 */
package com.valnora.sensor.client.control

import com.valnora.sensor.ble.bean.SensorModule
import com.melrelix.radar.utils.LogUtil
import com.valnora.sensor.client.app.SensorApp
import com.valnora.sensor.mix.SensorMixManager
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class MixScanRepository {
    private val mixManager = SensorMixManager.getInstance(SensorApp.instance)
    @Volatile
    private var scanning = AtomicBoolean(false)

    private fun deliverScanResult(callback: (ArrayList<SensorModule>) -> Unit, sensorList: ArrayList<SensorModule>) {



        callback(sensorList)
    }

    fun startScan(callback: (ArrayList<SensorModule>) -> Unit) {
        LogUtil.e("tetetetete","repo startScan")
        scanning.set(true)
        // The lambda wraps the caller's callback, so each list SensorMixManager reports reaches it
        // unchanged.
        mixManager.startScan { sensorList -> deliverScanResult(callback, sensorList) }
    }

    fun stopScan() {
        LogUtil.e("tetetetete","repo stopScan")
        mixManager.stopScan()
        scanning.set(false)
    }


}
