/*
 * Receives lists of asset-tag sensors, repeatedly while a scan runs and once more when it stops.
 */
package app.scan.api;

import app.sensor.assettag.AssetTagSensor;

import java.util.List;

public interface ScanCallback2 {

    void onStopScan(List<AssetTagSensor> sensorList);

    void onScanResult(List<AssetTagSensor> sensorList);
}
