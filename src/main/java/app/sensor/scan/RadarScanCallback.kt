/*
 * Adapts the radar scan listener to a single Kotlin callback, so the interim results and the list
 * sent on stop both reach the same function as an ArrayList.
 */
package app.sensor.scan

import com.melrelix.radar.bean.RadarSensor
import com.melrelix.radar.interfaces.OnScanSensorResultListener

class RadarScanCallback(
    private val callback: (ArrayList<RadarSensor>) -> Unit
) : OnScanSensorResultListener {

    override fun onScanResult(result: List<RadarSensor>?) {
        callback(result as ArrayList<RadarSensor>)
    }

    override fun onStopScan(result: List<RadarSensor>?) {
        callback(result as ArrayList<RadarSensor>)
    }
}
