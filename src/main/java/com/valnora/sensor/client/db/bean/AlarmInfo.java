/*
 * Holds one alarm record as plain fields: an id, the MAC address and name it refers to, an int
 * type, a long time and a free-text remark. Nothing is checked, and each setter just replaces its
 * field. The empty constructor leaves the id and strings null and the numbers zero.
 */
package com.valnora.sensor.client.db.bean;

/**
 * Row of table "ALARM_INFO", read and written by AlarmInfoDao.
 * The all-fields constructor takes the columns in table order.
 */
public class AlarmInfo {

    /**
     * Boxed so a record can exist with no id, unlike the primitive type and time.
     */
    private Long id;
    private String macAddress;
    private String name;
    private int type;
    private long time;
    private String remark;

    public AlarmInfo(Long id, String macAddress, String name, int type, long time, String remark) {
        this.id = id;
        this.macAddress = macAddress;
        this.name = name;
        this.type = type;
        this.time = time;
        this.remark = remark;
    }

    public AlarmInfo() {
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

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
