/*
 * Gives subclasses a shared SQLite connection through one process-wide SQLiteOpenHelper, whose
 * onCreate builds the push inbox table. Callers pair each openReadableDB or openWriteableDB with a
 * closeDB. A per-instance counter means only the first open fetches a database handle and the
 * matching last close may release it.
 */
package net.teldalix.did.application.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DetectIDDBHelper {
	protected DBHelper dbHelper;
	protected SQLiteDatabase db;

	/**
	 * Count of outstanding opens on this instance; only its 0 to 1 and 1 to 0 transitions fetch or
	 * release db.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	public DetectIDDBHelper(Context context) {
		this.dbHelper = DBHelper.getHelper(context);
	}

	protected synchronized void openReadableDB() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			if (db == null || !db.isOpen() || db.isReadOnly())
				db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * A nested open, one made while the counter is above zero, reuses whatever db already holds,
	 * even a read-only handle from openReadableDB.
	 */
	protected synchronized void openWriteableDB() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			if (db == null || !db.isOpen() || db.isReadOnly())
				db = dbHelper.getWritableDatabase();
		}
	}

	protected synchronized void closeDB() {
		// At the last close the handle is released only if it is open, read-only and not locked by
		// this thread; a writable handle stays in db for the next open.
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			if (db != null && db.isOpen() && !db.isDbLockedByCurrentThread()
					&& db.isReadOnly())
				db.close();

		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		private static DBHelper INSTANCE = null;

		/**
		 * Lazily creates one helper for the process; the Context from the first call is the one
		 * kept.
		 */
		public synchronized static DBHelper getHelper(Context context) {
			if (INSTANCE == null) {
				INSTANCE = new DBHelper(context);
			}
			return INSTANCE;
		}

		public DBHelper(Context context) {
			super(context, DetectIDSchemaDB.DB_NAME, null,
					DetectIDSchemaDB.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DetectIDSchemaDB.PushInboxSchema.SQL_CREATE_TABLE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
