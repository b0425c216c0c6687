package com.k99k5.aurora.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.k99k5.aurora.model.HistoryEntry;

import org.a.a.a.c;
import org.a.a.g;

/**
 * DAO for table ITEM__BOOKMARK.
*/
public class Item_BookmarkDao extends org.a.a.a_2 {

    public static final String TABLENAME = "ITEM__BOOKMARK";

    /**
     * Properties of entity HistoryEntry, referencing its column names.
    */
    public static class Properties {
        public final static g id = new g(0, Long.class, "id", true, "_id");
        public final static g title = new g(1, String.class, "title", false, "title");
        public final static g url = new g(2, String.class, "url", false, "url");
    };


    public Item_BookmarkDao(org.a.a.c.a_2 config, DataSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.a.a.a.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.a("CREATE TABLE " + constraint + "\"ITEM__BOOKMARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"title\" TEXT," + // 1: title
                "\"url\" TEXT);"); // 2: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.a.a.a.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM__BOOKMARK\"";
        db.a(sql);
    }

    /**
     * Positions are 1-based and follow the table's column order: _id, title, url.
     */
    protected final void bindValues(SQLiteStatement stmt, HistoryEntry entity) {
        // Statements are reused, so clearing keeps a previous entity's value out of a column whose
        // field is null. Unbound columns are stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getTimeStamp();
        // A null timestamp leaves _id unbound, so SQLite assigns the row id on insert.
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

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (HistoryEntry) entity);
    }

    /**
     * This must bind the same positions as the SQLiteStatement overload above.
     */
    protected final void bindValues(org.a.a.a.c stmt, HistoryEntry entity) {
        stmt.c();
 
        Long id = entity.getTimeStamp();
        if (id != null) {
            stmt.a(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.a(2, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.a(3, url);
        }
    }

    @Override
    protected void a(org.a.a.a.c stmt, Object entity) {
        bindValues(stmt, (HistoryEntry) entity);
    }

    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row, and the key comes first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    public HistoryEntry readEntity(Cursor cursor, int offset) {
        // Cursor positions offset+0 to offset+2 must match the column order in createTable.
        HistoryEntry entity = new HistoryEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // url
        );
        return entity;
    }

    @Override
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }
    
    protected final Long updateKeyAfterInsert(HistoryEntry entity, long rowId) {
        // The new row id is written back as the entity's timestamp, the field this DAO uses as its
        // key.
        entity.setTimeStamp(rowId);
        return rowId;
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((HistoryEntry) entity, rowId);
    }
    
    public Long getKey(HistoryEntry entity) {
        if(entity != null) {
            return entity.getTimeStamp();
        } else {
            return null;
        }
    }

    @Override
    public Object a(Object entity) {
        return getKey((HistoryEntry) entity);
    }
    
}
