/*
 * Maps HistoryEntry objects to rows of a three-column table whose integer primary key is held in
 * the entity's timestamp field. bindValues writes an entity into a reused insert or update
 * statement by parameter position. readKey and readEntity read rows back from a cursor, starting
 * at a column offset. After an insert, updateKeyAfterInsert stores the row id in the timestamp.
 * The column order in createTable, the Properties ordinals, the bind indexes and the cursor
 * offsets must all agree, so changing one means changing all four.
 */
package com.k99k5.aurora.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.k99k5.aurora.model.HistoryEntry;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table ITEM__BOOKMARK.
*/
public class Item_BookmarkDao extends AbstractDao<HistoryEntry, Long> {

    public static final String TABLENAME = "ITEM__BOOKMARK";

    /**
     * Properties of entity HistoryEntry, referencing its column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, mapped to the _id column; it matches bind index 1 and
         * cursor offset + 0.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property title = new Property(1, String.class, "title", false, "title");
        public final static Property url = new Property(2, String.class, "url", false, "url");
    };


    public Item_BookmarkDao(DaoConfig config, DataSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY aliases the SQLite rowid, so a row inserted with no bound id
        // gets one assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM__BOOKMARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"url\" TEXT);"); // 2: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM__BOOKMARK\"";
        db.execSQL(sql);
    }

    protected final void bindValues(SQLiteStatement stmt, HistoryEntry entity) {
        // Clearing matters because a null field is simply not bound. Without it, a value left on
        // the reused statement by an earlier entity would be written instead of NULL.
        stmt.clearBindings();
 
        // The key comes from the timestamp; when it is null, parameter 1 stays NULL and SQLite
        // picks the row id.
        Long id = entity.getTimeStamp();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload for greenDAO's statement wrapper; the two must
     * stay identical.
     */
    protected final void bindValues(DatabaseStatement stmt, HistoryEntry entity) {
        stmt.clearBindings();
 
        Long id = entity.getTimeStamp();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a fresh entity; each NULL column becomes null, so a row with no title yields a null
     * title rather than an empty string.
     */
    public HistoryEntry readEntity(Cursor cursor, int offset) {
        HistoryEntry entity = new HistoryEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // url
        );
        return entity;
    }

    /**
     * Refills an existing instance in place, in the same column order as the constructor above.
     */
    protected void readEntity(Cursor cursor, HistoryEntry entity, int offset) {
        entity.setTimeStamp(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }
    
    /**
     * After an insert that returned row id 42, the timestamp becomes 42, so later updates and
     * deletes address that row.
     */
    protected final Long updateKeyAfterInsert(HistoryEntry entity, long rowId) {
        entity.setTimeStamp(rowId);
        return rowId;
    }
    
    public Long getKey(HistoryEntry entity) {
        if(entity != null) {
            return entity.getTimeStamp();
        } else {
            return null;
        }
    }

    /**
     * A null timestamp means the entity has no row key yet.
     */
    protected boolean hasKey(HistoryEntry entity) {
        return entity.getTimeStamp() != null;
    }

    /**
     * Returning true lets greenDAO overwrite existing HistoryEntry instances through the in-place
     * readEntity.
     */
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
