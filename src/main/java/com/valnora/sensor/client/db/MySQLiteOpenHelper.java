/*
 * Opens the greenDAO database and, on a schema upgrade, migrates the listed tables with
 * MigrationHelper so that their rows survive the rebuild of each table.
 */
package com.valnora.sensor.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.valnora.sensor.client.db.manager.AlarmInfoDao;
import com.valnora.sensor.client.db.manager.DaoMaster;
import com.valnora.sensor.client.db.manager.DoorSensorInfoDao;
import com.valnora.sensor.client.db.manager.HtV3SensorInfoDao;
import com.valnora.sensor.client.db.manager.IndustrialHtSensorInfoDao;
import com.valnora.sensor.client.db.manager.SensorHTDataBeanDao;
import com.valnora.sensor.client.db.manager.SensorInfoDao;

import org.greenrobot.greendao.database.Database;

/**
 * Sensor数据库升级
 */
public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    /**
     * Passes the database name and the etctudy cursor factory straight to DaoMaster.OpenHelper.
     */
    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory etctudy) {
        super(context, name, etctudy);
    }

    /**
     * The old and new version numbers are not consulted, so every upgrade runs the same full
     * migration over all six listed DAOs.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion,
                          int newVersion) {
        // The callbacks hand table creation and dropping to DaoMaster for all tables it defines.
        // Every DAO is listed, so each table's rows are carried over.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {

            @Override
            public void onCreateAllTables(Database db, boolean
                    ifNotExists) {
                // Builds every table DaoMaster defines; ifNotExists is passed through from
                // MigrationHelper.
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, SensorInfoDao.class, DoorSensorInfoDao.class, HtV3SensorInfoDao.class,
                IndustrialHtSensorInfoDao.class, AlarmInfoDao.class, SensorHTDataBeanDao.class);

    }
}
