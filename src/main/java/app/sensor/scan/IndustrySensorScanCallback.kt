/*
 * Adapts the industrial sensor scan listener to a single Kotlin callback, so the interim results
 * and the list delivered on stop both reach the same function as an ArrayList.
 */
package app.sensor.scan

import com.rennotia.industry.bean.IndustrialHtSensor
import com.rennotia.industry.interfaces.OnScanSensorResultListener

class IndustrySensorScanCallback(
    private val callback: (ArrayList<IndustrialHtSensor>) -> Unit
) : OnScanSensorResultListener {

    override fun onScanResult(result: List<IndustrialHtSensor>?) {
        callback(result as ArrayList<IndustrialHtSensor>)
    }

    override fun onStopScan(result: List<IndustrialHtSensor>?) {
        callback(result as ArrayList<IndustrialHtSensor>)
    }
}
