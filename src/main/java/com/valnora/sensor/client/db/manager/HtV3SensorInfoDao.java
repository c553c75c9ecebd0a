/*
 * Maps HtV3SensorInfo objects to rows of the HT_V3_SENSOR_INFO SQLite table through greenDAO,
 * keyed by a Long primary key. The thirteen Properties ordinals give the column order used by
 * createTable, the bind positions on write (ordinal plus one) and the cursor offsets on read, so a
 * new or moved column must be changed in all five places. Text fields may be null and are left
 * unbound when they are; numeric fields are primitives stored in NOT NULL columns, with floats as
 * REAL and booleans as INTEGER 1 or 0. On insert a null id lets SQLite pick the key, and
 * updateKeyAfterInsert copies it back.
 */
package com.valnora.sensor.client.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valnora.sensor.client.db.bean.HtV3SensorInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "HT_V3_SENSOR_INFO".
 */
public class HtV3SensorInfoDao extends AbstractDao<HtV3SensorInfo, Long> {

    public static final String TABLENAME = "HT_V3_SENSOR_INFO";

    /**
     * Properties of entity HtV3SensorInfo, used for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property, mapped to "_id"; a boxed Long so an entity that was
         * never inserted can hold null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        /**
         * An int code kept as INTEGER; this DAO stores and returns it without checking its range.
         */
        public final static Property TemperatureUnit = new Property(4, int.class, "temperatureUnit", false, "TEMPERATURE_UNIT");
        /**
         * The two temperature limits are floats, stored in REAL columns and read back as float.
         */
        public final static Property AlarmMaxTemp = new Property(5, float.class, "alarmMaxTemp", false, "ALARM_MAX_TEMP");
        public final static Property AlarmMinTemp = new Property(6, float.class, "alarmMinTemp", false, "ALARM_MIN_TEMP");
        /**
         * The two humidity limits are ints, kept in INTEGER NOT NULL columns.
         */
        public final static Property AlarmMaxHumi = new Property(7, int.class, "alarmMaxHumi", false, "ALARM_MAX_HUMI");
        public final static Property AlarmMinHumi = new Property(8, int.class, "alarmMinHumi", false, "ALARM_MIN_HUMI");
        /**
         * The two alarm flags and IsResetBefore are booleans, each stored as INTEGER 1 or 0.
         */
        public final static Property IsAlarmTemperature = new Property(9, boolean.class, "isAlarmTemperature", false, "IS_ALARM_TEMPERATURE");
        public final static Property IsAlarmHumidity = new Property(10, boolean.class, "isAlarmHumidity", false, "IS_ALARM_HUMIDITY");
        /**
         * FirmwareVersion is the one nullable field after the first four; it sits at ordinal 11,
         * between the flags.
         */
        public final static Property FirmwareVersion = new Property(11, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property IsResetBefore = new Property(12, boolean.class, "isResetBefore", false, "IS_RESET_BEFORE");
    }


    public HtV3SensorInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public HtV3SensorInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so an existing table
        // is kept and no error is raised.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HT_V3_SENSOR_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"NAME\" TEXT," + // 2: name
                "\"PASSWORD\" TEXT," + // 3: password
                "\"TEMPERATURE_UNIT\" INTEGER NOT NULL ," + // 4: temperatureUnit
                "\"ALARM_MAX_TEMP\" REAL NOT NULL ," + // 5: alarmMaxTemp
                "\"ALARM_MIN_TEMP\" REAL NOT NULL ," + // 6: alarmMinTemp
                "\"ALARM_MAX_HUMI\" INTEGER NOT NULL ," + // 7: alarmMaxHumi
                "\"ALARM_MIN_HUMI\" INTEGER NOT NULL ," + // 8: alarmMinHumi
                "\"IS_ALARM_TEMPERATURE\" INTEGER NOT NULL ," + // 9: isAlarmTemperature
                "\"IS_ALARM_HUMIDITY\" INTEGER NOT NULL ," + // 10: isAlarmHumidity
                "\"FIRMWARE_VERSION\" TEXT," + // 11: firmwareVersion
                "\"IS_RESET_BEFORE\" INTEGER NOT NULL );"); // 12: isResetBefore
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing makes execSQL raise an error; true
        // makes the call a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HT_V3_SENSOR_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HtV3SensorInfo entity) {
        // Null fields skip their bind call, so clearing first turns those slots into NULL instead
        // of values left over from the previous entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
        // From here, each primitive field is bound on every write, at its ordinal plus one:
        // position 5 is TemperatureUnit (ordinal 4).
        stmt.bindLong(5, entity.getTemperatureUnit());
        // A float widens exactly to double, and the REAL column holds that double, so a value such
        // as 0.1f comes back as the same float when getFloat narrows it on read.
        stmt.bindDouble(6, entity.getAlarmMaxTemp());
        stmt.bindDouble(7, entity.getAlarmMinTemp());
        stmt.bindLong(8, entity.getAlarmMaxHumi());
        stmt.bindLong(9, entity.getAlarmMinHumi());
        // SQLite has no boolean type, so true is bound as 1 and false as 0 for both alarm flags.
        stmt.bindLong(10, entity.getIsAlarmTemperature() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsAlarmHumidity() ? 1L: 0L);
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            // Parameter 12 is FirmwareVersion (ordinal 11); leaving it unbound when null stores
            // NULL.
            stmt.bindString(12, firmwareVersion);
        }
        // The last parameter is 13, matching the thirteen columns; a column added to the table
        // needs a new position here.
        stmt.bindLong(13, entity.getIsResetBefore() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HtV3SensorInfo entity) {
        // Binds exactly as the SQLiteStatement overload, through greenDAO's Database abstraction;
        // the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
        stmt.bindLong(5, entity.getTemperatureUnit());
        stmt.bindDouble(6, entity.getAlarmMaxTemp());
        stmt.bindDouble(7, entity.getAlarmMinTemp());
        stmt.bindLong(8, entity.getAlarmMaxHumi());
        stmt.bindLong(9, entity.getAlarmMinHumi());
        stmt.bindLong(10, entity.getIsAlarmTemperature() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsAlarmHumidity() ? 1L: 0L);
 
        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(12, firmwareVersion);
        }
        stmt.bindLong(13, entity.getIsResetBefore() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; a NULL key gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HtV3SensorInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which matches the ordinals; each is read at
        // offset plus ordinal, NULL text becomes null, and the flags count as true when non-zero,
        // so a stored 1 gives true.
        HtV3SensorInfo entity = new HtV3SensorInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.getInt(offset + 4), // temperatureUnit
            cursor.getFloat(offset + 5), // alarmMaxTemp
            cursor.getFloat(offset + 6), // alarmMinTemp
            cursor.getInt(offset + 7), // alarmMaxHumi
            cursor.getInt(offset + 8), // alarmMinHumi
            cursor.getShort(offset + 9) != 0, // isAlarmTemperature
            cursor.getShort(offset + 10) != 0, // isAlarmHumidity
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // firmwareVersion
            cursor.getShort(offset + 12) != 0 // isResetBefore
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HtV3SensorInfo entity, int offset) {
        // Refills an existing instance in place with the same mapping as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemperatureUnit(cursor.getInt(offset + 4));
        // getFloat narrows the stored REAL; values written by bindValues come back unchanged since
        // they started as floats.
        entity.setAlarmMaxTemp(cursor.getFloat(offset + 5));
        entity.setAlarmMinTemp(cursor.getFloat(offset + 6));
        entity.setAlarmMaxHumi(cursor.getInt(offset + 7));
        entity.setAlarmMinHumi(cursor.getInt(offset + 8));
        // Any non-zero stored value counts as true, the inverse of the 1 or 0 written by
        // bindValues.
        entity.setIsAlarmTemperature(cursor.getShort(offset + 9) != 0);
        entity.setIsAlarmHumidity(cursor.getShort(offset + 10) != 0);
        entity.setFirmwareVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsResetBefore(cursor.getShort(offset + 12) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HtV3SensorInfo entity, long rowId) {
        // rowId is the key SQLite used for the new row; storing it lets later updates and deletes
        // address this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HtV3SensorInfo entity) {
        // Returns null for a null entity and for one whose id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HtV3SensorInfo entity) {
        // False means the entity has no primary key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // HtV3SensorInfo has setters, so the DAO may write values into existing instances, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}
