package net.teldalix.did.qr_auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.qr_auth.listener.QRCodeScanTransactionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionActionListener;
import net.teldalix.did.qr_auth.listener.QRCodeTransactionServerResponseListener;
import net.teldalix.did.qr_auth.transaction.QRCodeScanActivity;
import net.teldalix.did.qr_auth.transaction.QRCodeTransactionViewProperties;

/**
 * Settings go to the shared preferences file "preferences"; listeners are handed to the
 * QRCodeAuthController singleton.
 */
public class QRCodeAuthenticationAPI {
	
	private Context myContext;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	AtomicInteger msgId = new AtomicInteger();
	
	public QRCodeAuthenticationAPI(Context context) {
		myContext= context;
		// Every setting below is written to this file, so any reader of these keys must open the
		// same file name.
		preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// One editor is shared by all methods, so a put left uncommitted stays pending until the
		// next commit in any method.
		editor = preferences.edit();
	}
	
	/**
	 * This method, displays a camera view to scans the QR code that is especially designed as part of the
	 * DID's QR authentication system. It receives as a parameter an Account object from which all the
	 * scanned data is validated to check ownership. 
	 */
	
	public void scanQRCodeTransactionCode(Account account) {
		// An intent helps to create the QRCodeScanActivity view from any place
		
		String accountJSON = AccountController.getInstance(myContext).accountToJson(account);
		
		Intent intent = new Intent();
		// Required because myContext may not be an Activity; Android refuses to start an activity
		// from a non-Activity context without this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(myContext, QRCodeScanActivity.class);
		// The account is sent as JSON under this key; QRCodeScanActivity decodes it with
		// jsonToAccount.
		intent.putExtra(QRCodeAuthenticationPreferences.ACCOUNT_QR_ACTIVE_INTENT, accountJSON);
		myContext.startActivity(intent);
	}
	
	/**
	 * This method shows (or not) QR code transactions respones' alerts that are generated when the user confirms
	 * or declines a transaction. If the parameter enableAlerts is false, all response alerts will be disabled. In the other
	 * case, all alerts will be shown. 
	 */
	
	public void enableQRCodeTransactionServerResponseAlerts(boolean enableAlerts) {
		editor.putBoolean(QRCodeAuthenticationPreferences.SHOW_QR_TRANSACTION_RESPONSE_ALERTS_SP, enableAlerts);
		editor.commit();
	}
	
	/**
	 * This is the Transaction server's response listener to be used when a user confirms or decline a QR code
	 * transaction. 
	 */
	
	public void setQRCodeTransactionServerResponseListener(QRCodeTransactionServerResponseListener transactionResponseListener){
		QRCodeAuthController.getInstance(myContext).setQRCodeTransactionServerResponseListener(transactionResponseListener);
	}
	
	/**
	 * This is the Android Transaction Alert Dialog listener to be used when a user confirms or declines an QR code
	 * transaction. 
	 */
	
	public void setQRCodeTransactionActionListener(QRCodeTransactionActionListener transactionActionListener){
		QRCodeAuthController.getInstance(myContext).setQRCodeTransactionActionListener(transactionActionListener);
	}
	
	/**
	 * The user can customize the default QR code transaction dialog with this API. The parameter layOutID is the XML layout
	 * where the following IDs must be present:
	 * 
	 *    1- codeID to display the QR transaction offline code.
	 *    2- titleID to display the QR transaction title.
	 *    3- messageID to display the QR transaction message.
	 *    4- confirmID to respond confirming the transaction.
	 *    5- declineID to respond declining the transaction.
	 *    
	 *  Other IDs can be used as the user decides to.
	 */
	
	public void setCustomLayoutQRCodeTransactionDialog(int layOutID, int titleID, int messageID, int codeID, int confirmID, int declineID){
	   // Stored as raw ints with no check that the IDs belong to the given layout.
	   editor.putInt(QRCodeAuthenticationPreferences.CUSTOM_QR_TRANSACTION_VIEW, layOutID);
	   editor.putInt(QRCodeAuthenticationPreferences.CUSTOM_TITLE_SP, titleID);
	   editor.putInt(QRCodeAuthenticationPreferences.CUSTOM_MESSAGE_SP, messageID);
	   editor.putInt(QRCodeAuthenticationPreferences.CUSTOM_OFFLINE_TEXTVIEW_SP, codeID);
	   editor.putInt(QRCodeAuthenticationPreferences.CUSTOM_CONFIRM_BUTTON_SP, confirmID);
	   editor.putInt(QRCodeAuthenticationPreferences.CUSTOM_DECLINE_BUTTON_SP, declineID);
	   editor.commit();
	}
	
	/**
	 * This is the QR code scanned event listener that notifies the developer that an actual QR has been
	 * scanned to perform the QR transaction process.
	 */
	
	public void setQRCodeScanTransactionListener(QRCodeScanTransactionListener qrCodeScanTransactionListener) {
		QRCodeAuthController.getInstance(myContext).setQRCodeScanTransactionListener(qrCodeScanTransactionListener);
	}
	
	/**
	 * This method is called in response to a QR code transaction confirmed by the user. It expects to receive 
	 * a TransactionInfo object that will be used in the process. The transaction data is stored in the
	 * preferences before the transaction is confirmed.
	 */

	public void confirmQRCodeTransactionAction(TransactionInfo transactionInfo) {
		   QRCodeAuthController.getInstance(myContext).storeQRCodeTransaction(transactionInfo);
		   QRCodeAuthController.getInstance(myContext).confirmPushTransaction(transactionInfo.transactionID);
	}
	
	/**
	 * This method is called in response to a QR code transaction declined by the user. It expects to receive 
	 * a TransactionInfo object that will be used in the process. The transaction data is stored in the
	 * preferences before the transaction is declined.
	 */
	
	public void declineQRCodeTransactionAction(TransactionInfo transactionInfo) {
		   QRCodeAuthController.getInstance(myContext).storeQRCodeTransaction(transactionInfo);
		   // Reads back the ID just committed, which equals transactionInfo.transactionID. A
		   // null ID removes the key, so null is passed on.
		   QRCodeAuthController.getInstance(myContext).declinePushTransaction(
				   preferences.getString(QRCodeAuthenticationPreferences.QR_TRANSACTION_ID_SP, null));
	}
	
	/**
	 * This method allows the client application to enable or disable the default QR code transaction dialog.
	 */
	
	public void enableQRCodeTransactionDefaultDialog(boolean enableDialog) {
		editor.putBoolean(QRCodeAuthenticationPreferences.SHOW_QR_TRANSACTION_DIALOG_SP, enableDialog);
		editor.commit();
	}
	
	/**
	 * The user can customize certain text properties of the default QR code transaction dialog.
	 * Boolean properties left null are removed from the stored settings.
	 */
	
	public void setQRCodeTransactionViewProperties(QRCodeTransactionViewProperties transactionProperties) {
		// A null argument only logs and leaves every stored property unchanged.
		if(transactionProperties != null) {

			   // If the client has not set up a value for this, the stored value is removed
			   
			if(transactionProperties.showTransactionOfflineCode != null)
			   editor.putBoolean(QRCodeAuthenticationPreferences.SHOW_OFFLINE_CODE, transactionProperties.showTransactionOfflineCode.booleanValue());
			else
			   editor.remove(QRCodeAuthenticationPreferences.SHOW_OFFLINE_CODE);
			
			   // If the client has not set up a value for this, the stored value is removed
			
			if(transactionProperties.enableOfflineCodeNetworkValidation != null)
		       editor.putBoolean(QRCodeAuthenticationPreferences.ENABLE_NETWORK_QR_VALIDATION, transactionProperties.enableOfflineCodeNetworkValidation.booleanValue());
			else
			   editor.remove(QRCodeAuthenticationPreferences.ENABLE_NETWORK_QR_VALIDATION);
			
			
			// A null text is written as null, which SharedPreferences treats as a removal of that
			// key.
			editor.putString(QRCodeAuthenticationPreferences.CONFIRM_BUTTON_TEXT_SP, transactionProperties.confirmButtonText);
		    editor.putString(QRCodeAuthenticationPreferences.DECLINE_BUTTON_TEXT_SP, transactionProperties.declineButtonText);
		    editor.commit();
	  }
	  else
		  Log.d(QRCodeAuthenticationPreferences.TAG, "QRCodeTransactionViewProperties null");
	}	
}
