/*
 * Maps MarkadEntity objects to rows of a four-column table keyed by the entity's id. bindValues
 * writes an entity into a reused statement, readKey and readEntity read cursor columns from an
 * offset, and updateKeyAfterInsert copies the SQLite row id into the id after insert. Only type is
 * required: it is a primitive int, declared NOT NULL, and bound and read without null checks. id,
 * domain and value may be null and are skipped when binding or mapped to null when reading. Column
 * order, Properties ordinals, bind indexes and cursor offsets must stay aligned.
 */
package com.k99k5.aurora.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.k99k5.aurora.webview.adblock.model.MarkadEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table ITEM__MARKAD.
*/
public class Item_MarkadDao extends AbstractDao<MarkadEntity, Long> {

    public static final String TABLENAME = "ITEM__MARKAD";

    /**
     * Properties of entity MarkadEntity, referencing its column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property domain = new Property(1, String.class, "domain", false, "domain");
        /**
         * int.class marks type as a primitive that can never be null, matching the NOT NULL
         * column.
         */
        public final static Property type = new Property(2, int.class, "type", false, "type");
        public final static Property value = new Property(3, String.class, "value", false, "value");
    };


    public Item_MarkadDao(DaoConfig config, DataSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only type carries NOT NULL, so an insert always needs a bound value at index 3.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM__MARKAD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"domain\" TEXT," + // 1: domain
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"value\" TEXT);"); // 3: value
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ITEM__MARKAD\"";
        db.execSQL(sql);
    }

    protected final void bindValues(SQLiteStatement stmt, MarkadEntity entity) {
        // A null id, domain or value is skipped below, so clearing keeps an earlier entity's
        // values from being written in its place.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(2, domain);
        }
        // Bound with no null check because getType returns a primitive int; it is widened to long
        // for binding.
        stmt.bindLong(3, entity.getType());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /**
     * Same binding as the SQLiteStatement overload for greenDAO's statement wrapper; keep both in
     * step.
     */
    protected final void bindValues(DatabaseStatement stmt, MarkadEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(2, domain);
        }
        stmt.bindLong(3, entity.getType());
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public MarkadEntity readEntity(Cursor cursor, int offset) {
        // type is read with getInt and no isNull check, because the schema forbids NULL in that
        // column.
        MarkadEntity entity = new MarkadEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // domain
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // value
        );
        return entity;
    }

    /**
     * Refills an existing instance in place, reading columns in the same order as the constructor
     * above.
     */
    protected void readEntity(Cursor cursor, MarkadEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDomain(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }
    
    /**
     * A new row with id 7 gets setId(7), so the entity then addresses its own row.
     */
    protected final Long updateKeyAfterInsert(MarkadEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(MarkadEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A null id means the entity has not been stored yet.
     */
    protected boolean hasKey(MarkadEntity entity) {
        return entity.getId() != null;
    }

    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
