/*
 * A sensor module extended with addTime, the millisecond timestamp of its last accepted packet,
 * which the scanner refreshes on every packet and checks against its expiry window.
 */
package app.sensor.assettag;

import com.valnora.sensor.ble.bean.SensorModule;

public class AssetTagSensor extends SensorModule {

    private long addTime;

    public AssetTagSensor(String macAddress, String name, int type) {
        super(macAddress, name, 41);
    }

    public long getAddTime() {
        return this.addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public String toString() {
        return "AssetTagSensor{addTime=" + this.addTime + ", macAddress='" + this.macAddress + "', mMinewFrameMap=" + this.mMinewFrameMap + ", name='" + this.name + "', rssi=" + this.rssi + "}";
    }
}
