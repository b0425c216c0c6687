package com.k99k5.aurora.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.a.a.b.d;
import org.a.a.b_2;

public class SchemaManager extends b_2 {
	/** Creates the underlying database tables using the DAOs. */
	public static void createAllTables(org.a.a.a.a_2 db, boolean ifNotExists) {
		Item_BookmarkDao.createTable(db, ifNotExists);
		Item_MarkadDao.createTable(db, ifNotExists);
	}

	/** Drops the underlying database tables using the DAOs. */
	public static void dropAllTables(org.a.a.a.a_2 db, boolean ifExists) {
		Item_BookmarkDao.dropTable(db, ifExists);
		Item_MarkadDao.dropTable(db, ifExists);
	}

	public static abstract class BaseOpenHelper extends org.a.a.a.b {
		public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			// The version here must stay equal to the 1 passed by the SchemaManager constructor.
			super(context, name, factory, 1);
		}

		@Override
		public void a(org.a.a.a.a_2 db) {
			Log.i("greenDAO", "Creating tables for schema version 1");
			createAllTables(db, false);
		}
	}

	/** Drops all tables on upgrade and creates them again. */
	public static class UpgradeOpenHelper extends BaseOpenHelper {
		public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void a(org.a.a.a.a_2 db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Every table is dropped and recreated, so all stored bookmarks and markings are lost
			// on a version change. IF EXISTS keeps the drop from failing when a table is missing.
			dropAllTables(db, true);
			a(db);
		}
	}

	public SchemaManager(org.a.a.a.a_2 db) {
		super(db, 1);
		// DataSession looks up its configs by these same DAO classes.
		a(Item_BookmarkDao.class);
		a(Item_MarkadDao.class);
	}

	public DataSession createSession() {
		return new DataSession(a, d.Session, c);
	}
}
