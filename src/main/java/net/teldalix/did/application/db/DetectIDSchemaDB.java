/*
 * Constants for the SDK's SQLite database: its file name, its schema version, and the column names
 * and creation statement for the push inbox table.
 */
package net.teldalix.did.application.db;

import android.provider.BaseColumns;

public class DetectIDSchemaDB {
	public static final String DB_NAME = "DetectID_SDK_Teldalix.db";
	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes the helper call onUpgrade
	 * on databases created with a lower value.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * Implementing BaseColumns supplies the _ID column name, used below as the autoincrementing
	 * integer primary key.
	 */
	public static class PushInboxSchema implements BaseColumns {
		public static final String TABLE_NAME = "pushInbox";
		public static final String COLUMN_NAME_TRANSACTION_ID = "transactionID";
		public static final String COLUMN_NAME_SUBJECT = "subject";
		public static final String COLUMN_NAME_MESSAGE = "message";
		public static final String COLUMN_NAME_URL_RESPONSE = "urlToResponse";
		public static final String COLUMN_NAME_TYPE = "type";
		public static final String COLUMN_NAME_TIME_STAMP = "timeStamp";
		public static final String COLUMN_NAME_STATUS = "status";
		public static final String COLUMN_NAME_ACTIVATION_DATE = "activationDate";
		public static final String COLUMN_NAME_ORGANIZATION = "organizationName";

		/**
		 * IF NOT EXISTS lets the statement run again on a database that already has the table
		 * without failing.
		 */
		public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ "PUSHINBOX"
				+ " ("
				+ _ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME_TRANSACTION_ID
				+ " TEXT, "
				+ COLUMN_NAME_SUBJECT
				+ " TEXT,"
				+ COLUMN_NAME_MESSAGE
				+ " TEXT, "
				+ COLUMN_NAME_URL_RESPONSE
				+ " TEXT, "
				+ COLUMN_NAME_TYPE
				+ " INTEGER, "
				+ COLUMN_NAME_TIME_STAMP
				+ " INTEGER, "
				+ COLUMN_NAME_STATUS
				+ " INTEGER, "
				+ COLUMN_NAME_ACTIVATION_DATE
				+ " INTEGER, "
				+ COLUMN_NAME_ORGANIZATION + " TEXT);";

	}
}
