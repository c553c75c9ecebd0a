/*
 * Static helpers store V3 temperature/humidity sensor records and their alarm settings through the
 * greenDAO session taken when the class loads. Sensor rows are identified by MAC address.
 * queryHtSensorInfo, which deleteDevice(String) and resetDevice rely on, returns a row only when
 * exactly one matches. Alarm rows share the AlarmInfo table and are matched by MAC and type. All
 * work runs on the calling thread.
 */
package com.valnora.sensor.client.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.bean.AlarmInfo;
import com.valnora.sensor.client.db.bean.HtV3SensorInfo;
import com.valnora.sensor.client.db.manager.AlarmInfoDao;
import com.valnora.sensor.client.db.manager.DaoSession;
import com.valnora.sensor.client.db.manager.HtV3SensorInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库工具类
 */

public class HtV3SensorDbUtil {
    /**
     * Obtained from SensorApp at class load; the application's session must exist before this
     * class is first touched.
     */
    private static DaoSession sDaoSession;

    static {
        sDaoSession = SensorApp.getInstance().getDaoSession();
    }

    private HtV3SensorDbUtil() {
    }

    /**
     * Upserts an alarm setting. Exactly one row with the same MAC and type leads to update keyed
     * by info's own id. Any other count leads to an insert.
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
     * Upsert by MAC. Update uses the id item already holds, since none is copied from the matching
     * row. Duplicate MACs fall through to another insert.
     */
    public static void addOrUpdateSensorItem(HtV3SensorInfo item) {
        HtV3SensorInfoDao dao = sDaoSession.getHtV3SensorInfoDao();
        QueryBuilder<HtV3SensorInfo> builder = dao.queryBuilder();
        builder.where(HtV3SensorInfoDao.Properties.MacAddress.eq(item.getMacAddress()));
        List<HtV3SensorInfo> existInfoList = builder.build().list();
        if (existInfoList !=null && existInfoList.size() == 1){
            dao.update(item);
        }else {
            dao.insert(item);
        }
    }

    /**
     * Deletes by the key item carries, without checking the MAC.
     */
    public static void deleteDevice(@NonNull HtV3SensorInfo info) {
        HtV3SensorInfoDao sensorInfoDao = sDaoSession.getHtV3SensorInfoDao();
        sensorInfoDao.delete(info);
    }

    /**
     * Deletes nothing when the MAC matches no row or more than one.
     */
    public static void deleteDevice(@NonNull String mac) {
        HtV3SensorInfoDao sensorInfoDao = sDaoSession.getHtV3SensorInfoDao();
        HtV3SensorInfo info = queryHtSensorInfo(mac);
        if (info != null) {
            sensorInfoDao.delete(info);
        }
    }

    /**
     * Writes an empty string into the password column of the single row with this MAC.
     */
    public static void deleteHtSensorPassword(@NonNull String mac) {
        HtV3SensorInfoDao sensorInfoDao = sDaoSession.getHtV3SensorInfoDao();
        QueryBuilder<HtV3SensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(HtV3SensorInfoDao.Properties.MacAddress.eq(mac));
        List<HtV3SensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            existInfoList.get(0).setPassword("");
            sensorInfoDao.update(existInfoList.get(0));
        }
    }

    /**
     * Matches on MAC only, so the result can be an alarm of any type. The first of several rows is
     * returned; null is returned only when none match.
     */
    @Nullable
    public static AlarmInfo queryAlarmInfo(@NonNull String mac) {
        QueryBuilder<AlarmInfo> builder = sDaoSession.getAlarmInfoDao().queryBuilder();
        builder.where(AlarmInfoDao.Properties.MacAddress.eq(mac));
        List<AlarmInfo> list = builder.build().list();
        if (list !=null && list.size() != 0) {
            return list.get(0);
        }
        return null;
    }

    @Nullable
    public static List<HtV3SensorInfo> queryAllSensorInfo() {
        QueryBuilder<HtV3SensorInfo> builder = sDaoSession.getHtV3SensorInfoDao().queryBuilder();
        return builder.build().list();
    }

    @Nullable
    public static HtV3SensorInfo queryHtSensorInfo(@NonNull String mac) {
        HtV3SensorInfoDao sensorInfoDao = sDaoSession.getHtV3SensorInfoDao();
        QueryBuilder<HtV3SensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(HtV3SensorInfoDao.Properties.MacAddress.eq(mac));
        List<HtV3SensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            return existInfoList.get(0);
        }
        return null;
    }

    /**
     * Update writes the whole entity, so every column other than the id, reset flag, name "S3" and
     * MAC takes the value of a newly constructed HtV3SensorInfo.
     */
    public static void resetDevice(@NonNull String mac) {
        HtV3SensorInfo exist = queryHtSensorInfo(mac);
        HtV3SensorInfoDao dao = sDaoSession.getHtV3SensorInfoDao();
        if (exist != null) {
            HtV3SensorInfo info = new HtV3SensorInfo();
            info.setId(exist.getId());
            info.setIsResetBefore(true);
            info.setName("S3");
            info.setMacAddress(exist.getMacAddress());
            dao.update(info);
        }
    }

    /**
     * Changes the name only on a unique MAC match and is silent otherwise.
     */
    public static void updateHtName(@NonNull String mac, @NonNull String name) {
        HtV3SensorInfoDao sensorInfoDao = sDaoSession.getHtV3SensorInfoDao();
        QueryBuilder<HtV3SensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(HtV3SensorInfoDao.Properties.MacAddress.eq(mac));
        List<HtV3SensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            existInfoList.get(0).setName(name);
            sensorInfoDao.update(existInfoList.get(0));
        }
    }


}
