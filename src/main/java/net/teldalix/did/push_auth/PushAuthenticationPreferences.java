/*
 * Holds the log tag and the fixed string keys shared by the push-authentication code.
 * PushAuthenticationAPI logs under TAG and writes the _SP keys, plus SHOW_CORRUPT_PUSH_TOAST, into
 * its "preferences" SharedPreferences file. The remaining constants give fixed names for
 * transaction fields, pending entries, custom-view switches, inbox styling and badge settings.
 */
package net.teldalix.did.push_auth;

public class PushAuthenticationPreferences {

    /**
     * Passed to every Log.d call in PushAuthenticationAPI, so filtering the log on this tag shows
     * the API's rejected-input messages.
     */
    public static final String TAG = "PUSH_AUTH_API";
    /**
     * Several of these values match TransactionInfo fields that the API reads: subject, message,
     * urlToResponse, transactionID, organizationName and registrationDate. The rest name expiry,
     * status, timestamp, JSON object, account and type entries.
     */
    public static final String MESSAGE = "message";
    public static final String SUBJET = "subject";
    public static final String URLRESPONSE = "urlToResponse";
    public static final String EXPIREDDAY = "expiredday";
    public static final String PUSHSTATUS = "pushStatus";
    public static final String TIMESTAMP = "Timestamp";
    public static final String REGISTRATIONDATE = "registrationDate";
    public static final String JSON_PUHS_OBJECT = "jsonobject";
    public static final String TRANSACTIONID = "transactionID";
    public static final String ACCOUNT = "account";
    public static final String TRANSACTIONTYPE = "transactionType";
    public static final String ORGANIZATIONNAME = "organizationName";

    /**
     * Key names for pending custom push transaction and push alert entries.
     */
    public static final String PENDING_ON_CUSTOM_PUSH_TRANSACTION = "pending_on_custom_push_transaction";
    public static final String PENDING_ON_CUSTOM_PUSH_ALERT = "pending_on_custom_push_alert";



    /**
     * The string value, not the constant name, is what is stored in the preferences file. Changing
     * a value leaves data saved under the old name unread, and two constants with equal values
     * written to the same file would overwrite each other.
     */
    public static final String SHOW_PUSH_TRANSACTION_NOTIFICATION_SP = "showTransactionResponseAlerts";
    public static final String SHOW_REGISTRATION_NOTIFICATION_SP = "showRegistrationResponseAlerts";
    public static final String SHOW_PUSH_TRANSACTION_DIALOG_SP = "showPushTransactionDialog";
    public static final String SHOW_PUSH_ALERT_DIALOG_SP = "showPushAlertDialog";
    /**
     * Int keys for the resource IDs given to setCustomLayoutPushTransactionDialog, one key per
     * argument in the same order.
     */
    public static final String CUSTOM_PUSH_VIEW_SP = "custom_view";
    public static final String CUSTOM_PUSH_TITLE_SP = "push_title";
    public static final String CUSTOM_PUSH_MESSAGE_SP = "push_message";
    public static final String CUSTOM_PUSH_CONFIRM_BUTTON_SP = "accept_button";
    public static final String CUSTOM_PUSH_DECLINE_BUTTON_SP = "decline_button";
    public static final String SHOW_CORRUPT_PUSH_TOAST = "showCorruptedPushToast";


    /**
     * Snapshot keys filled by the confirm, decline and approve methods. The same six keys serve
     * both transactions and alerts, so only the most recent action's values are kept.
     */
    public static String PUSH_TRANSACTION_SUBJECT_SP = "push_subject";
    public static final String PUSH_TRANSACTION_MESSAGE_SP = "transaction_message";
    public static final String PUSH_TRANSACTION_ID_SP = "transaction_id";
    public static final String PUSH_TRANSACTION_CLIENT_NAME_SP = "push_transaction_client_name";
    public static final String PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP = "push_transaction_client_registration_date";
    public static final String TARGET_URL_SP = "targetURL";

    /**
     * setPushTransactionViewProperties writes or removes each of these, depending on whether the
     * matching property is null.
     */
    public static final String PUSH_ICON_NOTIFICATION_SP = "icon_push_notification";
    public static final String CONFIRM_BUTTON_TEXT_SP = "confirm_text";
    public static final String DECLINE_BUTTON_TEXT_SP = "decline_text";

    public static final String PUSH_CONFIRM_ICON_NOTIFICATION_SP = "push_notification_confirm_icon";
    public static final String PUSH_DECLINE_ICON_NOTIFICATION_SP = "push_notification_decline_icon";
    public static final String ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP = "enable_push_compat_button_action";

    /**
     * The first four keys come from setCustomLayoutPushAlertDialog; the approve text and icon keys
     * come from setPushAlertViewProperties.
     */
    public static final String CUSTOM_PUSH_ALERT_VIEW_SP = "custom_view_push_alert";
    public static final String CUSTOM_PUSH_ALERT_TITLE_SP = "push_title_alert";
    public static final String CUSTOM_PUSH_ALERT_MESSAGE_SP = "push_message_alert";
    public static final String CUSTOM_PUSH_ALERT_APPROVE_BUTTON_SP = "push_alert_approve_button";
    public static final String CUSTOM_PUSH_ALERT_APPROVE_BUTTON_TEXT_SP = "push_alert_approve_button_text";
    public static final String PUSH_ALERT_ICON_NOTIFICATION_SP = "icon_push_alert_notification";

    /**
     * Switch keys for custom transaction and alert views.
     */
    public static final String CUSTOM_PUSH_TRANSACTION_VIEW_ENABLE = "custom_push_transaction_view_enable";
    public static final String CUSTOM_PUSH_ALERT_VIEW_ENABLE = "custom_push_alert_view_enable";

    public static final String SECURED_NOTIFY_MIGRATED = "secure_notify_migrated";

    public static final String PUSH_VALID_SP = "push_valid";
    /**
     * This value is a single letter, unlike the others here, yet it must still differ from every
     * other key stored alongside it.
     */
    public static final String PUSH_ALERT_INDEX = "I";



    /**
     * Inbox appearance, sorting and delete-prompt keys, grouped by the push_inbox_ prefix of their
     * values.
     */
    public static final String PUSH_INBOX_MENUCOLOR = "push_inbox_menu_color";
    public static final String PUSH_INBOX_EXTRA_MENUCOLOR = "push_inbox_extra_menu_color";
    public static final String PUSH_INBOX_TEXT_MENUCOLOR = "push_inbox_text_menu_color";
    public static final String PUSH_INBOX_EXTRA_TEXT_MENUCOLOR = "push_inbox_extra_text_menu_color";
    public static final String PUSH_INBOX_DELETE_ICON = "push_inbox_delete_icon";
    public static final String PUSH_INBOX_SORTBY_ICON = "push_inbox_sortby_icon";
    public static final String PUSH_INBOX_LIST_VIEW_TEXTCOLOR = "push_inbox_listview_text_color";
    public static final String PUSH_INBOX_LIST_VIEW_UNREAD_TEXTCOLOR = "push_inbox_listview_unread_text_color";
    public static final String PUSH_INBOX_READCOLOR = "push_inbox_read_color";
    public static final String PUSH_INBOX_UNREADCOLOR = "push_inbox_unread_color";
    public static final String PUSH_INBOX_ROW_ITEMS = "push_inbox_sort_face_row_items";
    public static final String PUSH_INBOX_TITTLE = "push_inbox_tittle_progress";
    public static final String PUSH_INBOX_MESSAGE_PROGRESS = "push_inbox_message_progress";
    public static final String PUSH_INBOX_BACK_ICON = "push_inbox_back_icon";
    public static final String PUSH_INBOX_BACKGROUDCOLOR = "push_inbox_backgroud_color";
    public static final String PUSH_INBOX_DIVIDER_COLOR = "push_inbox_divider_color";
    public static final String PUSH_INBOX_DECLINE_DELETE = "push_inbox_decline_delete";
    public static final String PUSH_INBOX_CONFIRM_DELETE = "push_inbox_confirm_delete";
    public static final String PUSH_INBOX_DELETE_MESSAGE = "push_inbox_delete_message";
    public static final String PUSH_INBOX_DELETE_MESSAGES = "push_inbox_delete_messages";
    public static final String PUSH_INBOX_BOTTON_BARCOLOR = "push_inbox_bottonbar_color";
    public static final String PUSH_INBOX_BOTTOM_BAR_TEXTCOLOR = "push_inbox_bottombar_text_color";
    public static final String PUSH_INBOX_SORTBY = "push_inbox_sortby";
    public static final String PUSH_INBOX_SORT_FACE_AUTH = "push_inbox_sort_face_auth";
    public static final String PUSH_INBOX_SORT_FACE_LIVENESS_AUTH = "push_inbox_sort_face_liveness_auth";
    public static final String PUSH_INBOX_SORT_VOICE_AUTH = "push_inbox_sort_voice_auth";
    public static final String PUSH_INBOX_SORT_PUSH_AUTH = "push_inbox_sort_push_auth";
    public static final String PUSH_INBOX_SORT_PUSH_ALERT = "push_inbox_sort_push_alert";
    public static final String PUSH_INBOX_SORT_ALL = "push_inbox_sort_all";
    public static final String PUSH_INBOX_CHECK_ALL = "push_inbox_check_all";
    public static String DIRDEFAULT = "dirdefault";

    /**
     * Badge counter keys: one for enabling the number and one for resetting it.
     */
    public static final String RESET_BADGE_NUMBER = "reset_badge_number";
    public static final String ENABLE_BADGE_NUMBER = "enable_badge_number";

}
