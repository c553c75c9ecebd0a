/*
 * Runs an AssetTagSensor scan through ScanFacade. startScan wraps the caller's lambda in
 * ScanCallbackAdapter, which forwards both interim results and the list reported on stop to that
 * same lambda. stopScan ends the scan with the application context.
 */
package com.valnora.sensor.client.control

import app.sensor.assettag.AssetTagSensor
import app.scan.api.ScanCallback2
import app.scan.impl.ScanFacade
import com.valnora.sensor.client.app.SensorApp
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

class ScanRepository {
    private val scanner = ScanFacade.getInstance()

    @Volatile
    private var scanning = AtomicBoolean(false)

    fun startScan(callback: (ArrayList<AssetTagSensor>) -> Unit) {
        scanning.set(true)
        // The second argument is 12 * 60 * 60 * 1000 = 43,200,000 ms, that is twelve hours.
        scanner.startScan(SensorApp.instance, 12 * 60 * 60 * 1000L, ScanCallbackAdapter(callback))
    }

    fun stopScan() {
        scanner.stopScan(SensorApp.instance)
        scanning.set(false)
    }

    // 内部类，实现ScanCallback2接口
    class ScanCallbackAdapter(private val callback: (ArrayList<AssetTagSensor>) -> Unit) : ScanCallback2 {
        override fun onScanResult(assetTagSensors: List<AssetTagSensor>?) {
            // 将List<AssetTagSensor>转换为ArrayList<AssetTagSensor>并调用callback
            callback.invoke(assetTagSensors as ArrayList<AssetTagSensor>)
        }

        /**
         * The caller cannot tell this stop report from a regular result, since both arrive through
         * the same lambda.
         */
        override fun onStopScan(assetTagSensors: List<AssetTagSensor>?) {

            // 将List<AssetTagSensor>转换为ArrayList<AssetTagSensor>并调用callback
            callback.invoke(assetTagSensors as ArrayList<AssetTagSensor>)
        }
    }
}
