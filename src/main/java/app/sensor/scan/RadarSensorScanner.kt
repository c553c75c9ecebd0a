/*
 * Runs radar BLE scans through the library's singleton manager with the application context and a
 * fixed duration in milliseconds. The caller's function is wrapped in RadarScanCallback and
 * receives every result list, including the final one. scanning is set before a scan starts and
 * cleared after it stops.
 */
package app.sensor.scan

import com.melrelix.radar.bean.RadarSensor
import com.melrelix.radar.manager.RadarSensorBleManager
import com.valnora.sensor.client.app.SensorApp
import java.util.concurrent.atomic.AtomicBoolean

class RadarSensorScanner {

    private val bleManager = RadarSensorBleManager.getInstance()
    @Volatile
    private var scanning = AtomicBoolean(false)

    fun startScan(onResult: (ArrayList<RadarSensor>) -> Unit) {
        scanning.set(true)
        bleManager.startScan(
            SensorApp.Companion.getAppContext(),
            43200000L, // 12 小时（毫秒）
            RadarScanCallback(onResult)
        )
    }

    fun stopScan() {
        bleManager.stopScan(SensorApp.Companion.getAppContext())
        scanning.set(false)

    }
}
