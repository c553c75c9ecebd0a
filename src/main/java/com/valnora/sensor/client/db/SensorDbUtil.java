/*
 * Static helpers over the app's shared greenDAO session that store and look up sensor records,
 * alarm settings and temperature/humidity history, each keyed by MAC address. The sensor and alarm
 * writes are upserts: each first queries by MAC (plus type for alarms) and updates only when
 * exactly one row matches, otherwise inserts. Lookups return null rather than throwing when
 * nothing suitable matches.
 */
package com.valnora.sensor.client.db;

import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.bean.AlarmInfo;
import com.valnora.sensor.client.db.bean.SensorHTDataBean;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.db.manager.AlarmInfoDao;
import com.valnora.sensor.client.db.manager.DaoSession;
import com.valnora.sensor.client.db.manager.SensorHTDataBeanDao;
import com.valnora.sensor.client.db.manager.SensorInfoDao;
import com.valnora.sensor.ble.bean.HtHistoryData;

import java.util.List;

public class SensorDbUtil {

    /**
     * Fetched once when the class is first loaded, so the application instance must already hold
     * its session before any method here runs.
     */
    private static DaoSession sDaoSession = SensorApp.getInstance().getDaoSession();

    private SensorDbUtil() {
    }


    public static void addSensorInfo(SensorInfo sensorInfo){
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        // Counts existing rows with this MAC to decide between update and insert.
        List<SensorInfo> sensorInfoList = sensorInfoDao.queryBuilder().where(SensorInfoDao.Properties.MacAddress.eq(sensorInfo.getMacAddress())).build().list();
        // Update happens only for exactly one match; zero matches or duplicates both fall through
        // to insert, and update locates the row by the entity's key rather than by MAC.
        if (sensorInfoList != null && sensorInfoList.size() == 1){
            sensorInfoDao.update(sensorInfo);
        }else {
            sensorInfoDao.insert(sensorInfo);
        }
    }

    public static SensorInfo querySensorInfo(String macAddress) {
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        List<SensorInfo> sensorInfoList = sensorInfoDao.queryBuilder().where(SensorInfoDao.Properties.MacAddress.eq(macAddress)).build().list();
        // Both an empty result and more than one match yield null, so a duplicated MAC reads as
        // absent.
        if (sensorInfoList == null || sensorInfoList.size() != 1){
            return null;
        }
        return sensorInfoList.get(0);
    }


    public static List<SensorInfo> queryAllSensorInfo(){
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        return sensorInfoDao.queryBuilder().build().list();
    }

    public static void deleteDevicePassword(String macAddress){
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        List<SensorInfo> sensorInfoList = sensorInfoDao.queryBuilder().where(SensorInfoDao.Properties.MacAddress.eq(macAddress)).build().list();
        // Does nothing unless exactly one row has this MAC; the password is then overwritten with
        // an empty string and saved.
        if (sensorInfoList != null && sensorInfoList.size()==1){
            sensorInfoList.get(0).setPassword("");
            sensorInfoDao.update(sensorInfoList.get(0));
        }
    }


    public static void addAlarmInfo(AlarmInfo mAlarmInfo){
        AlarmInfoDao dao = sDaoSession.getAlarmInfoDao();
        // The two where clauses combine with AND, so a MAC can have one alarm row per type.
        List<AlarmInfo> alarmInfo = dao.queryBuilder().where(AlarmInfoDao.Properties.MacAddress.eq(mAlarmInfo.getMacAddress()))
                .where(AlarmInfoDao.Properties.Type.eq(mAlarmInfo.getType())).build().list();
        if (alarmInfo != null && alarmInfo.size() == 1){
            dao.update(mAlarmInfo);
        }else {
            dao.insert(mAlarmInfo);
        }
    }

    public static AlarmInfo queryAlarmInfo(String address){
        AlarmInfoDao dao = sDaoSession.getAlarmInfoDao();
        List<AlarmInfo> alarmInfo = dao.queryBuilder().where(AlarmInfoDao.Properties.MacAddress.eq(address)).build().list();
        // Matches on MAC only, ignoring type, and returns the first row of any found.
        if (alarmInfo != null && alarmInfo.size() !=0){
            return alarmInfo.get(0);
        }else {
            return null;
        }
    }

    public static void addHtHistoryData(String macAddress, List<HtHistoryData> records){

    }

    public static void addHtHistoryData(String macAddress, HtHistoryData record){
        SensorHTDataBeanDao sensorHTDataBeanDao = sDaoSession.getSensorHTDataBeanDao();
        // Copies the four fields of the history record into a new entity; each call inserts a row,
        // so a repeated record is stored twice.
        SensorHTDataBean sensorHTDataBean = new SensorHTDataBean();
        sensorHTDataBean.setHumidity(record.getHumidity());
        sensorHTDataBean.setTemperature(record.getTemperature());
        sensorHTDataBean.setMacAddress(record.getMacAddress());
        sensorHTDataBean.setTime(record.getTime());
        sensorHTDataBeanDao.insert(sensorHTDataBean);
    }

    public static List<SensorHTDataBean> queryAllHtHistoryData(String macAddress){
        SensorHTDataBeanDao sensorHTDataBeanDao = sDaoSession.getSensorHTDataBeanDao();
        return sensorHTDataBeanDao.queryBuilder().where(SensorHTDataBeanDao.Properties.MacAddress.eq(macAddress)).build().list();
    }

}
