// Stand-in for GreenDaoUpgradeHelper (com.github.yuweiguocn.library.greendao), not the library itself.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Upgrades the tables of the given DAOs and keeps their rows: each table is copied to a temporary
 * table, all tables are dropped and created anew through the listener, and the columns the old and
 * new tables share are copied back. A new NOT NULL column without a default gets 0, "" or an empty
 * blob, as do NULLs in a column that became NOT NULL.
 */
public final class MigrationHelper {
    private static final String TEMP_SUFFIX = "_TEMP";

    private MigrationHelper() {
    }

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener,
                               Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> savedTables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String table = new DaoConfig(db, daoClass).tablename;
            String temp = table + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS " + quote(temp));
            if (tableExists(db, table)) {
                db.execSQL("CREATE TEMPORARY TABLE " + quote(temp) + " AS SELECT * FROM " + quote(table));
                savedTables.add(table);
            }
        }
        // A null listener throws NullPointerException here. The library instead drops and creates
        // the tables through the given DAO classes when no listener is set.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (String table : savedTables) {
            restoreRows(db, table);
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static void restoreRows(Database db, String table) {
        String temp = table + TEMP_SUFFIX;
        Set<String> oldColumns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(temp) + ")", null);
        try {
            while (cursor.moveToNext()) {
                oldColumns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toUpperCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }

        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                boolean needsValue = cursor.getInt(cursor.getColumnIndexOrThrow("notnull")) == 1
                        && cursor.isNull(cursor.getColumnIndexOrThrow("dflt_value"));
                boolean inOld = oldColumns.contains(name.toUpperCase(Locale.ROOT));
                if (!inOld && !needsValue) {
                    continue;
                }
                columns.add(quote(name));
                if (needsValue) {
                    values.add(inOld ? "COALESCE(" + quote(name) + ", ?)" : "?");
                    args.add(emptyValue(type));
                } else {
                    values.add(quote(name));
                }
            }
        } finally {
            cursor.close();
        }
        if (!columns.isEmpty()) {
            db.execSQL("INSERT INTO " + quote(table) + " (" + String.join(", ", columns) + ") SELECT "
                    + String.join(", ", values) + " FROM " + quote(temp), args.toArray());
        }
        db.execSQL("DROP TABLE " + quote(temp));
    }

    private static Object emptyValue(String type) {
        String upper = type == null ? "" : type.toUpperCase(Locale.ROOT);
        if (upper.contains("CHAR") || upper.contains("TEXT") || upper.contains("CLOB")) {
            return "";
        }
        if (upper.contains("BLOB")) {
            return new byte[0];
        }
        return 0;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
