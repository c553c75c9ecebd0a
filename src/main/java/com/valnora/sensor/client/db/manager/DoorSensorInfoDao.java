/*
 * Maps DoorSensorInfo objects to rows of the DOOR_SENSOR_INFO SQLite table through greenDAO, keyed
 * by a Long primary key. Properties fixes six column ordinals that createTable, both bindValues
 * overloads (ordinal plus one) and both readEntity overloads (offset plus ordinal) rely on, so
 * they must change together. Text fields may be null and are then left unbound, while the boolean
 * reset flag is stored as INTEGER 1 or 0. A null id on insert lets SQLite assign the key, which
 * updateKeyAfterInsert then writes back into the entity.
 */
package com.valnora.sensor.client.db.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valnora.sensor.client.db.bean.DoorSensorInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "DOOR_SENSOR_INFO".
 */
public class DoorSensorInfoDao extends AbstractDao<DoorSensorInfo, Long> {

    public static final String TABLENAME = "DOOR_SENSOR_INFO";

    /**
     * Properties of entity DoorSensorInfo, used for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property, mapped to "_id"; a boxed Long so an entity not yet
         * inserted can hold null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MacAddress = new Property(1, String.class, "macAddress", false, "MAC_ADDRESS");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Room = new Property(4, String.class, "room", false, "ROOM");
        /**
         * A primitive boolean, so its column is INTEGER NOT NULL and it is bound on every write.
         */
        public final static Property IsResetBefore = new Property(5, boolean.class, "isResetBefore", false, "IS_RESET_BEFORE");
    }


    public DoorSensorInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public DoorSensorInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With true the statement becomes "CREATE TABLE IF NOT EXISTS ...", which does nothing
        // when the table is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOOR_SENSOR_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC_ADDRESS\" TEXT," + // 1: macAddress
                "\"NAME\" TEXT," + // 2: name
                "\"PASSWORD\" TEXT," + // 3: password
                "\"ROOM\" TEXT," + // 4: room
                "\"IS_RESET_BEFORE\" INTEGER NOT NULL );"); // 5: isResetBefore
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL raise an error;
        // true makes the call a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOOR_SENSOR_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DoorSensorInfo entity) {
        // Null fields skip their bind call, so clearing first makes those slots NULL instead of
        // whatever a reused statement held from the last entity.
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
 
        // Password is written as given into a TEXT column; null leaves parameter 4 unbound and so
        // NULL.
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }
 
        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(5, room);
        }
        // SQLite has no boolean type, so the flag goes in as 1 for true and 0 for false, at
        // position 6 (ordinal 5 plus one).
        stmt.bindLong(6, entity.getIsResetBefore() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DoorSensorInfo entity) {
        // Same binding as the SQLiteStatement overload, through greenDAO's Database abstraction;
        // both must be edited together.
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
 
        String room = entity.getRoom();
        if (room != null) {
            stmt.bindString(5, room);
        }
        stmt.bindLong(6, entity.getIsResetBefore() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; a NULL key gives null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DoorSensorInfo readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal; the flag is decoded as non-zero, so a
        // stored 1 gives true and 0 gives false.
        DoorSensorInfo entity = new DoorSensorInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // macAddress
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // room
            cursor.getShort(offset + 5) != 0 // isResetBefore
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DoorSensorInfo entity, int offset) {
        // Refills an existing instance in place with the same mapping as the constructing
        // overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMacAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRoom(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsResetBefore(cursor.getShort(offset + 5) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DoorSensorInfo entity, long rowId) {
        // rowId is the key SQLite used for the new row; storing it lets later updates and deletes
        // find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DoorSensorInfo entity) {
        // Returns null for a null entity and for one whose id is unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DoorSensorInfo entity) {
        // False means the entity has no primary key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // DoorSensorInfo has setters, so the DAO may write values into existing instances, as
        // updateKeyAfterInsert and the in-place readEntity do.
        return true;
    }
    
}
