/*
 * Holds one door sensor's stored settings: id, MAC address, display name, password, room and a
 * reset flag. Every setter overwrites its field without checks. The empty constructor starts every
 * reference as null and isResetBefore as false.
 */
package com.valnora.sensor.client.db.bean;

/**
 * Row of table "DOOR_SENSOR_INFO", read and written by DoorSensorInfoDao.
 * The all-fields constructor takes the columns in table order.
 */
public class DoorSensorInfo {

    private Long id;
    private String macAddress;
    private String name;
    /**
     * Kept as the plain string it was given; neither the getter nor the setter transforms it.
     */
    private String password;
    private String room;
    private boolean isResetBefore;

    public DoorSensorInfo(Long id, String macAddress, String name, String password, String room, boolean isResetBefore) {
        this.id = id;
        this.macAddress = macAddress;
        this.name = name;
        this.password = password;
        this.room = room;
        this.isResetBefore = isResetBefore;
    }

    public DoorSensorInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRoom() {
        return this.room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * Named getIsResetBefore, keeping the field's is prefix, so callers use that name rather than
     * an isResetBefore() form.
     */
    public boolean getIsResetBefore() {
        return this.isResetBefore;
    }

    public void setIsResetBefore(boolean isResetBefore) {
        this.isResetBefore = isResetBefore;
    }

}
