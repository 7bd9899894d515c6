/*
 * Provides one shared ORMLite SQLite helper. get() builds it on the first call from the SDK's
 * context, and onCreate makes a table for each stored class. Each DAO is made once and cached. Any
 * change of schema version drops every table and builds them again, so stored data is lost on
 * upgrade.
 */
package com.cyberen.sdk.core.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyberen.sdk.core.internal.SonicInternal;
import com.cyberen.sdk.core.objects.SonicActivation;
import com.cyberen.sdk.core.objects.SonicContent;
import com.cyberen.sdk.core.objects.SonicContentSchedule;
import com.cyberen.sdk.core.objects.SonicEvent;
import com.cyberen.sdk.core.objects.SonicLocation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The SDK's database: one table for each stored object. Opened on the first get(), with the
 * context that Sonic was initialized with.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sonic.db";
	/**
	 * Raising this makes onUpgrade drop and recreate all tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Tables are created and dropped in this order; a new stored class needs an entry here to get
	 * a table.
	 */
	private static final Class<?>[] TABLES = { SonicContent.class, SonicActivation.class,
			SonicContentSchedule.class, SonicLocation.class, SonicEvent.class };

	private static DatabaseHelper gInstance;

	private Dao<SonicContent, Integer> mContentDao;
	private Dao<SonicActivation, String> mActivationDao;
	private Dao<SonicContentSchedule, String> mContentScheduleDao;
	private Dao<SonicLocation, Long> mLocationDao;
	private Dao<SonicEvent, Integer> mEventDao;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two first calls share one helper; the SDK must be initialized first, because
	 * its context is read here.
	 */
	public static synchronized DatabaseHelper get() {
		if (gInstance == null) {
			gInstance = new DatabaseHelper(SonicInternal.getInternal().getContext());
		}
		return gInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			// Rethrown unchecked because this callback cannot throw SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// true ignores errors, so a missing table does not stop the drop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(db, connectionSource);
	}

	/**
	 * Content ids are looked up as int (the callers narrow them); the column is a long.
	 */
	public synchronized Dao<SonicContent, Integer> getContentDao() throws SQLException {
		// Made on first request and then reused; synchronized so concurrent callers get the same
		// DAO.
		if (mContentDao == null) {
			mContentDao = getDao(SonicContent.class);
		}
		return mContentDao;
	}

	public synchronized Dao<SonicActivation, String> getActivationDao() throws SQLException {
		if (mActivationDao == null) {
			mActivationDao = getDao(SonicActivation.class);
		}
		return mActivationDao;
	}

	public synchronized Dao<SonicContentSchedule, String> getContentScheduleDao() throws SQLException {
		if (mContentScheduleDao == null) {
			mContentScheduleDao = getDao(SonicContentSchedule.class);
		}
		return mContentScheduleDao;
	}

	public synchronized Dao<SonicLocation, Long> getLocationDao() throws SQLException {
		if (mLocationDao == null) {
			mLocationDao = getDao(SonicLocation.class);
		}
		return mLocationDao;
	}

	public synchronized Dao<SonicEvent, Integer> getEventDao() throws SQLException {
		if (mEventDao == null) {
			mEventDao = getDao(SonicEvent.class);
		}
		return mEventDao;
	}
}
