/*
 * Static helpers keep industrial temperature/humidity sensor records in one greenDAO table, using
 * the session read from SensorApp when the class loads. Records are identified by MAC address.
 * Inserts and edits first query by MAC, and treat a single match as an existing record and any
 * other count as absent. queryHtSensorInfo backs deleteDevice(String) and resetDevice, and every
 * method runs on the calling thread.
 */
package com.valnora.sensor.client.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo;
import com.valnora.sensor.client.db.manager.DaoSession;
import com.valnora.sensor.client.db.manager.IndustrialHtSensorInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库工具类
 */

public class IndustrialHtSensorDbUtil {
    /**
     * Set once in the static block; SensorApp must already provide a DaoSession when this class
     * first loads.
     */
    private static DaoSession sDaoSession;

    static {
        sDaoSession = SensorApp.getInstance().getDaoSession();
    }

    private IndustrialHtSensorDbUtil() {
    }

    /**
     * Exactly one row with item's MAC leads to an update keyed by item's own id. Zero matches, or
     * two and more, lead to an insert, so duplicates grow rather than merge.
     */
    public static void addOrUpdateSensorItem(IndustrialHtSensorInfo item) {
        IndustrialHtSensorInfoDao dao = sDaoSession.getIndustrialHtSensorInfoDao();
        QueryBuilder<IndustrialHtSensorInfo> builder = dao.queryBuilder();
        builder.where(IndustrialHtSensorInfoDao.Properties.MacAddress.eq(item.getMacAddress()));
        List<IndustrialHtSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            dao.update(item);
        } else {
            dao.insert(item);
        }
    }

    /**
     * Performs the same query, test and write as addOrUpdateSensorItem, so both give the same
     * result for the same argument.
     */
    public static void addSensorInfo(IndustrialHtSensorInfo info) {
        IndustrialHtSensorInfoDao dao = sDaoSession.getIndustrialHtSensorInfoDao();
        QueryBuilder<IndustrialHtSensorInfo> builder = dao.queryBuilder();
        builder.where(IndustrialHtSensorInfoDao.Properties.MacAddress.eq(info.getMacAddress()));
        List<IndustrialHtSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            dao.update(info);
        } else {
            dao.insert(info);
        }
    }

    /**
     * Removes the row named by info's key; the MAC on info plays no part.
     */
    public static void deleteDevice(@NonNull IndustrialHtSensorInfo info) {
        IndustrialHtSensorInfoDao sensorInfoDao = sDaoSession.getIndustrialHtSensorInfoDao();
        sensorInfoDao.delete(info);
    }

    /**
     * Deletes nothing unless exactly one row has this MAC.
     */
    public static void deleteDevice(@NonNull String mac) {
        IndustrialHtSensorInfoDao sensorInfoDao = sDaoSession.getIndustrialHtSensorInfoDao();
        IndustrialHtSensorInfo info = queryHtSensorInfo(mac);
        if (info != null) {
            sensorInfoDao.delete(info);
        }
    }

    /**
     * A single matching row gets an empty string written into its password column.
     */
    public static void deleteHtSensorPassword(@NonNull String mac) {
        IndustrialHtSensorInfoDao sensorInfoDao = sDaoSession.getIndustrialHtSensorInfoDao();
        QueryBuilder<IndustrialHtSensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(IndustrialHtSensorInfoDao.Properties.MacAddress.eq(mac));
        List<IndustrialHtSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            existInfoList.get(0).setPassword("");
            sensorInfoDao.update(existInfoList.get(0));
        }
    }


    /**
     * Despite its name, this returns sensor info rows for the MAC from the same table, not
     * separate history readings.
     */
    public static List<IndustrialHtSensorInfo> queryAllHtHistoryData(String mac){
        QueryBuilder<IndustrialHtSensorInfo> builder = sDaoSession.getIndustrialHtSensorInfoDao().queryBuilder();
        builder.where(IndustrialHtSensorInfoDao.Properties.MacAddress.eq(mac));
        return builder.build().list();
    }

    @Nullable
    public static List<IndustrialHtSensorInfo> queryAllSensorInfo() {
        QueryBuilder<IndustrialHtSensorInfo> builder = sDaoSession.getIndustrialHtSensorInfoDao().queryBuilder();
        return builder.build().list();
    }

    /**
     * Null means either no row or several rows with this MAC.
     */
    @Nullable
    public static IndustrialHtSensorInfo queryHtSensorInfo(@NonNull String mac) {
        IndustrialHtSensorInfoDao sensorInfoDao = sDaoSession.getIndustrialHtSensorInfoDao();
        QueryBuilder<IndustrialHtSensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(IndustrialHtSensorInfoDao.Properties.MacAddress.eq(mac));
        List<IndustrialHtSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            return existInfoList.get(0);
        }
        return null;
    }

    /**
     * Builds a new entity with only the id, reset flag, name "S3" and MAC set. Because update
     * writes the whole entity, all other columns take the defaults of a freshly constructed
     * IndustrialHtSensorInfo.
     */
    public static void resetDevice(@NonNull String mac) {
        IndustrialHtSensorInfo exist = queryHtSensorInfo(mac);
        IndustrialHtSensorInfoDao dao = sDaoSession.getIndustrialHtSensorInfoDao();
        if (exist != null) {
            IndustrialHtSensorInfo info = new IndustrialHtSensorInfo();
            info.setId(exist.getId());
            info.setIsResetBefore(true);
            info.setName("S3");
            info.setMacAddress(exist.getMacAddress());
            dao.update(info);
        }
    }

    /**
     * Renames only when one row matches; otherwise nothing is written.
     */
    public static void updateHtName(@NonNull String mac, @NonNull String name) {
        IndustrialHtSensorInfoDao sensorInfoDao = sDaoSession.getIndustrialHtSensorInfoDao();
        QueryBuilder<IndustrialHtSensorInfo> builder = sensorInfoDao.queryBuilder();
        builder.where(IndustrialHtSensorInfoDao.Properties.MacAddress.eq(mac));
        List<IndustrialHtSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            existInfoList.get(0).setName(name);
            sensorInfoDao.update(existInfoList.get(0));
        }
    }


}
