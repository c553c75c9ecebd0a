/*
 * Static helpers persist temperature/humidity sensors, their alarm settings and their history
 * readings through the greenDAO session taken when the class loads. Sensor rows are keyed by MAC
 * address, and most lookups and edits act only when exactly one row matches. Alarm rows are
 * matched by MAC and type. deleteDevice(String) and resetDevice build on queryHtSensorInfo, and
 * every method runs on the calling thread.
 */
package com.valnora.sensor.client.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.bean.AlarmInfo;
import com.valnora.sensor.client.db.bean.SensorHTDataBean;
import com.valnora.sensor.client.db.bean.SensorInfo;
import com.valnora.sensor.client.db.manager.AlarmInfoDao;
import com.valnora.sensor.client.db.manager.DaoSession;
import com.valnora.sensor.client.db.manager.SensorHTDataBeanDao;
import com.valnora.sensor.client.db.manager.SensorInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库工具类
 */

public class HtSensorDbUtil {
    /**
     * Cached from SensorApp at class load, so SensorApp must hold a session before this class is
     * first used.
     */
    private static DaoSession sDaoSession;

    static {
        sDaoSession = SensorApp.getInstance().getDaoSession();
    }

    private HtSensorDbUtil() {
    }

    /**
     * Tests for exactly one row with the same MAC and type, but update then uses the id already on
     * info. No id is copied from the match, unlike the door-sensor upsert. Zero or several matches
     * lead to an insert.
     */
    public static void addAlarmInfo(AlarmInfo info) {
        AlarmInfoDao dao = sDaoSession.getAlarmInfoDao();
        QueryBuilder<AlarmInfo> builder = dao.queryBuilder();
        builder.where(AlarmInfoDao.Properties.MacAddress.eq(info.getMacAddress()));
        builder.where(AlarmInfoDao.Properties.Type.eq(info.getType()));
        List<AlarmInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            dao.update(info);
        } else {
            dao.insert(info);
        }
    }

    /**
     * Inserts one history row on every call, with no duplicate check. The MAC stored comes from
     * data itself.
     */
    public static void addHtHistoryData(String mac, @NonNull HtHistoryData data) {
        SensorHTDataBeanDao dao = sDaoSession.getSensorHTDataBeanDao();
        SensorHTDataBean bean = new SensorHTDataBean();
        bean.setHumidity(data.getHumidity());
        bean.setTemperature(data.getTemperature());
        bean.setMacAddress(data.getMacAddress());
        bean.setTime(data.getTime());
        dao.insert(bean);
    }

    public static void addHtHistoryData(String mac, @NonNull List<HtHistoryData> list) {
    }

    /**
     * Same upsert test as addAlarmInfo, by MAC only. Update relies on info already carrying the
     * row id.
     */
    public static void addSensorInfo(SensorInfo info) {
        SensorInfoDao dao = sDaoSession.getSensorInfoDao();
        QueryBuilder<SensorInfo> builder = dao.queryBuilder();
        builder.where(SensorInfoDao.Properties.MacAddress.eq(info.getMacAddress()));
        List<SensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            dao.update(info);
        } else {
            dao.insert(info);
        }
    }

    /**
     * Deletes the row whose key info carries, so info should come from a query.
     */
    public static void deleteDevice(@NonNull SensorInfo info) {
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        sensorInfoDao.delete(info);
    }

    /**
     * Does nothing when the MAC matches zero rows or several, since queryHtSensorInfo returns null
     * in both cases.
     */
    public static void deleteDevice(@NonNull String mac) {
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        SensorInfo info = queryHtSensorInfo(mac);
        if (info != null) {
            sensorInfoDao.delete(info);
        }
    }

    /**
     * Writes an empty string into the password column, and only when exactly one row has this MAC.
     */
    public static void deleteHtSensorPassword(@NonNull String mac) {
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        QueryBuilder<SensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(SensorInfoDao.Properties.MacAddress.eq(mac));
        List<SensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            existInfoList.get(0).setPassword("");
            sensorInfoDao.update(existInfoList.get(0));
        }
    }

    /**
     * Filters by MAC alone, so an alarm of any type may come back. With several rows it returns
     * the first one in the list rather than null.
     */
    @Nullable
    public static AlarmInfo queryAlarmInfo(@NonNull String mac) {
        QueryBuilder<AlarmInfo> builder = sDaoSession.getAlarmInfoDao().queryBuilder();
        builder.where(AlarmInfoDao.Properties.MacAddress.eq(mac));
        List<AlarmInfo> list  = builder.build().list();
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns every history row for the MAC. No ordering is set on the query.
     */
    public static List<SensorHTDataBean> queryAllHtHistoryData(String mac){
        QueryBuilder<SensorHTDataBean> builder = sDaoSession.getSensorHTDataBeanDao().queryBuilder();
        builder.where(SensorHTDataBeanDao.Properties.MacAddress.eq(mac));
        return builder.build().list();
    }

    @Nullable
    public static List<SensorInfo> queryAllSensorInfo() {
        QueryBuilder<SensorInfo> builder = sDaoSession.getSensorInfoDao().queryBuilder();
        return builder.build().list();
    }

    @Nullable
    public static SensorInfo queryHtSensorInfo(@NonNull String mac) {
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        QueryBuilder<SensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(SensorInfoDao.Properties.MacAddress.eq(mac));
        List<SensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            return existInfoList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Replaces the row with a fresh SensorInfo holding only the id, reset flag, name "S3" and MAC.
     * Update therefore writes every other column from a newly constructed entity.
     */
    public static void resetDevice(@NonNull String mac) {
        SensorInfo exist = queryHtSensorInfo(mac);
        SensorInfoDao dao = sDaoSession.getSensorInfoDao();
        if (exist != null) {
            SensorInfo info = new SensorInfo();
            info.setId(exist.getId());
            info.setIsResetBefore(true);
            info.setName("S3");
            info.setMacAddress(exist.getMacAddress());
            dao.update(info);
        }
    }

    /**
     * Renames only when exactly one row matches; otherwise nothing is written.
     */
    public static void updateHtName(@NonNull String mac, @NonNull String name) {
        SensorInfoDao sensorInfoDao = sDaoSession.getSensorInfoDao();
        QueryBuilder<SensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(SensorInfoDao.Properties.MacAddress.eq(mac));
        List<SensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            existInfoList.get(0).setName(name);
            sensorInfoDao.update(existInfoList.get(0));
        }
    }

}
