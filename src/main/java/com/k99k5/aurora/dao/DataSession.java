/*
 * Builds a greenDAO session that owns one DAO per table. For each DAO it clones the config from
 * the supplied map, gives the clone its own identity scope of the requested type, and constructs
 * the DAO from it. Each DAO is then registered under its entity class, so generic session calls
 * route HistoryEntry to the bookmark DAO and MarkadEntity to the markad DAO.
 */
package com.k99k5.aurora.dao;

import java.util.Map;

import com.k99k5.aurora.model.HistoryEntry;
import com.k99k5.aurora.webview.adblock.model.MarkadEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding the DAOs for the bookmark and ad marking tables.
*/
public class DataSession extends AbstractDaoSession {

    private final Item_BookmarkDao bookmarkDao;
    private final Item_MarkadDao markadDao;

    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig markadDaoConfig;

    public DataSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Scoping a clone leaves the map's entry untouched for other sessions. If the class was
        // never registered in the map, get returns null and this line throws.
        bookmarkDaoConfig = daoConfigMap.get(Item_BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        markadDaoConfig = daoConfigMap.get(Item_MarkadDao.class).clone();
        markadDaoConfig.initIdentityScope(type);

        bookmarkDao = new Item_BookmarkDao(bookmarkDaoConfig, this);
        markadDao = new Item_MarkadDao(markadDaoConfig, this);

        // The bookmark DAO is registered for HistoryEntry, not a bookmark class, because that is
        // the entity type it maps.
        registerDao(HistoryEntry.class, bookmarkDao);
        registerDao(MarkadEntity.class, markadDao);
    }

    public Item_BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public Item_MarkadDao getMarkadDao() {
        return markadDao;
    }

}
