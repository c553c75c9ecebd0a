/*
 * Registers the data-access objects for the six tables and creates or drops those tables.
 * createAllTables and dropAllTables call each DAO's static method in the same fixed order. The
 * constructor registers the same six DAO classes, and newSession hands the database and their
 * configs to a DaoSession. OpenHelper runs createAllTables when a database file is first created.
 */
package com.valnora.sensor.client.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to OpenHelper, which uses it as the database file's version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AlarmInfoDao.createTable(db, ifNotExists);
        DoorSensorInfoDao.createTable(db, ifNotExists);
        HtV3SensorInfoDao.createTable(db, ifNotExists);
        IndustrialHtSensorInfoDao.createTable(db, ifNotExists);
        SensorHTDataBeanDao.createTable(db, ifNotExists);
        SensorInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AlarmInfoDao.dropTable(db, ifExists);
        DoorSensorInfoDao.dropTable(db, ifExists);
        HtV3SensorInfoDao.dropTable(db, ifExists);
        IndustrialHtSensorInfoDao.dropTable(db, ifExists);
        SensorHTDataBeanDao.dropTable(db, ifExists);
        SensorInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a config to daoConfigMap, which newSession passes to every
        // DaoSession it builds.
        registerDaoClass(AlarmInfoDao.class);
        registerDaoClass(DoorSensorInfoDao.class);
        registerDaoClass(HtV3SensorInfoDao.class);
        registerDaoClass(IndustrialHtSensorInfoDao.class);
        registerDaoClass(SensorHTDataBeanDao.class);
        registerDaoClass(SensorInfoDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes the session cache loaded entities by key, so loading the same row
        // twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a new database, where none of
            // the tables exist yet.
            createAllTables(db, false);
        }
    }

}
