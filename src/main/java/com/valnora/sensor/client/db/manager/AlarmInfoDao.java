/*
 * Maps AlarmInfo objects to rows of the ALARM_INFO SQLite table through greenDAO, keyed by a Long
 * primary key. The ordinals in Properties match the column order in createTable, the bind
 * positions used on write (ordinal plus one) and the cursor offsets used on read, so all four must
 * change together. On insert a null id leaves the key slot unbound so SQLite assigns one, and
 * updateKeyAfterInsert copies that row id back into the entity. DaoSession uses the two-argument
 * constructor, which ties the DAO to that session.
 */
package com.valnora.sensor.client.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valnora.sensor.client.db.bean.AlarmInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "ALARM_INFO".
 */
public class AlarmInfoDao extends AbstractDao<AlarmInfo, Long> {

    public static final String TABLENAME = "ALARM_INFO";

    /**
     * Properties of entity AlarmInfo, used for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key and maps to the "_id" column; its boxed
         * Long type lets an entity that was never inserted carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Type and Time use primitive types, so their columns are NOT NULL and their values are
         * bound on every write; the other fields are nullable references.
         */
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property Remark = new Property(5, String.class, "remark", false, "REMARK");
    }


    public AlarmInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public AlarmInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // Passing true yields "CREATE TABLE IF NOT EXISTS ...", so calling this on a database that
        // already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"NAME\" TEXT," + // 2: name
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"TIME\" INTEGER NOT NULL ," + // 4: time
                "\"REMARK\" TEXT);"); // 5: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AlarmInfo entity) {
        // A null field skips its bind call, so bindings must be cleared first; otherwise a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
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
        // Positions 4 and 5 are the ordinals of Type (3) and Time (4) plus one, since statement
        // parameters count from 1.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getTime());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlarmInfo entity) {
        // Binds exactly as the SQLiteStatement overload does, but through greenDAO's Database
        // abstraction; a column change must be made in both.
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
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getTime());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so it is non-zero when these
        // columns follow others in a row; a NULL key gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AlarmInfo readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal; NULL text becomes null, while the NOT NULL
        // numeric columns are read directly.
        AlarmInfo entity = new AlarmInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // type
            cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // remark
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AlarmInfo entity, int offset) {
        // Refills an existing instance in place, using the same column mapping as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AlarmInfo entity, long rowId) {
        // rowId is the key SQLite used for the new row, so after an insert with a null id the
        // entity holds its generated key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AlarmInfo entity) {
        // Returns null both for a null entity and for one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AlarmInfo entity) {
        // A false result marks an entity whose primary key has not been set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // AlarmInfo has setters, so the DAO may write values back into existing instances, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}
