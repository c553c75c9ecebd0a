/*
 * Maps IndustrialHtSensorInfo objects to rows of the INDUSTRIAL_HT_SENSOR_INFO SQLite table
 * through greenDAO's AbstractDao, keyed by a Long id in the _id column. Four places describe the
 * same 22-column layout: the Properties ordinals, the column order in createTable, the 1-based
 * bind indices in both bindValues overloads and the cursor offsets in readEntity. A column that is
 * added or moved must change in all of them at once. Writes go from the entity through bindValues
 * into a statement, and reads go from a cursor row through readEntity. After an insert,
 * updateKeyAfterInsert copies the new row id back onto the entity. createTable must have run on
 * the database before any instance method touches the table.
 */
package com.valnora.sensor.client.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valnora.sensor.client.db.bean.IndustrialHtSensorInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * Long is the key type so that a null id can mean the entity has no row yet, which both hasKey and
 * bindValues test.
 */
public class IndustrialHtSensorInfoDao extends AbstractDao<IndustrialHtSensorInfo, Long> {

    /**
     * Has to stay equal to the quoted table name used in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "INDUSTRIAL_HT_SENSOR_INFO";

    /**
     * Properties of entity IndustrialHtSensorInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the offset added in readEntity and is one less than the bind index:
         * Id is ordinal 0 and bind index 1. Id is the only property marked as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property TemperatureUnit = new Property(4, int.class, "temperatureUnit", false, "TEMPERATURE_UNIT");
        public final static Property AlarmMaxTemp1st = new Property(5, float.class, "alarmMaxTemp1st", false, "ALARM_MAX_TEMP1ST");
        public final static Property AlarmMinTemp1st = new Property(6, float.class, "alarmMinTemp1st", false, "ALARM_MIN_TEMP1ST");
        public final static Property AlarmMaxTemp2nd = new Property(7, float.class, "alarmMaxTemp2nd", false, "ALARM_MAX_TEMP2ND");
        public final static Property AlarmMinTemp2nd = new Property(8, float.class, "alarmMinTemp2nd", false, "ALARM_MIN_TEMP2ND");
        public final static Property AlarmMaxHumi = new Property(9, int.class, "alarmMaxHumi", false, "ALARM_MAX_HUMI");
        public final static Property AlarmMinHumi = new Property(10, int.class, "alarmMinHumi", false, "ALARM_MIN_HUMI");
        /**
         * The three alarm switches and IsResetBefore are Java booleans but are stored in INTEGER
         * columns as 1 or 0, as bindValues and readEntity show.
         */
        public final static Property IsAlarmTemp1st = new Property(11, boolean.class, "isAlarmTemp1st", false, "IS_ALARM_TEMP1ST");
        public final static Property IsAlarmTemp2nd = new Property(12, boolean.class, "isAlarmTemp2nd", false, "IS_ALARM_TEMP2ND");
        public final static Property IsAlarmHumidity = new Property(13, boolean.class, "isAlarmHumidity", false, "IS_ALARM_HUMIDITY");
        public final static Property FirmwareVersion = new Property(14, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property BroadcastPower = new Property(15, int.class, "broadcastPower", false, "BROADCAST_POWER");
        public final static Property BroadcastInterval = new Property(16, int.class, "broadcastInterval", false, "BROADCAST_INTERVAL");
        public final static Property BroadcastHtFrameInterval = new Property(17, int.class, "broadcastHtFrameInterval", false, "BROADCAST_HT_FRAME_INTERVAL");
        public final static Property BroadcastDeviceInfoFrameInterval = new Property(18, int.class, "broadcastDeviceInfoFrameInterval", false, "BROADCAST_DEVICE_INFO_FRAME_INTERVAL");
        public final static Property DataCollectionInterval = new Property(19, int.class, "dataCollectionInterval", false, "DATA_COLLECTION_INTERVAL");
        public final static Property DelayedRecordingTime = new Property(20, int.class, "delayedRecordingTime", false, "DELAYED_RECORDING_TIME");
        public final static Property IsResetBefore = new Property(21, boolean.class, "isResetBefore", false, "IS_RESET_BEFORE");
    }


    public IndustrialHtSensorInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public IndustrialHtSensorInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run
        // repeatedly without error once the table exists. When it is false, a second call fails
        // because the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Nullable Java types (id, macAddress, name, password, firmwareVersion) get plain columns,
        // and every primitive field gets NOT NULL. This matches readEntity, which reads the
        // primitive columns without an isNull check. AUTOINCREMENT makes SQLite hand out ids that
        // are never reused after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"INDUSTRIAL_HT_SENSOR_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"NAME\" TEXT," + // 2: name
                "\"PASSWORD\" TEXT," + // 3: password
                "\"TEMPERATURE_UNIT\" INTEGER NOT NULL ," + // 4: temperatureUnit
                "\"ALARM_MAX_TEMP1ST\" REAL NOT NULL ," + // 5: alarmMaxTemp1st
                "\"ALARM_MIN_TEMP1ST\" REAL NOT NULL ," + // 6: alarmMinTemp1st
                "\"ALARM_MAX_TEMP2ND\" REAL NOT NULL ," + // 7: alarmMaxTemp2nd
                "\"ALARM_MIN_TEMP2ND\" REAL NOT NULL ," + // 8: alarmMinTemp2nd
                "\"ALARM_MAX_HUMI\" INTEGER NOT NULL ," + // 9: alarmMaxHumi
                "\"ALARM_MIN_HUMI\" INTEGER NOT NULL ," + // 10: alarmMinHumi
                "\"IS_ALARM_TEMP1ST\" INTEGER NOT NULL ," + // 11: isAlarmTemp1st
                "\"IS_ALARM_TEMP2ND\" INTEGER NOT NULL ," + // 12: isAlarmTemp2nd
                "\"IS_ALARM_HUMIDITY\" INTEGER NOT NULL ," + // 13: isAlarmHumidity
                "\"FIRMWARE_VERSION\" TEXT," + // 14: firmwareVersion
                "\"BROADCAST_POWER\" INTEGER NOT NULL ," + // 15: broadcastPower
                "\"BROADCAST_INTERVAL\" INTEGER NOT NULL ," + // 16: broadcastInterval
                "\"BROADCAST_HT_FRAME_INTERVAL\" INTEGER NOT NULL ," + // 17: broadcastHtFrameInterval
                "\"BROADCAST_DEVICE_INFO_FRAME_INTERVAL\" INTEGER NOT NULL ," + // 18: broadcastDeviceInfoFrameInterval
                "\"DATA_COLLECTION_INTERVAL\" INTEGER NOT NULL ," + // 19: dataCollectionInterval
                "\"DELAYED_RECORDING_TIME\" INTEGER NOT NULL ," + // 20: delayedRecordingTime
                "\"IS_RESET_BEFORE\" INTEGER NOT NULL );"); // 21: isResetBefore
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists true the statement is DROP TABLE IF EXISTS, so dropping an absent table
        // does nothing instead of raising an SQL error. Either way every stored sensor row is
        // lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INDUSTRIAL_HT_SENSOR_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity. Bind indices are 1-based, so the column
     * with ordinal n goes to index n+1; for example macAddress, ordinal 1, binds to index 2.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, IndustrialHtSensorInfo entity) {
        // Clearing first matters because statements are reused. A null field below is simply
        // skipped, and without the clear it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves index 1 as NULL, so on insert SQLite picks the next row id, which
        // updateKeyAfterInsert then copies onto the entity.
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
        // Primitive fields are bound unconditionally, since they cannot be null and their columns
        // are NOT NULL.
        stmt.bindLong(5, entity.getTemperatureUnit());
        // Floats are widened to double for the REAL columns, and readEntity narrows them back with
        // getFloat; a value such as 25.5f round-trips unchanged.
        stmt.bindDouble(6, entity.getAlarmMaxTemp1st());
        stmt.bindDouble(7, entity.getAlarmMinTemp1st());
        stmt.bindDouble(8, entity.getAlarmMaxTemp2nd());
        stmt.bindDouble(9, entity.getAlarmMinTemp2nd());
        stmt.bindLong(10, entity.getAlarmMaxHumi());
        stmt.bindLong(11, entity.getAlarmMinHumi());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. readEntity treats any
        // nonzero value as true.
        stmt.bindLong(12, entity.getIsAlarmTemp1st() ? 1L : 0L);
        stmt.bindLong(13, entity.getIsAlarmTemp2nd() ? 1L : 0L);
        stmt.bindLong(14, entity.getIsAlarmHumidity() ? 1L : 0L);

        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(15, firmwareVersion);
        }
        stmt.bindLong(16, entity.getBroadcastPower());
        stmt.bindLong(17, entity.getBroadcastInterval());
        stmt.bindLong(18, entity.getBroadcastHtFrameInterval());
        stmt.bindLong(19, entity.getBroadcastDeviceInfoFrameInterval());
        stmt.bindLong(20, entity.getDataCollectionInterval());
        stmt.bindLong(21, entity.getDelayedRecordingTime());
        stmt.bindLong(22, entity.getIsResetBefore() ? 1L : 0L);
    }

    /**
     * Does the same binding as the SQLiteStatement overload, written against greenDAO's
     * DatabaseStatement wrapper. Both must keep identical indices and null handling, or rows
     * written through one path would differ from rows written through the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, IndustrialHtSensorInfo entity) {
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
        stmt.bindDouble(6, entity.getAlarmMaxTemp1st());
        stmt.bindDouble(7, entity.getAlarmMinTemp1st());
        stmt.bindDouble(8, entity.getAlarmMaxTemp2nd());
        stmt.bindDouble(9, entity.getAlarmMinTemp2nd());
        stmt.bindLong(10, entity.getAlarmMaxHumi());
        stmt.bindLong(11, entity.getAlarmMinHumi());
        stmt.bindLong(12, entity.getIsAlarmTemp1st() ? 1L : 0L);
        stmt.bindLong(13, entity.getIsAlarmTemp2nd() ? 1L : 0L);
        stmt.bindLong(14, entity.getIsAlarmHumidity() ? 1L : 0L);

        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(15, firmwareVersion);
        }
        stmt.bindLong(16, entity.getBroadcastPower());
        stmt.bindLong(17, entity.getBroadcastInterval());
        stmt.bindLong(18, entity.getBroadcastHtFrameInterval());
        stmt.bindLong(19, entity.getBroadcastDeviceInfoFrameInterval());
        stmt.bindLong(20, entity.getDataCollectionInterval());
        stmt.bindLong(21, entity.getDelayedRecordingTime());
        stmt.bindLong(22, entity.getIsResetBefore() ? 1L : 0L);
    }

    /**
     * Returns null both for a null entity and for one that was never inserted, so a null result
     * alone does not tell these cases apart.
     */
    @Override
    public Long getKey(IndustrialHtSensorInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * An entity whose id is null counts as having no row yet; after insert, updateKeyAfterInsert
     * makes this true.
     */
    @Override
    public boolean hasKey(IndustrialHtSensorInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Tells AbstractDao that this entity type is updatable. The three-argument readEntity below is
     * what overwrites the fields of an existing object.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Builds a new entity from one row, reading field i from column offset + i. The offset is
     * nonzero when this table's columns start partway through a wider row; with offset 5, the id
     * comes from column 5 and isResetBefore from column 26. Only the nullable columns are checked
     * with isNull, and the primitive ones are read directly, relying on their NOT NULL constraint.
     */
    @Override
    public IndustrialHtSensorInfo readEntity(Cursor cursor, int offset) {
        // Arguments must follow the entity constructor's parameter order, which here matches the
        // column order from createTable.
        IndustrialHtSensorInfo entity = new IndustrialHtSensorInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
                cursor.getInt(offset + 4), // temperatureUnit
                cursor.getFloat(offset + 5), // alarmMaxTemp1st
                cursor.getFloat(offset + 6), // alarmMinTemp1st
                cursor.getFloat(offset + 7), // alarmMaxTemp2nd
                cursor.getFloat(offset + 8), // alarmMinTemp2nd
                cursor.getInt(offset + 9), // alarmMaxHumi
                cursor.getInt(offset + 10), // alarmMinHumi
                cursor.getShort(offset + 11) != 0, // isAlarmTemp1st
                cursor.getShort(offset + 12) != 0, // isAlarmTemp2nd
                cursor.getShort(offset + 13) != 0, // isAlarmHumidity
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // firmwareVersion
                cursor.getInt(offset + 15), // broadcastPower
                cursor.getInt(offset + 16), // broadcastInterval
                cursor.getInt(offset + 17), // broadcastHtFrameInterval
                cursor.getInt(offset + 18), // broadcastDeviceInfoFrameInterval
                cursor.getInt(offset + 19), // dataCollectionInterval
                cursor.getInt(offset + 20), // delayedRecordingTime
                cursor.getShort(offset + 21) != 0 // isResetBefore
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, using the same offsets and
     * conversions as the other readEntity, so the two must change together.
     */
    @Override
    public void readEntity(Cursor cursor, IndustrialHtSensorInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemperatureUnit(cursor.getInt(offset + 4));
        entity.setAlarmMaxTemp1st(cursor.getFloat(offset + 5));
        entity.setAlarmMinTemp1st(cursor.getFloat(offset + 6));
        entity.setAlarmMaxTemp2nd(cursor.getFloat(offset + 7));
        entity.setAlarmMinTemp2nd(cursor.getFloat(offset + 8));
        entity.setAlarmMaxHumi(cursor.getInt(offset + 9));
        entity.setAlarmMinHumi(cursor.getInt(offset + 10));
        entity.setIsAlarmTemp1st(cursor.getShort(offset + 11) != 0);
        entity.setIsAlarmTemp2nd(cursor.getShort(offset + 12) != 0);
        entity.setIsAlarmHumidity(cursor.getShort(offset + 13) != 0);
        entity.setFirmwareVersion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBroadcastPower(cursor.getInt(offset + 15));
        entity.setBroadcastInterval(cursor.getInt(offset + 16));
        entity.setBroadcastHtFrameInterval(cursor.getInt(offset + 17));
        entity.setBroadcastDeviceInfoFrameInterval(cursor.getInt(offset + 18));
        entity.setDataCollectionInterval(cursor.getInt(offset + 19));
        entity.setDelayedRecordingTime(cursor.getInt(offset + 20));
        entity.setIsResetBefore(cursor.getShort(offset + 21) != 0);
    }

    /**
     * Reads only the key column, so AbstractDao can identify a row's entity without converting the
     * other 21 columns.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Receives the row id SQLite assigned during the insert. Writing it onto the entity makes
     * hasKey true and lets later updates and deletes find the row by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(IndustrialHtSensorInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
}
