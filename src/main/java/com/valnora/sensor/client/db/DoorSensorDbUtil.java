/*
 * Static helpers store and edit door-sensor records in one greenDAO table, each record found by
 * its MAC address through a DAO cached when the class loads. Lookups and edits treat a MAC as
 * known only when exactly one row matches it. The password, name and room edits run on the shared
 * executor and return before anything is written. Adding, reading, resetting and the plain update
 * run on the calling thread.
 */
package com.valnora.sensor.client.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valnora.sensor.client.app.SensorApp;
import com.valnora.sensor.client.app.ExecutorManager;
import com.valnora.sensor.client.db.bean.DoorSensorInfo;
import com.valnora.sensor.client.db.manager.DoorSensorInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 数据库工具类
 */

public class DoorSensorDbUtil {
    /**
     * Taken from the application's DaoSession when the class is first loaded, so SensorApp must
     * already have an instance with a session at that moment.
     */
    private static DoorSensorInfoDao sSensorInfoDao;

    static {
        sSensorInfoDao = SensorApp.getInstance().getDaoSession().getDoorSensorInfoDao();
    }

    private DoorSensorDbUtil() {
    }

    /**
     * Upserts by MAC. With exactly one match, the stored id is copied into info so that update
     * hits that row. With zero matches, or two and more, a new row is inserted.
     */
    public static void addDoorSensorInfo(DoorSensorInfo info) {
        QueryBuilder<DoorSensorInfo> builder = sSensorInfoDao.queryBuilder();
        builder.where(DoorSensorInfoDao.Properties.MacAddress.eq(info.getMacAddress()));
        List<DoorSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            info.setId(existInfoList.get(0).getId());
            sSensorInfoDao.update(info);
        } else {
            sSensorInfoDao.insert(info);
        }
    }

    public static void deleteDevicePassword(@NonNull String mac) {
        // Queued on the shared executor, so the caller returns before the lookup and the write. A
        // synchronous query made right after may still see the old password.
        ExecutorManager.getInstance().getExecutor().execute(() -> {
            QueryBuilder<DoorSensorInfo> builder = sSensorInfoDao.queryBuilder();
            builder.where(DoorSensorInfoDao.Properties.MacAddress.eq(mac));
            List<DoorSensorInfo> existInfoList = builder.build().list();
            if (existInfoList != null && existInfoList.size() == 1) {
                // Overwrites the password column with an empty string on the single matching row.
                existInfoList.get(0).setPassword("");
                sSensorInfoDao.update(existInfoList.get(0));
            }
        });

    }

    @Nullable
    public static List<DoorSensorInfo> queryAllDoorSensorInfo() {
        QueryBuilder<DoorSensorInfo> builder = sSensorInfoDao.queryBuilder();
        return builder.build().list();
    }

    /**
     * Returns null both when no row has this MAC and when several rows share it.
     */
    @Nullable
    public static DoorSensorInfo queryDoorSensorInfo(@NonNull String mac) {
        QueryBuilder<DoorSensorInfo> builder = sSensorInfoDao.queryBuilder();
        builder.where(DoorSensorInfoDao.Properties.MacAddress.eq(mac));
        List<DoorSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            return existInfoList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Runs synchronously. It writes a fresh entity with only the id, reset flag, name "S4" and MAC
     * set, so update overwrites every other column with what a newly constructed DoorSensorInfo
     * holds.
     */
    public static void resetDevice(@NonNull String mac) {
        QueryBuilder<DoorSensorInfo> builder = sSensorInfoDao.queryBuilder();
        builder.where(DoorSensorInfoDao.Properties.MacAddress.eq(mac));
        List<DoorSensorInfo> existInfoList = builder.build().list();
        if (existInfoList != null && existInfoList.size() == 1) {
            DoorSensorInfo info = new DoorSensorInfo();
            DoorSensorInfo exist = existInfoList.get(0);
            info.setId(exist.getId());
            info.setIsResetBefore(true);
            info.setName("S4");
            info.setMacAddress(exist.getMacAddress());
            sSensorInfoDao.update(info);
        }
    }

    public static void updateDoorName(@NonNull String mac, @NonNull String name) {
        ExecutorManager.getInstance().getExecutor().execute(() -> {
            QueryBuilder<DoorSensorInfo> builder = sSensorInfoDao.queryBuilder();
            builder.where(DoorSensorInfoDao.Properties.MacAddress.eq(mac));
            List<DoorSensorInfo> existInfo = builder.build().list();
            if (existInfo != null && existInfo.size() == 1) {
                existInfo.get(0).setName(name);
                sSensorInfoDao.update(existInfo.get(0));
            }
        });

    }

    /**
     * Although the parameter is called name, its value goes into the room column, asynchronously
     * like updateDoorName.
     */
    public static void updateDoorRoom(@NonNull String mac, @NonNull String name) {
        ExecutorManager.getInstance().getExecutor().execute(() -> {
            QueryBuilder<DoorSensorInfo> builder = sSensorInfoDao.queryBuilder();
            builder.where(DoorSensorInfoDao.Properties.MacAddress.eq(mac));
            List<DoorSensorInfo> existInfo = builder.build().list();
            if (existInfo != null && existInfo.size() == 1) {
                existInfo.get(0).setRoom(name);
                sSensorInfoDao.update(existInfo.get(0));
            }
        });
    }

    /**
     * No lookup is made: the id already on info picks the row to update.
     */
    public static void updateDoorSensorInfo(DoorSensorInfo info) {
        sSensorInfoDao.update(info);
    }
}
