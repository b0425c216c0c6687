/*
 * Defines a two-table schema at version 1. Registering both DAO classes puts their configs in
 * daoConfigMap, and every new DataSession is built from that map. The open helpers create both
 * tables on first open, and the upgrade helper drops and recreates them, discarding every stored
 * bookmark and markad row.
 */
package com.k99k5.aurora.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class SchemaManager extends AbstractDaoMaster {
	/** Creates the underlying database tables using the DAOs. */
	public static void createAllTables(Database db, boolean ifNotExists) {
		Item_BookmarkDao.createTable(db, ifNotExists);
		Item_MarkadDao.createTable(db, ifNotExists);
	}

	/** Drops the underlying database tables using the DAOs. */
	public static void dropAllTables(Database db, boolean ifExists) {
		Item_BookmarkDao.dropTable(db, ifExists);
		Item_MarkadDao.dropTable(db, ifExists);
	}

	public static abstract class BaseOpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
		public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			// Version 1 is passed to the helper: a new database runs onCreate, and an older stored
			// version runs onUpgrade.
			super(context, name, factory, 1);
		}

		@Override
		public void onCreate(Database db) {
			Log.i("greenDAO", "Creating tables for schema version 1");
			// false is used because the tables cannot exist yet on a first create.
			createAllTables(db, false);
		}
	}

	/** Drops all tables on upgrade and creates them again. */
	public static class UpgradeOpenHelper extends BaseOpenHelper {
		public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(Database db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// IF EXISTS keeps the drop from failing when a table is absent; onCreate then rebuilds
			// both tables empty.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public SchemaManager(Database db) {
		super(db, 1);
		// Registration must happen here, before any session, because DataSession reads both
		// configs from daoConfigMap.
		registerDaoClass(Item_BookmarkDao.class);
		registerDaoClass(Item_MarkadDao.class);
	}

	public DataSession createSession() {
		return newSession();
	}

	public DataSession newSession() {
		// Defaults to a session-wide identity scope; createSession returns the same kind of
		// session.
		return newSession(IdentityScopeType.Session);
	}

	public DataSession newSession(IdentityScopeType type) {
		return new DataSession(db, type, daoConfigMap);
	}
}
