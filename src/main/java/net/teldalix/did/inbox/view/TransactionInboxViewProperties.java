package net.teldalix.did.inbox.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All properties to change inbox details.
 */
public class TransactionInboxViewProperties {

    private Context myContext;
    private SharedPreferences preferences;

    /**
     * Inbox toolbar background color.
     */
    public String primaryToolbarColor;

    /**
     * Inbox toolbar text color.
     */
    public String primaryToolbarTextColor;

    /**
     * Inbox extra toolbar background color.
     */
    public String secondaryToolbarColor;

    /**
     * Inbox extra toolbar text color.
     */
    public String secondaryToolbarTextColor;

    /**
     * Inbox background color.
     */
    public String backgroundColor;

    /**
     * Divider row color.
     */
    public String dividerRowColor;

    /**
     * Read row color.
     */
    public String readRowColor;

    /**
     * Read row text color.
     */
    public String readRowTextColor;

    /**
     * Unread row color.
     */
    public String unreadRowColor;

    /**
     * Unread row text color.
     */
    public String unreadRowTextColor;

    /**
     * Bottom bar background color.
     */
    public String bottomBarColor;

    /**
     * Bottom bar text color.
     */
    public String bottomBarTextColor;

    /**
     * Back icon in custom primary toolbar.
     */
    public Integer backDrawableIcon;

    /**
     * Delete icon in custom primary toolbar.
     */
    public Integer deleteDrawableIcon;

    /**
     * Sort by icon in custom primary toolbar.
     */
    public Integer sortDrawableIcon;

    /**
     * Default expiration of stored transactions.
     */
    public Integer transactionStoredExpiration;

    /**
     * Configure default preferences to build inbox theme.
     * @param context used to read the saved preferences
     */
    public TransactionInboxViewProperties(Context context){

        this.myContext = context;
        // Reads the shared "preferences" file in private mode, so values appear here only if other
        // code wrote them to that same file under the same keys.
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Every field is still null at this point, so each getter below reads from preferences and
        // caches the result in its field.
        this.primaryToolbarColor = getPrimaryToolbarColor();
        this.primaryToolbarTextColor = getPrimaryToolbarTextColor();
        this.secondaryToolbarColor = getSecondaryToolbarColor();
        this.secondaryToolbarTextColor = getSecondaryToolbarTextColor();
        this.backgroundColor = getBackgroundColor();
        this.dividerRowColor = getDividerRowColor();
        this.readRowColor = getReadRowColor();
        this.readRowTextColor = getReadRowTextColor();
        this.unreadRowColor = getUnreadRowColor();
        this.unreadRowTextColor = getUnreadRowTextColor();
        this.bottomBarColor = getBottomBarColor();
        this.bottomBarTextColor = getBottomBarTextColor();
        this.backDrawableIcon = getBackDrawableIcon();
        this.deleteDrawableIcon = getDeleteDrawableIcon();
        this.sortDrawableIcon = getSortDrawableIcon();
        this.transactionStoredExpiration = getTransactionStoredExpiration();
    }

    /**
     * Get primary toolbar color from saved preferences.
     * @return String
     */
    private String getPrimaryToolbarColor(){

        // The value is read once and cached. Later preference changes are not seen by this
        // instance. A new instance is needed to pick them up.
        if(this.primaryToolbarColor == null){
            // Colors are kept as strings, and the defaults are six-digit hex such as "#000000". A
            // saved value is returned exactly as stored.
            this.primaryToolbarColor = this.preferences.getString("push_inbox_menu_color","#000000");
        }

        return this.primaryToolbarColor;
    }

    /**
     * Get primary toolbar text color from saved preferences.
     * @return String
     */
    private String getPrimaryToolbarTextColor(){
        if(this.primaryToolbarTextColor == null){
            this.primaryToolbarTextColor = this.preferences.getString("push_inbox_text_menu_color","#FFFFFF");
        }

        return this.primaryToolbarTextColor;
    }

    /**
     * Get secondary toolbar color from saved preferences.
     */
    private String getSecondaryToolbarColor(){
        if(this.secondaryToolbarColor == null){
            this.secondaryToolbarColor = this.preferences.getString("push_inbox_extra_menu_color","#000000");
        }

        return this.secondaryToolbarColor;
    }

    /**
     * Get secondary toolbar text color from saved preferences.
     */
    private String getSecondaryToolbarTextColor(){
        if(this.secondaryToolbarTextColor == null){
            this.secondaryToolbarTextColor = this.preferences.getString("push_inbox_extra_text_menu_color","#FFFFFF");
        }

        return this.secondaryToolbarTextColor;
    }

    /**
     * Get background color from saved preferences.
     */
    private String getBackgroundColor() {
        if(this.backgroundColor == null){
            // The key text must match the writer exactly, spelling included. Renaming it here
            // would silently fall back to the default.
            this.backgroundColor = this.preferences.getString("push_inbox_backgroud_color","#FFFFFF");
        }

        return this.backgroundColor;
    }

    /**
     * Get divider row color from saved preferences.
     */
    private String getDividerRowColor() {
        if(this.dividerRowColor == null){
            this.dividerRowColor = this.preferences.getString("push_inbox_divider_color","#000000");
        }

        return this.dividerRowColor;
    }

    /**
     * Get read row color from saved preferences.
     */
    private String getReadRowColor() {
        if(this.readRowColor == null){
            this.readRowColor = this.preferences.getString("push_inbox_read_color","#D3D3D3");
        }

        return this.readRowColor;
    }

    /**
     * Get unread row color from saved preferences.
     */
    private String getUnreadRowColor() {
        if(this.unreadRowColor == null){
            this.unreadRowColor = this.preferences.getString("push_inbox_unread_color","#FFFFFF");
        }

        return this.unreadRowColor;
    }

    /**
     * Get read row text color from saved preferences.
     */
    private String getReadRowTextColor() {
        if(this.readRowTextColor == null){
            // The read-row text color is stored under the generic list-view text key, while unread
            // text uses its own key.
            this.readRowTextColor = this.preferences.getString("push_inbox_listview_text_color","#000000");
        }

        return this.readRowTextColor;
    }

    /**
     * Get unread row text color from saved preferences.
     */
    private String getUnreadRowTextColor() {
        if(this.unreadRowTextColor == null){
            this.unreadRowTextColor = this.preferences.getString("push_inbox_listview_unread_text_color","#000000");
        }

        return this.unreadRowTextColor;
    }

    /**
     * Get bottom bar color from saved preferences.
     */
    private String getBottomBarColor(){
        if(this.bottomBarColor == null){
            // This key and the bottom bar text key differ in spelling. Each must stay as the
            // writer uses it.
            this.bottomBarColor = this.preferences.getString("push_inbox_bottonbar_color","#000000");
        }

        return this.bottomBarColor;
    }

    /**
     * Get bottom bar text color from saved preferences.
     */
    private String getBottomBarTextColor(){
        if(this.bottomBarTextColor == null){
            this.bottomBarTextColor = this.preferences.getString("push_inbox_bottombar_text_color","#FFFFFF");
        }

        return this.bottomBarTextColor;
    }

    /**
     * Get toolbar back button icon from saved preferences.
     */
    private Integer getBackDrawableIcon(){
        if(this.backDrawableIcon == null){
            // 0 is returned when no icon is saved. Android never assigns 0 as a resource id, so 0
            // can be treated as "no custom icon".
            this.backDrawableIcon = this.preferences.getInt("push_inbox_back_icon",0);
        }

        return this.backDrawableIcon;
    }

    /**
     * Get toolbar delete all icon from saved preferences.
     */
    private Integer getDeleteDrawableIcon(){
        if(this.deleteDrawableIcon == null){
            this.deleteDrawableIcon = this.preferences.getInt("push_inbox_delete_icon",0);
        }

        return this.deleteDrawableIcon;
    }

    /**
     * Get toolbar sort by icon from saved preferences.
     */
    private Integer getSortDrawableIcon(){
        if(this.sortDrawableIcon == null){
            this.sortDrawableIcon = this.preferences.getInt("push_inbox_sortby_icon",0);
        }

        return this.sortDrawableIcon;
    }

    /**
     * Get default expiration for transactions.
     */
    private Integer getTransactionStoredExpiration(){
        if(this.transactionStoredExpiration == null){
            // -1 is returned when no expiration was ever stored.
            this.transactionStoredExpiration = this.preferences.getInt("expiredday",-1);
        }
        return this.transactionStoredExpiration;
    }

}
