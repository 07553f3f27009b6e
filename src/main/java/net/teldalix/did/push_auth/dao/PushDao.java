/*
 * Stores push transactions in the pushInbox table and reads them back as TransactionInfo objects.
 * Each public method opens the database, runs one insert, delete, update, query or count, and
 * closes it again, so no connection is held between calls. Subject, message and response URL are
 * AES-encrypted by EncryptHelper on write and decrypted on read; the other columns are stored as
 * given. Rows are matched by transaction ID, type, status, or the activation date and organization
 * name pair that is also used to look up the owning account.
 */
package net.teldalix.did.push_auth.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.application.db.DetectIDDBHelper;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.common.transaction.TransactionInfo.TransactionStatus;
import net.teldalix.did.common.transaction.TransactionInfo.TransactionType;

public class PushDao extends DetectIDDBHelper{

	private Context myContext;

	private EncryptHelper encryptHelper;


	public PushDao(Context context) {
		super(context);
		myContext = context;
		this.encryptHelper = new EncryptHelper(this.myContext);
	}


	/**
	 * Type and status are stored as their int values through getValue, so both must be non-null.
	 */
	private ContentValues transactionInfoMapper(TransactionInfo didtransactionInfo) {

		ContentValues cv = new ContentValues();
		cv.put("transactionID", didtransactionInfo.transactionID);
		cv.put("subject", this.encryptHelper.encryptAESData(didtransactionInfo.subject));
		cv.put("message", this.encryptHelper.encryptAESData(didtransactionInfo.message));
		cv.put("urlToResponse", this.encryptHelper.encryptAESData(didtransactionInfo.urlToResponse));
		cv.put("type", didtransactionInfo.type.getValue());
		cv.put("timeStamp", didtransactionInfo.timeStamp);
		cv.put("activationDate", didtransactionInfo.registrationDate);
		cv.put("organizationName", didtransactionInfo.organizationName);
		cv.put("status", didtransactionInfo.status.getValue());

		return cv;
	}


	/**
	 * The cursor must already sit on a row; if a stored type or status int maps to no enum value,
	 * the object keeps its default for that field.
	 */
	private TransactionInfo transactionInfoMapper(Cursor c) {

		TransactionInfo didtransactionInfo = new TransactionInfo();

		didtransactionInfo.transactionID = c.getString(c.getColumnIndex("transactionID"));
		didtransactionInfo.subject = this.encryptHelper.decryptAESData(c.getString(c.getColumnIndex("subject")));
		didtransactionInfo.message = this.encryptHelper.decryptAESData(c.getString(c.getColumnIndex("message")));
		didtransactionInfo.urlToResponse = this.encryptHelper.decryptAESData(c.getString(c.getColumnIndex("urlToResponse")));

		TransactionType type = TransactionInfo.TransactionType.getTransactionType(c.getInt(c.getColumnIndex("type")));
		if (type != null) {
			didtransactionInfo.type = type;
		}

		didtransactionInfo.timeStamp = c.getLong(c.getColumnIndex("timeStamp"));

		TransactionStatus status = TransactionStatus.getDIDStatus(c.getInt(c.getColumnIndex("status")));
		if (status != null) {
			didtransactionInfo.status = status;
		}

		// Activation date and organization name are read by column index
		didtransactionInfo.registrationDate = c.getLong(8);
		didtransactionInfo.organizationName = c.getString(9);

		// The account is found by activation date alone and left unset when no match exists.
		Account account = AccountController.getInstance(this.myContext).getAccountByRegistrationDateOptimized(didtransactionInfo.registrationDate);
		if (account != null) {
			didtransactionInfo.account = account;
		}

		return didtransactionInfo;
	}

	public long insertDIDtransactionInfo(TransactionInfo didtransactionInfo) {
		this.openWriteableDB();
		// SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
		long rowID = this.db.insert("pushInbox", null, this.transactionInfoMapper(didtransactionInfo));
		this.closeDB();
		return rowID;
	}


	public void removeDIDtransactionInfoByType(TransactionType type){
		this.openWriteableDB();
		String where = "type = ?";
		this.db.delete("pushInbox", where, new String[]{String.valueOf(type.getValue())});
		this.closeDB();
	}


	public void removeAllDIDtransactionInfo(){
		this.openWriteableDB();
		this.db.delete("pushInbox", null, null);
		this.closeDB();
	}


	/**
	 * All three values must match; String.valueOf turns a null transactionID into the text "null",
	 * which matches no real ID.
	 */
	public void removeDIDtransactionInfo(TransactionInfo didtransactionInfo){
		this.openWriteableDB();
		String where = "transactionID = ? AND activationDate = ? AND "  +
				"organizationName = ? " ;

		this.db.delete("pushInbox", where, new String[]{String.valueOf(didtransactionInfo.transactionID), String.valueOf(didtransactionInfo.registrationDate), didtransactionInfo.organizationName});
		this.closeDB();
	}


	/**
	 * registrationDate is compared as text, so it must be written the same way as the stored long.
	 */
	public void removeDIDtransactionInfoByAccountId(String organizationName, String registrationDate){
		this.openWriteableDB();
		String where = "organizationName = ? AND activationDate = ? " ;

		this.db.delete("pushInbox", where, new String[]{organizationName, registrationDate});
		this.closeDB();
	}


	public void updateDIDtransactionInfoStatus(TransactionInfo didtransactionInfo){
		this.openWriteableDB();
		String where = "transactionID = ? AND activationDate = ? AND "  +
				"organizationName = ? " ;
		ContentValues cv = new ContentValues();
		cv.put("status", didtransactionInfo.status.getValue());
		this.db.update("pushInbox", cv, where, new String[]{String.valueOf(didtransactionInfo.transactionID), String.valueOf(didtransactionInfo.registrationDate), didtransactionInfo.organizationName});
		this.closeDB();
	}


	/**
	 * Rows already in any of the four listed statuses keep them. For example, a row in
	 * PUSH_ALERT_SEEN is left unchanged, while a row in NOT_SEND takes the new status.
	 */
	public void updateDIDtransactionInfoStatus(String transactionId, TransactionStatus status){
		this.openWriteableDB();
		String where = "transactionID = ? AND status NOT IN (" +
				TransactionStatus.BIOMETRIC_AUTHENTICATION_SUCCESS.getValue() + "," + TransactionStatus.PUSH_AUTHENTICATION_CONFIRMED.getValue() +
				"," + TransactionStatus.PUSH_AUTHENTICATION_DECLINED.getValue() + "," + TransactionStatus.PUSH_ALERT_SEEN.getValue() + " ) " ;
		ContentValues cv = new ContentValues();
		cv.put("status", status.getValue());
		this.db.update("pushInbox", cv, where, new String[]{transactionId});
		this.closeDB();
	}


	public TransactionInfo findLastDIDtransactionInfoByType(TransactionType type){
		TransactionInfo didtransactionInfo = null;
		this.openReadableDB();
		String where = "type = ?";
		String[] whereArgs = {String.valueOf(type.getValue())};
		// Sorting by _ID descending with limit "1" returns the most recently inserted row of that
		// type.
		Cursor c = this.db.query("pushInbox", null, where, whereArgs, null, null, BaseColumns._ID + " DESC ", "1");
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			didtransactionInfo = this.transactionInfoMapper(c);
		}
		if (c != null)
			c.close();
		this.closeDB();
		return didtransactionInfo;
	}


	public TransactionInfo findLastDIDtransactionInfo(){

		TransactionInfo didtransactionInfo = null;

		this.openReadableDB();
		// Newest row of any type, or null when the table is empty.
		Cursor c = this.db.query("pushInbox", null, null, null, null, null, BaseColumns._ID + " DESC ", "1");

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			didtransactionInfo = this.transactionInfoMapper(c);
		}
		if (c != null)
			c.close();
		this.closeDB();
		return didtransactionInfo;
	}


	public TransactionInfo findDIDtransactionInfoByTrasactionId(String transactionID){

		TransactionInfo didtransactionInfo = null;

		this.openReadableDB();
		String where = "transactionID = ?";
		String[] whereArgs = {transactionID};
		// With no ordering, if several rows share the ID, whichever comes first from the database
		// is returned.
		Cursor c = this.db.query("pushInbox", null, where, whereArgs, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			didtransactionInfo = this.transactionInfoMapper(c);
		}
		if (c != null)
			c.close();
		this.closeDB();
		return didtransactionInfo;
	}


	public List<TransactionInfo> getAlltransactionInfoByType(TransactionType type){
		List<TransactionInfo> didtransactionInfos = new ArrayList<TransactionInfo>();
		this.openReadableDB();
		String where = "type = ?";
		String[] whereArgs = {String.valueOf(type.getValue())};
		// Newest first; the cursor starts before the first row, so moveToNext visits every row,
		// and an empty result gives an empty list.
		Cursor c = this.db.query("pushInbox", null, where, whereArgs, null, null, BaseColumns._ID + " DESC ");

		try {
			while (c.moveToNext()) {
				TransactionInfo didtransactionInfo = this.transactionInfoMapper(c);
				didtransactionInfos.add(didtransactionInfo);
			}

		} finally {
			c.close();
		}

		this.closeDB();
		return didtransactionInfos;
	}


	public List<TransactionInfo> getAlltransactionInfo() {
		List<TransactionInfo> didtransactionInfos = new ArrayList<TransactionInfo>();
		this.openReadableDB();
		Cursor c = this.db.query("pushInbox", null, null, null, null, null, BaseColumns._ID + " DESC ");

		try {

			while (c.moveToNext()) {
				TransactionInfo didtransactionInfo = this.transactionInfoMapper(c);
				didtransactionInfos.add(didtransactionInfo);
			}

		} finally {
			c.close();
		}
		this.closeDB();
		return didtransactionInfos;
	}


	/**
	 * The argument is compared directly with stored timeStamp values, so it is a cutoff in the
	 * same unit: passing 1000 deletes rows stamped 999 and 1000 and keeps 1001.
	 */
	public void deleteExpiredDIDtransactionInfos(long daysMilis) {

		this.openWriteableDB();
		String where = "timeStamp <= ?";
		this.db.delete("pushInbox", where, new String[]{String.valueOf(daysMilis)});
		this.closeDB();
	}


	public TransactionInfo findDIDtransactionInfo(String transactionID, String organizationName, String timeStamp) {

		TransactionInfo didtransactionInfo = null;

		this.openReadableDB();
		String where = "transactionID = ? AND timeStamp = ? AND organizationName = ? ";
		// Arguments are reordered to match the placeholders (ID, timeStamp, organization), which
		// differs from the parameter order of the method.
		String[] whereArgs = {transactionID, timeStamp, organizationName};
		Cursor c = this.db.query("pushInbox", null, where, whereArgs, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			didtransactionInfo = this.transactionInfoMapper(c);
		}
		if (c != null)
			c.close();
		this.closeDB();
		return didtransactionInfo;

	}

	public int totaltransactionInfo(TransactionType type) {

		int total = 0;
		this.openReadableDB();

		// TransactionType.ALL counts every row; any other type counts only rows of that type.
		if (!type.equals(TransactionType.ALL)) {
			String selectQuery = "SELECT COUNT(" + BaseColumns._ID + ") FROM pushInbox WHERE type = ? ";
			String[] whereArgs = {String.valueOf(type.getValue())};

			Cursor cursor = db.rawQuery(selectQuery, whereArgs);
			// A COUNT query always yields exactly one row, so moveToFirst always succeeds here.
			cursor.moveToFirst();
			total = cursor.getInt(0);
			cursor.close();
		}
		else {
			String selectQuery = "SELECT COUNT(" + BaseColumns._ID + ") FROM pushInbox";

			Cursor cursor = db.rawQuery(selectQuery, null);
			cursor.moveToFirst();
			total = cursor.getInt(0);
			cursor.close();
		}

		this.closeDB();

		return total;

	}


	/**
	 * Counts rows whose status is NOT_SEND, limited to one type unless ALL is given.
	 */
	public int totaltransactionInfoNotSend(TransactionType type) {

		int total = 0;
		this.openReadableDB();

		if (!type.equals(TransactionType.ALL)) {
			String selectQuery = "SELECT COUNT(" + BaseColumns._ID + ") FROM pushInbox WHERE type = ? AND " +
					"status = ?";
			String[] whereArgs = {String.valueOf(type.getValue()), String.valueOf(TransactionStatus.NOT_SEND.getValue())};

			Cursor cursor = db.rawQuery(selectQuery, whereArgs);
			cursor.moveToFirst();
			total = cursor.getInt(0);
			cursor.close();
		}
		else {
			String selectQuery = "SELECT COUNT(" + BaseColumns._ID + ") FROM pushInbox WHERE status = ?";
			String[] whereArgs = {String.valueOf(TransactionStatus.NOT_SEND.getValue())};

			Cursor cursor = db.rawQuery(selectQuery, whereArgs);
			cursor.moveToFirst();
			total = cursor.getInt(0);
			cursor.close();
		}

		this.closeDB();

		return total;

	}

}
