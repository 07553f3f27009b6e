/*
 * Builds the rows of an inbox list of transactions, one horizontal row per item with a type icon,
 * a subject and date column, a status column and a checkbox, and keeps a selection map beside the
 * adapter's list. Each getView call builds a new row through createItem, which reads text and
 * background colors from the "preferences" shared preferences and fills the row through
 * pushIconType and pushTextConfiguration. The selection map is keyed by transaction id,
 * registration date and organization name joined together, and add, remove, removeAll, setChecked
 * and setCheckBoxStates keep it in step with the list. getVisibility decides whether checkboxes
 * show: always when showAll is set, otherwise only while at least one key is checked.
 */
package net.teldalix.did.inbox.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.teldalix.did.application.Base64Images;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * ArrayAdapter keeps the list passed to its constructor as its backing list, so the items field
 * and the adapter's insert, remove and clear calls act on the same list.
 */
public class InboxAdapter extends ArrayAdapter<TransactionInfo>{

    private Context myContext;
    private List<TransactionInfo> items;
    /**
     * These view fields hold the parts of the row built most recently; each createItem call
     * replaces them, so they refer to the last row built, not to any particular position.
     */
    private LinearLayout content;
    private CheckBox selected;
    /**
     * When true every row shows its checkbox; when false checkboxes show only while something is
     * checked.
     */
    private boolean showAll = false;
    private TextView txtSubject;
    private TextView txtDate;
    private TextView txtState;
    private ImageView imageType;
    private LinearLayout typeContent;
    private LinearLayout subjectDateContent;
    private LinearLayout stateContent;
    private Localization localization;
    /**
     * Row height in pixels, derived once from the display density.
     */
    private int cellSize;
    /**
     * Checked state per composite key; every listed item's key must be present because createItem
     * unboxes the value for its key.
     */
    private Map<String, Boolean> checkboxState;
    private View.OnClickListener checkListener;
    private SharedPreferences preferences;


    /**
     * Seeds the selection map with false for each starting item so that createItem finds a value
     * for every row.
     */
    public InboxAdapter(Context context, int resource, List<TransactionInfo> alltransactionInfo) {
        super(context, resource, alltransactionInfo);
        this.myContext = context;
        localization = new Localization(myContext);
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.items = alltransactionInfo;
        this.checkboxState = new HashMap<>();

        // 60dp converted to pixels
        final float scale = myContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. density 2.0 gives 60 * 2.0 + 0.5 = 120.5, cast to 120;
        // density 1.5 gives 90.5, cast to 90.
        cellSize = (int) (60 * scale + 0.5f);

        // Checkbox state is keyed by transaction id + registration date + organization name
        for(TransactionInfo transactionInfo: alltransactionInfo)
        {
            // Items that build the same key share one entry, so checking one checks all of them.
            this.checkboxState.put(transactionInfo.transactionID + transactionInfo.registrationDate + transactionInfo.organizationName,false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: a fresh row is built for every call and returned through the
        // content field.
        this.createItem(position);
        return content;
    }

    private void createItem(int position){
        TransactionInfo transactionInfo=this.items.get(position);
        // Same composite key as the constructor, add and remove use; it becomes the checkbox tag
        // so a click listener can tell rows apart.
        final String id = transactionInfo.transactionID + transactionInfo.registrationDate + transactionInfo.organizationName;

        content = new LinearLayout(this.myContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);

        content.setPadding(0,10,0,10);

        // Fixes the inner row's height to cellSize while its width wraps its content.
        TableLayout.LayoutParams paramsContent = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                cellSize);

        LinearLayout privatecontent = new LinearLayout(this.myContext);
        privatecontent.setOrientation(LinearLayout.HORIZONTAL);
        privatecontent.setGravity(Gravity.CENTER);
        privatecontent.setLayoutParams(paramsContent);

        TableLayout.LayoutParams typeContentParam = new TableLayout.LayoutParams(0,
                TableLayout.LayoutParams.WRAP_CONTENT);
        // With width 0, the three columns split the row's spare width by weight 1.35 : 1.0 : 1.0,
        // so the icon column gets about 40% and each other column about 30%; the checkbox is added
        // without weight and keeps its own size.
        typeContentParam.weight = 1.35f;
        typeContentParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        TableLayout.LayoutParams params = new TableLayout.LayoutParams(0,
                TableLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        TableLayout.LayoutParams stateContentParams = new TableLayout.LayoutParams(0,
                TableLayout.LayoutParams.WRAP_CONTENT);
        stateContentParams.weight =1.0f;
        // Leaves 40 pixels between the status column and the checkbox.
        stateContentParams.rightMargin = 40;
        stateContentParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        typeContent = new LinearLayout(this.myContext);
        typeContent.setOrientation(LinearLayout.VERTICAL);
        typeContent.setLayoutParams(typeContentParam);
        typeContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        subjectDateContent = new LinearLayout(this.myContext);
        subjectDateContent.setOrientation(LinearLayout.VERTICAL);
        subjectDateContent.setLayoutParams(params);
        subjectDateContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        stateContent = new LinearLayout(this.myContext);
        stateContent.setOrientation(LinearLayout.VERTICAL);
        stateContent.setLayoutParams(stateContentParams);
        stateContent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        txtSubject = new TextView(this.myContext);
        txtSubject.setTypeface(Typeface.DEFAULT_BOLD);
        txtSubject.setTextSize(14);

        // Items in any status other than NOT_SEND use the read text color; NOT_SEND items use the
        // unread color.
        if(!transactionInfo.status.equals(TransactionInfo.TransactionStatus.NOT_SEND))
        {
            // An empty preference falls back to black; a non-empty one must be a string
            // Color.parseColor accepts, such as "#RRGGBB", or parseColor throws
            // IllegalArgumentException.
            if(!preferences.getString("push_inbox_listview_text_color", "").isEmpty()){
                txtSubject.setTextColor(Color.parseColor(preferences.getString("push_inbox_listview_text_color", "#000000")));
            }else{
                txtSubject.setTextColor(Color.BLACK);
            }


            txtDate = new TextView(this.myContext);
            txtDate.setTextSize(14);
            if(!preferences.getString("push_inbox_listview_text_color", "").isEmpty()){
                txtDate.setTextColor(Color.parseColor(preferences.getString("push_inbox_listview_text_color", "#000000")));
            }else{
                txtDate.setTextColor(Color.BLACK);
            }


            txtState = new TextView(this.myContext);
            txtState.setTypeface(Typeface.DEFAULT_BOLD);
            if(!preferences.getString("push_inbox_listview_text_color", "").isEmpty()){
                txtState.setTextColor(Color.parseColor(preferences.getString("push_inbox_listview_text_color", "#000000")));
            }else{
                txtState.setTextColor(Color.BLACK);
            }

        }else
        {
            // Same three-view setup as the read branch, reading the unread text color preference
            // instead.
            if(!preferences.getString("push_inbox_listview_unread_text_color", "").isEmpty()){
                txtSubject.setTextColor(Color.parseColor(preferences.getString("push_inbox_listview_unread_text_color", "#000000")));
            }else{
                txtSubject.setTextColor(Color.BLACK);
            }


            txtDate = new TextView(this.myContext);
            txtDate.setTextSize(14);
            if(!preferences.getString("push_inbox_listview_unread_text_color", "").isEmpty()){
                txtDate.setTextColor(Color.parseColor(preferences.getString("push_inbox_listview_unread_text_color", "#000000")));
            }else{
                txtDate.setTextColor(Color.BLACK);
            }


            txtState = new TextView(this.myContext);
            txtState.setTypeface(Typeface.DEFAULT_BOLD);
            if(!preferences.getString("push_inbox_listview_unread_text_color", "").isEmpty()){
                txtState.setTextColor(Color.parseColor(preferences.getString("push_inbox_listview_unread_text_color", "#000000")));
            }else{
                txtState.setTextColor(Color.BLACK);
            }
        }

        imageType = new ImageView(this.myContext);
        imageType.setAdjustViewBounds(true);
        imageType.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        typeContent.addView(imageType);

        subjectDateContent.addView(txtSubject);
        subjectDateContent.addView(txtDate);

        stateContent.addView(txtState);

        // The checkbox starts from the stored state for this row's key and from the adapter-wide
        // visibility, so every row shows or hides its checkbox together.
        selected = new CheckBox(this.myContext);
        selected.setTag(id);
        selected.setChecked(this.checkboxState.get(id));
        selected.setVisibility(this.getVisibility());
        // The click listener is attached only when setCheckListener was called before the row was
        // built; rows built earlier keep no listener.
        if(this.checkListener != null) {
            selected.setOnClickListener(this.checkListener);
        }

        privatecontent.addView(typeContent);
        privatecontent.addView(subjectDateContent);
        privatecontent.addView(stateContent);
        privatecontent.addView(selected);

        content.addView(privatecontent);

        // The icon and texts are filled only after all views are attached to the row.
        if(transactionInfo != null) {
            pushIconType(transactionInfo);
            pushTextConfiguration(transactionInfo);
        }

        // Read rows get the read background color, or gray when that preference is empty; unread
        // rows get a background only when the unread color preference is set, otherwise none is
        // set here.
        if(!transactionInfo.status.equals(TransactionInfo.TransactionStatus.NOT_SEND))
        {
            if(!preferences.getString("push_inbox_read_color", "").isEmpty()){
                preferences.getString("push_inbox_read_color", "#D3D3D3");
                content.setBackgroundColor(Color.parseColor(preferences.getString("push_inbox_read_color", "#D3D3D3")));

            }else{
                content.setBackgroundColor(Color.GRAY);
            }

        }else{
            if(!preferences.getString("push_inbox_unread_color", "").isEmpty()){
                content.setBackgroundColor(Color.parseColor(preferences.getString("push_inbox_unread_color", "#FFFFFF")));
            }

        }
    }

    /**
     * Acts on the checkbox of the row built last, not on every row, and forces it visible whatever
     * getVisibility says.
     */
    public void setCheckBoxSelected(boolean state){
        selected.setVisibility(View.VISIBLE);
        selected.setChecked(state);
    }

    /**
     * Sets the subject, the formatted date, and a localized status text chosen by the status
     * value.
     */
    private void pushTextConfiguration(TransactionInfo transactionInfo){
        txtSubject.setText(transactionInfo.subject);

        txtDate.setText(this.getDate(transactionInfo.timeStamp));

        switch (transactionInfo.status) {
            case NOT_SEND:
                txtState.setText(this.localization.pushInboxStateNotSend);
                break;
            case PUSH_AUTHENTICATION_CONFIRMED:
                txtState.setText(this.localization.pushInboxStateConfirm);
                break;
            case PUSH_AUTHENTICATION_DECLINED:
                txtState.setText(this.localization.pushInboxStateDeclined);
                break;
            case PUSH_ALERT_SEEN:
                txtState.setText(this.localization.pushInboxStateSeend);
                break;
            case PUSH_ALERT_RECEIVE:
                txtState.setText(this.localization.pushInboxStateReceived);
                break;
            case BIOMETRIC_AUTHENTICATION_SUCCESS:
                txtState.setText(this.localization.pushInboxStateBioSuccess);
                break;
            case BIOMETRIC_AUTHENTICATION_FAILED:
                txtState.setText(this.localization.pushInboxStateBioFailed);
                break;
            case CLIENT_BLOCKED_BY_ADMIN:
                txtState.setText(this.localization.pushInboxStateLockedByAdmin);
                break;
            case CLIENT_BLOCKED_BY_SYS:
                txtState.setText(this.localization.pushInboxStateLockedBySystem);
                break;
            case BIOMETRIC_AUTHENTICATION_PROCESS_EXPIRED:
                txtState.setText(this.localization.pushInboxStateBioExpired);
                break;
            case BIOMETRIC_AUTHENTICATION_NOT_AVAILABLE:
                txtState.setText(this.localization.pushInboxStateBioNotAvailabe);
                break;
            case PUSH_AUTHENTICATION_TRANSACTION_EXPIRED:
                txtState.setText(this.localization.pushInboxStatePushExpire);
                break;
            case AUTHENTICATION_FACTOR_DISABLED:
                txtState.setText(this.localization.pushInboxStateFactorDisbale);
                break;
            case TRANSACTION_NOT_AVAILABLE:
                txtState.setText(this.localization.pushInboxStateTransactionNotAvailable);
                break;
            case PARAMETER_MISSING:
                txtState.setText(this.localization.pushInboxStateParameterMissing);
                break;
            case SERVICE_ERROR:
                txtState.setText(this.localization.pushInboxStateServiceError);
                break;
            case IDENTIFIER_NOT_EXIST:
                txtState.setText(this.localization.pushInboxStateIdentifierNotExist);
                break;
            case VOICE_INVALID_UTTERANCES:
                txtState.setText(this.localization.pushInboxStateVoiceInvalidUtterances);
                break;
            case VOICE_BAD_FORMAT:
                txtState.setText(this.localization.pushInboxStateVoiceBadFormat);
                break;
            case VOICE_VALIDATION_UNDEFINED:
                txtState.setText(this.localization.pushInboxStateVoiceValidationUndefined);
                break;
            // Any status not listed above shows the same text as NOT_SEND.
            default:
                txtState.setText(this.localization.pushInboxStateNotSend);
                break;
        }
    }

    /**
     * Decodes a Base64 image for the transaction type and shows it as the row icon; a null type or
     * a type outside the five listed cases leaves the icon empty.
     */
    private void pushIconType(TransactionInfo transactionInfo){
        byte[] imageAsBytes;
        if (transactionInfo.type != null){
            switch (transactionInfo.type){
                case PUSH_AUTHENTICATION:
                    imageAsBytes = Base64.decode(Base64Images.getPushMessageBase64(), Base64.DEFAULT);
                    imageType.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                    break;
                case PUSH_ALERT:
                    imageAsBytes = Base64.decode(Base64Images.getPushALertBase64(), Base64.DEFAULT);
                    imageType.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                    break;
                case VOICE_AUTHENTICATION:
                    imageAsBytes = Base64.decode(Base64Images.getVoiceAuthenticationBase64(), Base64.DEFAULT);
                    imageType.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                    break;
                case FACE_AUTENTICATION:
                    imageAsBytes = Base64.decode(Base64Images.getFaceAuthenticationBase64(), Base64.DEFAULT);
                    imageType.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                    break;
                case FACE_LIVENESS_AUTENTICATION:
                    imageAsBytes = Base64.decode(Base64Images.getFaceAuthenticationLivenessBase64(), Base64.DEFAULT);
                    imageType.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
                    break;
            }
        }
    }

    @Override
    public void add(TransactionInfo object) {
        // Inserts at position 0 rather than appending, so the newest item appears at the top, and
        // gives it an unchecked entry unless an entry already exists for that key, in which case
        // it is reset to false.
        super.insert(object, 0);
        this.checkboxState.put(object.transactionID + object.registrationDate + object.organizationName,false);
    }

    @Override
    public void remove(TransactionInfo object) {
        // The key stays while another item still produces it, since that item's row reads it.
        super.remove(object);
        // The loop runs after super.remove, so it checks the list with the object already taken
        // out.
        String id = object.transactionID + object.registrationDate + object.organizationName;
        for(TransactionInfo item: this.items){
            if(id.equals(item.transactionID + item.registrationDate + item.organizationName))
                return;
        }
        this.checkboxState.remove(id);
    }

    /**
     * Empties both the list and the selection map, so getVisibility reports GONE afterwards unless
     * showAll is set.
     */
    public void removeAll() {
        super.clear();
        this.checkboxState.clear();
    }

    /**
     * Formats epoch milliseconds as day-month-year with dashes, using the calendar of the default
     * time zone.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        return android.text.format.DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    /**
     * Takes effect only for rows built after this call, since createItem attaches the listener at
     * build time.
     */
    public void setCheckListener(View.OnClickListener listener){
        this.checkListener = listener;
    }


    /**
     * Stores the state even for an id not yet in the map, then asks the list to rebuild its rows
     * so checkboxes and visibility reflect the change.
     */
    public void setChecked(boolean state,String id){
        this.checkboxState.put(id,state);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the keys whose value is true, in the map's iteration order, which HashMap leaves
     * unspecified.
     */
    public List<String> getCheckBoxState(){
       List<String> keysSelected = new ArrayList<>();
       for (Map.Entry<String, Boolean> mapCheck: this.checkboxState.entrySet()) {
           if(mapCheck.getValue()){
               keysSelected.add(mapCheck.getKey());
           }
       }
       return keysSelected;
    }

    /**
     * Counts checked entries: with showAll false and zero checked it returns GONE; one or more
     * checked, or showAll true, gives VISIBLE.
     */
    public int getVisibility(){
        if(!this.showAll){
            int j = 0;
            for (Map.Entry<String, Boolean> mapCheck: this.checkboxState.entrySet()) {
                if(mapCheck.getValue()){
                    j++;
                }
            }
            if(j==0){
                return View.GONE;
            }else{
                return View.VISIBLE;
            }
        }else{
            return View.VISIBLE;
        }
    }

    /**
     * An empty list unchecks every entry without notifying the list; a null list changes nothing;
     * otherwise each id is set to true through setChecked, which notifies once per id, and earlier
     * checked keys stay checked.
     */
    public void setCheckBoxStates(List<String> ids){
        if(ids!=null && ids.size() == 0){
            for (Map.Entry<String, Boolean> mapCheck: this.checkboxState.entrySet()) {
                mapCheck.setValue(false);
            }
            return;
        }
        if(ids!=null) {
            for (String id : ids) {
                this.setChecked(true, id);
            }
        }
    }

    /**
     * Turning showAll off also unchecks every entry so that hidden checkboxes carry no selection;
     * neither branch notifies the list, so shown rows change only when rebuilt.
     */
    public void showAllCheckbox(boolean showAll){
        this.showAll = showAll;
        if(!this.showAll){
            for (Map.Entry<String, Boolean> mapCheck: this.checkboxState.entrySet()) {
                mapCheck.setValue(false);
            }
        }
    }

    public interface PushInboxCheckBoxItem{
        void onLoadPushInboxView();
    }
}
