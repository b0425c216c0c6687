package com.k99k5.aurora.dao;

import java.util.Map;

import com.k99k5.aurora.model.HistoryEntry;
import com.k99k5.aurora.webview.adblock.model.MarkadEntity;

import org.a.a.b.d;
import org.a.a.c_2;

/**
 * Session holding the DAOs for the bookmark and ad marking tables.
*/
public class DataSession extends c_2 {

    private final Item_BookmarkDao bookmarkDao;
    private final Item_MarkadDao markadDao;

    private final org.a.a.c.a_2 bookmarkIdentityScope;
    private final org.a.a.c.a_2 markadIdentityScope;

    public DataSession(org.a.a.a.a_2 db, d type, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2> daoConfigMap) {
        super(db);

        // The map must hold entries for both DAO classes registered in SchemaManager. If one is
        // missing, get returns null and this line throws.
        bookmarkIdentityScope = daoConfigMap.get(Item_BookmarkDao.class).a();
        bookmarkIdentityScope.a(type);

        markadIdentityScope = daoConfigMap.get(Item_MarkadDao.class).a();
        markadIdentityScope.a(type);

        bookmarkDao = new Item_BookmarkDao(bookmarkIdentityScope, this);
        markadDao = new Item_MarkadDao(markadIdentityScope, this);

        // HistoryEntry is the entity stored in the bookmark table.
        a(HistoryEntry.class, bookmarkDao);
        a(MarkadEntity.class, markadDao);
    }

    public Item_BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public Item_MarkadDao getMarkadDao() {
        return markadDao;
    }

}
