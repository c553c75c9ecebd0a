/*
 * Runs industrial sensor BLE scans through the library's singleton manager using the application
 * context. The caller's function is wrapped in IndustrySensorScanCallback and receives every
 * result list, including the one sent on stop. scanning is set before a scan starts and cleared
 * after it stops.
 */
package app.sensor.scan

import com.valnora.sensor.client.app.SensorApp
import com.rennotia.industry.bean.IndustrialHtSensor
import com.rennotia.industry.manager.IndustrySensorBleManager
import java.util.concurrent.atomic.AtomicBoolean

class IndustrySensorScanner {

    private val bleManager = IndustrySensorBleManager.getInstance()
    @Volatile
    private var scanning = AtomicBoolean(false)

    fun startScan(onResult: (ArrayList<IndustrialHtSensor>) -> Unit) {
        scanning.set(true)
        bleManager.startScan(
            SensorApp.Companion.getAppContext(),
            IndustrySensorScanCallback(onResult)
        )
    }

    fun stopScan() {
        bleManager.stopScan(SensorApp.Companion.getAppContext())
        scanning.set(false)

    }
}
