/*
 * Maps SensorInfo objects to rows of the SENSOR_INFO SQLite table for greenDAO. The static
 * createTable and dropTable manage the schema. The two bindValues overloads write an entity's
 * twelve fields into statement slots 1 to 12, and the readEntity methods rebuild entities from
 * cursor columns starting at a given offset. The Properties ordinals, the CREATE TABLE column
 * list, the bind slots and the cursor reads all share one column order, so adding or moving a
 * field means changing all four together. After an insert, the new row id is written back into the
 * entity as its key.
 */
package com.valnora.sensor.client.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valnora.sensor.client.db.bean.SensorInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SENSOR_INFO".
 */
public class SensorInfoDao extends AbstractDao<SensorInfo, Long> {

    /**
     * Table name as used in SQL; createTable and dropTable repeat the same name as a quoted
     * literal rather than using this constant.
     */
    public static final String TABLENAME = "SENSOR_INFO";

    /**
     * Properties of entity SensorInfo.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index in a cursor row read from offset 0,
         * which is one less than its bind slot; only Id is flagged as the primary key, and it maps
         * to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property TemperatureUnit = new Property(4, int.class, "temperatureUnit", false, "TEMPERATURE_UNIT");
        public final static Property AlarmMaxTemp = new Property(5, float.class, "alarmMaxTemp", false, "ALARM_MAX_TEMP");
        public final static Property AlarmMinTemp = new Property(6, float.class, "alarmMinTemp", false, "ALARM_MIN_TEMP");
        public final static Property AlarmMaxHumi = new Property(7, int.class, "alarmMaxHumi", false, "ALARM_MAX_HUMI");
        public final static Property AlarmMinHumi = new Property(8, int.class, "alarmMinHumi", false, "ALARM_MIN_HUMI");
        public final static Property IsOpenHtAlarm = new Property(9, boolean.class, "isOpenHtAlarm", false, "IS_OPEN_HT_ALARM");
        public final static Property FirmwareVersion = new Property(10, String.class, "firmwareVersion", false, "FIRMWARE_VERSION");
        public final static Property IsResetBefore = new Property(11, boolean.class, "isResetBefore", false, "IS_RESET_BEFORE");
    }


    public SensorInfoDao(DaoConfig config) {
        super(config);
    }

    public SensorInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Text columns may hold NULL, while columns for primitive fields (ints, floats, booleans)
        // are NOT NULL because their Java types cannot be null; booleans are stored as INTEGER 0
        // or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"SENSOR_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"NAME\" TEXT," + // 2: name
                "\"PASSWORD\" TEXT," + // 3: password
                "\"TEMPERATURE_UNIT\" INTEGER NOT NULL ," + // 4: temperatureUnit
                "\"ALARM_MAX_TEMP\" REAL NOT NULL ," + // 5: alarmMaxTemp
                "\"ALARM_MIN_TEMP\" REAL NOT NULL ," + // 6: alarmMinTemp
                "\"ALARM_MAX_HUMI\" INTEGER NOT NULL ," + // 7: alarmMaxHumi
                "\"ALARM_MIN_HUMI\" INTEGER NOT NULL ," + // 8: alarmMinHumi
                "\"IS_OPEN_HT_ALARM\" INTEGER NOT NULL ," + // 9: isOpenHtAlarm
                "\"FIRMWARE_VERSION\" TEXT," + // 10: firmwareVersion
                "\"IS_RESET_BEFORE\" INTEGER NOT NULL );"); // 11: isResetBefore
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SENSOR_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SensorInfo entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind, and
        // without the clear that slot would keep the previous entity's value instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so SQLite inserts NULL into the AUTOINCREMENT key and
        // assigns a new row id.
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
        // Booleans are bound as 1 or 0; readEntity turns them back into booleans with
        // getShort(...) != 0.
        stmt.bindLong(10, entity.getIsOpenHtAlarm() ? 1L : 0L);

        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(11, firmwareVersion);
        }
        stmt.bindLong(12, entity.getIsResetBefore() ? 1L : 0L);
    }

    /**
     * Same mapping as the SQLiteStatement overload, but for greenDAO's DatabaseStatement wrapper;
     * the two must stay identical slot for slot.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SensorInfo entity) {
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
        stmt.bindLong(10, entity.getIsOpenHtAlarm() ? 1L : 0L);

        String firmwareVersion = entity.getFirmwareVersion();
        if (firmwareVersion != null) {
            stmt.bindString(11, firmwareVersion);
        }
        stmt.bindLong(12, entity.getIsResetBefore() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this entity's columns start in the cursor
        // row, for example 0 for a plain query on this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SensorInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity in constructor argument order; nullable columns are checked with
        // isNull first, while NOT NULL columns are read directly. With offset 3, for instance,
        // macAddress comes from cursor column 4.
        SensorInfo entity = new SensorInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
                cursor.getInt(offset + 4), // temperatureUnit
                cursor.getFloat(offset + 5), // alarmMaxTemp
                cursor.getFloat(offset + 6), // alarmMinTemp
                cursor.getInt(offset + 7), // alarmMaxHumi
                cursor.getInt(offset + 8), // alarmMinHumi
                cursor.getShort(offset + 9) != 0, // isOpenHtAlarm
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // firmwareVersion
                cursor.getShort(offset + 11) != 0 // isResetBefore
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SensorInfo entity, int offset) {
        // Fills an existing instance using the same column mapping as the constructor form above,
        // so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemperatureUnit(cursor.getInt(offset + 4));
        entity.setAlarmMaxTemp(cursor.getFloat(offset + 5));
        entity.setAlarmMinTemp(cursor.getFloat(offset + 6));
        entity.setAlarmMaxHumi(cursor.getInt(offset + 7));
        entity.setAlarmMinHumi(cursor.getInt(offset + 8));
        entity.setIsOpenHtAlarm(cursor.getShort(offset + 9) != 0);
        entity.setFirmwareVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsResetBefore(cursor.getShort(offset + 11) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(SensorInfo entity, long rowId) {
        // The row id returned by the insert becomes the entity's id, so a later update or delete
        // of the same object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(SensorInfo entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(SensorInfo entity) {
        // Unlike getKey, this dereferences the entity, so the argument must be non-null; false
        // means the entity has no id yet.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
