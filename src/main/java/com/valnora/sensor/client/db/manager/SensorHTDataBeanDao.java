/*
 * Maps SensorHTDataBean readings to rows of the SENSOR_HTDATA_BEAN table through greenDAO's
 * AbstractDao, with a Long key in _id. Each reading holds a MAC address, a date string, a long
 * time value and float temperature and humidity. The Properties ordinals, createTable column
 * order, bindValues indices and readEntity offsets share one six-column layout and have to be
 * changed together. After an insert, updateKeyAfterInsert puts the new row id on the reading.
 */
package com.valnora.sensor.client.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valnora.sensor.client.db.bean.SensorHTDataBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

public class SensorHTDataBeanDao extends AbstractDao<SensorHTDataBean, Long> {

    /**
     * Note the spelling, HTDATA with no underscore between HT and DATA. It must keep matching the
     * quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "SENSOR_HTDATA_BEAN";

    /**
     * Properties of entity SensorHTDataBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property DateStr = new Property(2, String.class, "dateStr", false, "DATE_STR");
        /**
         * Time is a primitive long and so gets a NOT NULL INTEGER column, unlike DateStr, which
         * may be null.
         */
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property Temperature = new Property(4, float.class, "temperature", false, "TEMPERATURE");
        public final static Property Humidity = new Property(5, float.class, "humidity", false, "HUMIDITY");
    }


    public SensorHTDataBeanDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public SensorHTDataBeanDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it, a second call fails on
        // the existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // macAddress and dateStr are the only nullable value columns, while time, temperature and
        // humidity are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SENSOR_HTDATA_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"DATE_STR\" TEXT," + // 2: dateStr
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"TEMPERATURE\" REAL NOT NULL ," + // 4: temperature
                "\"HUMIDITY\" REAL NOT NULL );"); // 5: humidity
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SENSOR_HTDATA_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SensorHTDataBean entity) {
        // Cleared first so that a null macAddress or dateStr ends up NULL rather than keeping the
        // text bound for the previous row. A null id lets SQLite assign the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }

        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(3, dateStr);
        }
        // Indices follow the columns: time at 4 (ordinal 3), temperature at 5 and humidity at 6.
        // The floats are widened to double here and come back through getFloat.
        stmt.bindLong(4, entity.getTime());
        stmt.bindDouble(5, entity.getTemperature());
        stmt.bindDouble(6, entity.getHumidity());
    }

    /**
     * Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement; both must bind the
     * same indices in the same way.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SensorHTDataBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String macAddress = entity.getMacAddress();
        if (macAddress != null) {
            stmt.bindString(2, macAddress);
        }

        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(3, dateStr);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindDouble(5, entity.getTemperature());
        stmt.bindDouble(6, entity.getHumidity());
    }

    /**
     * Null for a null reading or for one that has not been inserted yet.
     */
    @Override
    public Long getKey(SensorHTDataBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SensorHTDataBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column i is read from offset + i. Only id, macAddress and dateStr are tested with isNull,
     * because the remaining columns are NOT NULL.
     */
    @Override
    public SensorHTDataBean readEntity(Cursor cursor, int offset) {
        SensorHTDataBean entity = new SensorHTDataBean( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dateStr
                cursor.getLong(offset + 3), // time
                cursor.getFloat(offset + 4), // temperature
                cursor.getFloat(offset + 5) // humidity
        );
        return entity;
    }

    /**
     * Refreshes an existing reading in place, with the same offsets as the constructor-based
     * readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, SensorHTDataBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateStr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setTemperature(cursor.getFloat(offset + 4));
        entity.setHumidity(cursor.getFloat(offset + 5));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so AbstractDao can identify a row's entity without converting
        // the other five columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Stores the SQLite-assigned row id on the reading after insert, so hasKey returns true and
     * the row can then be updated or deleted by key.
     */
    @Override
    protected final Long updateKeyAfterInsert(SensorHTDataBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
}
