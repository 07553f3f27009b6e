/*
 * Shows an inbox of authentication transactions (push authentication, push alert, voice and face)
 * as one screen built in code: a type filter bar on top, a hidden selection bar for bulk delete,
 * the list, and a bottom bar with totals. loadtransactionInfos reads rows off the UI thread, then
 * swaps a new InboxAdapter over alltransactionInfo and restores the scroll position and checked
 * rows. New transactions from the push, voice and face controllers are posted to the UI thread and
 * appended by addtransactionInfo. Each row's key is transactionID + registrationDate +
 * organizationName; it serves as its checkbox tag and its entry in the adapter's checked list.
 * Colors, icons and texts come from the "preferences" SharedPreferences, falling back to
 * Localization strings and built-in icons.
 */
package net.teldalix.did.inbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.teldalix.did.DetectID;
import net.teldalix.did.application.Base64Images;
import net.teldalix.did.application.Localization;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionReceivedListener;
import net.teldalix.did.inbox.view.InboxAdapter;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.alert.listener.PushAlertReceivedListener;
import net.teldalix.did.push_auth.dao.PushDao;
import net.teldalix.did.push_auth.transaction.listener.PushTransactionReceivedListener;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;
import net.teldalix.did.voice_auth.transaction.listener.VoiceTransactionReceivedListener;

public class TransactionInboxActivity extends Activity {

    /**
     * Rows currently shown, for the active filter. A load replaces the whole list rather than
     * editing it, and item clicks index into it by list position.
     */
    private List<TransactionInfo> alltransactionInfo = new ArrayList<TransactionInfo>();
    private ListView pushInboxList;
    private InboxAdapter pushInboxAdapter;
    private Context myContext;
    /**
     * Kept only so the first load can show the progress dialog on a fresh start and skip it when
     * the activity is recreated from saved state.
     */
    private Bundle bundleState;
    private PushDao pushDao;
    private LinearLayout content;
    private LinearLayout menuLayout, filterLayout;
    private ImageButton deleteButton;
    private CheckBox selectAll;
    private SharedPreferences preferences;
    /**
     * Height in pixels of the filter, selection and bottom bars, derived from 45 dp in onCreate.
     */
    private int menuSize;
    private TextView filterText;
    private ImageButton filterSelected;
    private Localization localization;
    private TextView pushInboxText;
    /**
     * When true, the next load re-reads every row from the controller instead of only comparing
     * counts; the background part of that load resets it to false. It is set by item clicks,
     * filter changes, onResume and deletes.
     */
    private boolean process = false;
    /**
     * Active type filter, shared by loads, totals, incoming transactions and deletes; ALL disables
     * filtering.
     */
    private TransactionInfo.TransactionType selectedType = TransactionInfo.TransactionType.ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundleState = savedInstanceState;
        myContext = this;
        localization = new Localization(myContext);
        pushDao= new PushDao(myContext);
        // Set shared preference
        preferences = this.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Init Content Page
        Display display = getWindowManager().getDefaultDisplay();
        // getDisplaySize is called once per coordinate; both calls read the same display.
        int width = getDisplaySize(display).x;
        int height = getDisplaySize(display).y;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        // Converts 45 dp to pixels, rounding to nearest: with density 2.0 this is 45*2+0.5 = 90.5,
        // truncated to 90; with density 1.5 it is 67.5+0.5 = 68.
        menuSize = (int) (45 * density + 0.5f);
        content = new LinearLayout(myContext);
        content.setMinimumWidth(width);
        content.setMinimumHeight(height);
        // LayoutParams here is TableLayout.LayoutParams, which forces every width to MATCH_PARENT,
        // so only the heights and weights passed in this file shape the layout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.setOrientation(LinearLayout.VERTICAL);
        // The background color is only parsed when the preference is non-empty, so the "#000000"
        // default is never reached here; a missing key leaves the layout's default background.
        if(!this.preferences.getString("push_inbox_backgroud_color", "").isEmpty()){
            content.setBackgroundColor(Color.parseColor(this.preferences.getString("push_inbox_backgroud_color", "#000000")));
        }
        // The root stacks its children in the order they are added below: filter bar, selection
        // bar, list, bottom bar.
        setContentView(content, params);
        // Init DIDInboxList
        pushInboxList = new ListView(myContext);
        // Height 0 with weight 1 lets the list take all vertical space left after the fixed-height
        // bars.
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        listParams.weight = 1.0f;
        pushInboxList.setLayoutParams(listParams);
        // Set divider if it is not empty
        if(!this.preferences.getString("push_inbox_divider_color", "").isEmpty()){
            ColorDrawable divcolor = new ColorDrawable(Color.parseColor(this.preferences.getString("push_inbox_divider_color", "#000000")));
            pushInboxList.setDivider(divcolor);
            pushInboxList.setDividerHeight(1);
        }
        // Long press enters selection mode: the selection bar replaces the filter bar and the
        // pressed row's checkbox is ticked.
        pushInboxList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                TransactionInboxActivity.this.menuLayout.setVisibility(View.VISIBLE);
                TransactionInboxActivity.this.filterLayout.setVisibility(View.GONE);
                TransactionInfo didObject = TransactionInboxActivity.this.pushInboxAdapter.getItem(position);
                String idCheckBox = didObject.transactionID + didObject.registrationDate + didObject.organizationName;
                // findViewWithTag only finds checkboxes of rows currently attached to the list, so
                // an off-screen row yields null and nothing is ticked.
                CheckBox selectedCb = TransactionInboxActivity.this.pushInboxList.findViewWithTag(idCheckBox);
                if(selectedCb!=null){
                    // The adapter's state is set to checked first; performClick then toggles the
                    // box and runs its click listener, which, when it is the listener installed by
                    // loadtransactionInfos, writes the box's new state back into the adapter and
                    // refreshes the bars.
                    TransactionInboxActivity.this.pushInboxAdapter.setChecked(true, idCheckBox);
                    selectedCb.performClick();
                }
                parent.refreshDrawableState();
                view.postInvalidate();
                view.refreshDrawableState();
                TransactionInboxActivity.this.pushInboxList.refreshDrawableState();
                TransactionInboxActivity.this.pushInboxList.postInvalidate();
                // Returning true consumes the long press, so the item-click handler below does not
                // also open the transaction.
                return true;
            }
        });
        // onclick Item
        pushInboxList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
               // Indexes alltransactionInfo by list position, which lines up because the adapter
               // is always built over that list.
               TransactionInfo transactionInfo = TransactionInboxActivity.this.alltransactionInfo.get(position);
               DetectID.sdk(myContext).INBOX_API.displayTransactionDialog(transactionInfo);
                // Forces the next load (for example from onResume when the user returns) to
                // re-read all rows, since the dialog may have changed the transaction.
                TransactionInboxActivity.this.process = true;
            }
        });
        //Hide ToolBar
        this.hideAndroidToolBar();
        //Add SearchBar
        this.buildSearchBar();
        //Add Extra ToolBar
        this.buildToolbar();
        //Add List to Content Layout
        content.addView(pushInboxList);
        //Add InboxBar
        this.buildInboxBar();
        //Load transactionInfoList
        this.loadtransactionInfos((bundleState == null), true);
        //Configure Push Listener
        PushAuthController.getInstance(myContext).setReceivePushTransactionListener(new PushTransactionReceivedListener() {
            @Override
            public void onPushTransactionReceived(final TransactionInfo transactionInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TransactionInboxActivity.this.addtransactionInfo(transactionInfo);
                    }
                });
            }
        });
        PushAuthController.getInstance(myContext).setReceivePushAlertListener(new PushAlertReceivedListener() {
            @Override
            public void onPushAlertReceived(final TransactionInfo transactionInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TransactionInboxActivity.this.addtransactionInfo(transactionInfo);
                    }
                });
            }
        });
        // Add voice transaction call back.
        VoiceAuthenticationController.getInstance(myContext).setVoiceAuthenticationRequestListener(new VoiceTransactionReceivedListener() {
            @Override
            public void onVoiceTransactionReceivedListener(final TransactionInfo voicetransactionInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TransactionInboxActivity.this.addtransactionInfo(voicetransactionInfo);
                    }
                });

            }
        });

        // Add face transaction call back.
        FaceAuthenticationController.getInstance(myContext).setfaceAuthenticationRequestListener(new FaceTransactionReceivedListener() {
            @Override
            public void onFaceTransactionReceived(final TransactionInfo faceTransactionInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TransactionInboxActivity.this.addtransactionInfo(faceTransactionInfo);
                    }
                });
            }
        });
    }

    /**
     * Builds the fixed-height bottom bar whose single text view shows the totals written by
     * addtransactionInfo and loadtransactionInfos.
     */
    private void buildInboxBar() {
        LayoutParams inboxParams = new LayoutParams(LayoutParams.MATCH_PARENT, menuSize);
        inboxParams.gravity = Gravity.CENTER;
        LinearLayout inboxLayout = new LinearLayout(myContext);
        inboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        inboxLayout.setLayoutParams(inboxParams);
        inboxLayout.setGravity(Gravity.CENTER);
        LayoutParams pushInboxTextParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        pushInboxTextParams.gravity = Gravity.CENTER;
        pushInboxText = new TextView(myContext);
        pushInboxText.setGravity(Gravity.CENTER);
        // Custom text and bar colors apply only when their preference is non-empty; otherwise
        // white text on black is used.
        if(!this.preferences.getString("push_inbox_bottombar_text_color", "").isEmpty()){
            pushInboxText.setTextColor(Color.parseColor(this.preferences.getString("push_inbox_bottombar_text_color", "#FFFFFF")));
        }else{
            pushInboxText.setTextColor(Color.WHITE);
        }
        pushInboxText.setTextSize(14);
        pushInboxText.setLayoutParams(pushInboxTextParams);
        inboxLayout.addView(pushInboxText);
        if(!this.preferences.getString("push_inbox_bottonbar_color", "").isEmpty()){
            inboxLayout.setBackgroundColor(Color.parseColor(this.preferences.getString("push_inbox_bottonbar_color", "#000000")));
        }else{
            inboxLayout.setBackgroundColor(Color.BLACK);
        }
        content.addView(inboxLayout);
    }

    /**
     * Builds the top bar: a sort icon button that opens the filter dialog and a label showing the
     * active filter.
     */
    private void buildSearchBar() {
        //Build SearchBar
        LayoutParams filterParams = new LayoutParams(LayoutParams.MATCH_PARENT, menuSize, 0.01f);
        filterParams.gravity = Gravity.TOP;
        filterLayout = new LinearLayout(myContext);
        filterLayout.setOrientation(LinearLayout.HORIZONTAL);
        filterLayout.setLayoutParams(filterParams);
        filterLayout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        //Add filter button
        filterSelected = new ImageButton(myContext);
        // A non-zero preference is treated as a drawable resource id; 0 means unset and falls back
        // to the bundled Base64 icon.
        if(this.preferences.getInt("push_inbox_sortby_icon", 0)!=0){
            filterSelected.setImageResource(this.preferences.getInt("push_inbox_sortby_icon", 0));
        }else{
            byte[] iconAsBytes = Base64.decode(Base64Images.getSortIconBase64(), Base64.DEFAULT);
            filterSelected.setImageBitmap(BitmapFactory.decodeByteArray(iconAsBytes, 0, iconAsBytes.length));
        }
        filterSelected.setAdjustViewBounds(true);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable-item background so the button shows the platform's
        // pressed feedback.
        myContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        filterSelected.setScaleType(ScaleType.CENTER_INSIDE);
        filterSelected.setBackgroundResource(outValue.resourceId);
        //Set ClickListener for filterSelected
        filterSelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionInboxActivity.this.ShowAlertDialogWithFilters();
            }
        });
        filterText = new TextView(myContext);
        // Starts on the ALL label because selectedType starts as ALL.
        filterText.setText(this.preferences.getString("push_inbox_sort_all", this.localization.pushInboxTypeAll));
        filterText.setTextSize(14);
        if(!this.preferences.getString("push_inbox_text_menu_color", "").isEmpty()){
            filterText.setTextColor(Color.parseColor(this.preferences.getString("push_inbox_text_menu_color", "#FFFFFF")));
        }else{
            filterText.setTextColor(Color.WHITE);
        }
        filterText.setGravity(Gravity.CENTER);
        filterLayout.addView(filterSelected);
        filterLayout.addView(filterText);
        // Unlike the other colors this one is parsed without an emptiness check; a missing key
        // gives black.
        filterLayout.setBackgroundColor(Color.parseColor(this.preferences.getString("push_inbox_menu_color", "#000000")));
        content.addView(filterLayout);
    }

    /**
     * Lists the filter labels, each from preferences with a Localization fallback. The position of
     * each label must match the case numbers in the switch below, since the chosen index alone
     * decides the type.
     */
    public void ShowAlertDialogWithFilters(){
        List<String> Types = new ArrayList<String>();
        Types.add(this.preferences.getString("push_inbox_sort_all", this.localization.pushInboxTypeAll));
        Types.add(this.preferences.getString("push_inbox_sort_push_auth", this.localization.pushInboxTypePushAuth));
        Types.add(this.preferences.getString("push_inbox_sort_push_alert", this.localization.pushInboxTypePushAlert));
        Types.add(this.preferences.getString("push_inbox_sort_voice_auth", this.localization.pushInboxTypeVoiceAuth));
        Types.add(this.preferences.getString("push_inbox_sort_face_auth", this.localization.pushInboxTypeFaceAuth));
        Types.add(this.preferences.getString("push_inbox_sort_face_liveness_auth", this.localization.pushInboxTypeFaceAuthLiveness));

        // The array is final so the click listener can read the chosen label by index.
        final CharSequence[] TypesSelected = Types.toArray(new String[Types.size()]);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(this.preferences.getString("push_inbox_sortby", this.localization.pushInboxSortBy));
        dialogBuilder.setItems(TypesSelected, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item) {
                String selectedText = TypesSelected[item].toString();
                filterText.setText(selectedText);
                switch (item) {
                    case 0: {
                        TransactionInboxActivity.this.selectedType = TransactionInfo.TransactionType.ALL;
                    } break;
                    case 1: {
                        TransactionInboxActivity.this.selectedType = TransactionInfo.TransactionType.PUSH_AUTHENTICATION;
                    } break;
                    case 2: {
                        TransactionInboxActivity.this.selectedType = TransactionInfo.TransactionType.PUSH_ALERT;
                    } break;
                    case 3: {
                        TransactionInboxActivity.this.selectedType = TransactionInfo.TransactionType.VOICE_AUTHENTICATION;
                    } break;
                    case 4: {
                        TransactionInboxActivity.this.selectedType = TransactionInfo.TransactionType.FACE_AUTENTICATION;
                    } break;
                    case 5: {
                        TransactionInboxActivity.this.selectedType = TransactionInfo.TransactionType.FACE_LIVENESS_AUTENTICATION;
                    } break;
                    default:{
                        TransactionInboxActivity.this.selectedType = TransactionInfo.TransactionType.ALL;
                    }
                }
                // Setting process forces a full re-read for the new type, and the load drops the
                // previous checked rows because saveCheckboxStatus is false.
                TransactionInboxActivity.this.process = true;
                TransactionInboxActivity.this.loadtransactionInfos(true, false);
            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen always re-reads all rows without a progress dialog and keeps the
        // rows the user had checked.
        this.process = true;
        this.loadtransactionInfos(false, true);
    }

    @SuppressLint("NewApi")
    private void hideAndroidToolBar() {
        // getActionBar exists only from Honeycomb on; on a theme without an action bar it returns
        // null and the resulting exception is caught, leaving the screen as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            try {
                ActionBar mActionBar = getActionBar();
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.hide();
            } catch (Exception e) {
                //Can not hide Android ToolBar
            }
        }
    }

    /**
     * Builds the selection bar, hidden until a long press: a back button on the left, and on the
     * right a delete button and a select-all checkbox with its label.
     */
    private void buildToolbar() {
        //Selection menu bar
        LayoutParams menuParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        menuParams.gravity = Gravity.CENTER;
        menuLayout = new LinearLayout(myContext);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout.setLayoutParams(menuParams);
        menuLayout.setGravity(Gravity.TOP);
        menuLayout.setVisibility(View.GONE);
        //Content MenuLayout
        LayoutParams contentMenuParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentMenuParams.gravity = Gravity.RIGHT;
        LinearLayout contentMenu = new LinearLayout(myContext);
        contentMenu.setOrientation(LinearLayout.HORIZONTAL);
        contentMenu.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        contentMenu.setLayoutParams(contentMenuParams);
        //Add Delete and select All
        LinearLayout selectContent = new LinearLayout(myContext);
        selectContent.setOrientation(LinearLayout.VERTICAL);
        selectContent.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        LinearLayout cancelContent = new LinearLayout(myContext);
        cancelContent.setOrientation(LinearLayout.VERTICAL);
        cancelContent.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        selectAll = new CheckBox(myContext);
        selectAll.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        selectAll.setChecked(false);
        // Applies the select-all box's new state to every row. The adapter's state is always
        // updated, and the checkbox view only when the row is on screen, because off-screen rows
        // have no attached view to find by tag.
        selectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int index = 0; index < TransactionInboxActivity.this.pushInboxList.getCount(); index++){
                    TransactionInfo didtransactionInfo = TransactionInboxActivity.this.pushInboxAdapter.getItem(index);
                    String key = didtransactionInfo.transactionID+didtransactionInfo.registrationDate+didtransactionInfo.organizationName;
                    CheckBox chb = TransactionInboxActivity.this.pushInboxList.findViewWithTag(key);
                    TransactionInboxActivity.this.pushInboxAdapter.setChecked(TransactionInboxActivity.this.selectAll.isChecked(), key);
                    TransactionInboxActivity.this.pushInboxAdapter.showAllCheckbox(true);
                    if(chb!=null){
                        chb.setVisibility(View.VISIBLE);
                        chb.setChecked(TransactionInboxActivity.this.selectAll.isChecked());
                        chb.refreshDrawableState();
                        chb.postInvalidate();
                    }
                    // This runs inside the loop, so the last iteration decides; with an empty list
                    // the loop never runs and the delete button keeps its previous visibility.
                    if(TransactionInboxActivity.this.pushInboxAdapter.getCheckBoxState().size()==0){
                        TransactionInboxActivity.this.deleteButton.setVisibility(View.INVISIBLE);
                    }else{
                        TransactionInboxActivity.this.deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        TextView allTxt = new TextView(myContext);
        allTxt.setText(this.preferences.getString("push_inbox_sort_all", this.localization.pushInboxTypeAll));
        allTxt.setTextSize(10);
        if(!this.preferences.getString("push_inbox_extra_text_menu_color", "").isEmpty()){
            allTxt.setTextColor(Color.parseColor(this.preferences.getString("push_inbox_extra_text_menu_color", "#FFFFFF")));
        }else{
            allTxt.setTextColor(Color.WHITE);
        }
        allTxt.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        selectContent.addView(selectAll);
        selectContent.addView(allTxt);
        menuParams.height += selectContent.getHeight();
        //Delete button
        deleteButton = new ImageButton(myContext);
        if(this.preferences.getInt("push_inbox_delete_icon", 0)!=0){
            deleteButton.setImageResource(this.preferences.getInt("push_inbox_delete_icon", 0));
        }else{
            byte[] iconAsBytes = Base64.decode(Base64Images.getDeleteIconBase64(), Base64.DEFAULT);
            deleteButton.setImageBitmap(BitmapFactory.decodeByteArray(iconAsBytes, 0, iconAsBytes.length));
        }
        TypedValue outValue = new TypedValue();
        myContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        deleteButton.setBackgroundResource(outValue.resourceId);
        deleteButton.setScaleType(ScaleType.CENTER_INSIDE);
        deleteButton.setAdjustViewBounds(true);
        // Caps the icon height at the bar height so a large resource image does not stretch the
        // selection bar.
        deleteButton.setMaxHeight(menuSize);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's current list of checked keys is captured now and passed unchanged
                // to the delete if the user confirms.
                final List<String> checkBoxState = TransactionInboxActivity.this.pushInboxAdapter.getCheckBoxState();
                if(checkBoxState!=null && checkBoxState.size()>0){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            TransactionInboxActivity.this.myContext);
                    alertDialogBuilder.setTitle(TransactionInboxActivity.this.preferences.getString("push_inbox_tittle_progress", TransactionInboxActivity.this.localization.pushInboxTitle));
                    String message = "";
                    // Exactly one checked row picks the singular message; two or more pick the
                    // plural one.
                    if(checkBoxState.size() == 1){
                        message = TransactionInboxActivity.this.preferences.getString("push_inbox_delete_message", TransactionInboxActivity.this.localization.pushInboxDeleteSelectedMessage);
                    }else{
                        message = TransactionInboxActivity.this.preferences.getString("push_inbox_delete_messages", TransactionInboxActivity.this.localization.pushInboxDeleteSeletedMessages);
                    }
                    alertDialogBuilder
                            .setMessage(message)
                            .setPositiveButton(TransactionInboxActivity.this.preferences.getString("push_inbox_decline_delete", TransactionInboxActivity.this.localization.cancel),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(TransactionInboxActivity.this.preferences.getString("push_inbox_confirm_delete", TransactionInboxActivity.this.localization.okButton),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int id) {
                                            TransactionInboxActivity.this.deleteSelectedMessages(checkBoxState);
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
        //Back button
        ImageButton cancelButton = new ImageButton(myContext);
        if(this.preferences.getInt("push_inbox_back_icon", 0)!=0){
            cancelButton.setImageResource(this.preferences.getInt("push_inbox_back_icon", 0));
        }else{
            byte[] iconAsBytes = Base64.decode(Base64Images.getLeftArrowIconBase64(), Base64.DEFAULT);
            cancelButton.setImageBitmap(BitmapFactory.decodeByteArray(iconAsBytes, 0, iconAsBytes.length));
        }
        TypedValue outValueCancel = new TypedValue();
        myContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValueCancel, true);
        cancelButton.setBackgroundResource(outValueCancel.resourceId);
        cancelButton.setScaleType(ScaleType.CENTER_INSIDE);
        cancelButton.setAdjustViewBounds(true);
        cancelButton.setMaxHeight(menuSize);
        // Leaves selection mode: restores the filter bar, hides row checkboxes and reloads without
        // restoring checks. Since process is not set, rows are re-read only if the stored count
        // changed; otherwise the current adapter and its checks are kept.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionInboxActivity.this.menuLayout.setVisibility(View.GONE);
                TransactionInboxActivity.this.filterLayout.setVisibility(View.VISIBLE);
                TransactionInboxActivity.this.pushInboxAdapter.showAllCheckbox(false);
                TransactionInboxActivity.this.pushInboxAdapter.notifyDataSetChanged();
                TransactionInboxActivity.this.pushInboxList.refreshDrawableState();
                TransactionInboxActivity.this.pushInboxList.postInvalidate();
                TransactionInboxActivity.this.loadtransactionInfos(false, false);
            }
        });
        cancelContent.addView(cancelButton);
        contentMenu.addView(deleteButton);
        contentMenu.addView(selectContent);
        menuLayout.addView(cancelContent);
        menuLayout.addView(contentMenu);
        menuLayout.setBackgroundColor(Color.parseColor(this.preferences.getString("push_inbox_extra_menu_color", "#000000")));
        content.addView(menuLayout);
    }

    /**
     * Removes the rows whose keys are in keys on a background task, then reloads with the progress
     * dialog and without restoring checks.
     */
    public synchronized void deleteSelectedMessages(final List<String> keys){
        final AsyncTask<Void, Void, Integer> deleteTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Integer doInBackground(Void... params) {
                // Forces the reload that follows to re-read every row rather than compare counts.
                process = true;
                // The bulk removal is used only when every shown row is selected and no type
                // filter is active. Under a filter, selecting all rows goes item by item, so only
                // the shown rows are removed: for example 3 of 3 push alerts selected with
                // PUSH_ALERT active are removed one by one.
                if(pushInboxAdapter.getCount() == keys.size()
                        && TransactionInboxActivity.this.selectedType == TransactionInfo.TransactionType.ALL){//Remove All
                    pushDao.removeAllDIDtransactionInfo();
                }else
                {
                    // Compares each shown row's key against every selected key, so the cost is
                    // rows times keys; a key that matches no shown row removes nothing.
                    for(int index=0; index<pushInboxAdapter.getCount(); index++)
                    {
                        TransactionInfo didtransactionInfo = pushInboxAdapter.getItem(index);
                        String key = didtransactionInfo.transactionID+didtransactionInfo.registrationDate+didtransactionInfo.organizationName;
                        for(String keySelected : keys)
                        {
                            if(keySelected.equals(key)){
                                pushDao.removeDIDtransactionInfo(didtransactionInfo);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                TransactionInboxActivity.this.loadtransactionInfos(true, false);
            }
        };
        deleteTask.execute();
    }

    /**
     * Runs on the UI thread for each incoming transaction. The row is shown only if it matches the
     * active filter and an adapter already exists, but the totals text is refreshed in every case.
     */
    private void addtransactionInfo(TransactionInfo didtransactionInfo){
        if(selectedType == TransactionInfo.TransactionType.ALL || selectedType == didtransactionInfo.type){
            if(pushInboxAdapter!=null){
                pushInboxAdapter.add(didtransactionInfo);
                pushInboxAdapter.notifyDataSetChanged();
                // Select-all stays ticked only while every row is checked; adding an unchecked row
                // makes the counts differ and clears it.
                if(pushInboxAdapter.getCheckBoxState().size() == pushInboxAdapter.getCount()){
                    selectAll.setChecked(true);
                }else{
                    selectAll.setChecked(false);
                }
            }
            if(pushInboxList!=null){
                // Re-setting the adapter forces the list to rebind all visible rows, including the
                // one just added.
                pushInboxList.setAdapter(pushInboxAdapter);
                pushInboxList.refreshDrawableState();
                pushInboxList.postInvalidate();
            }
        }
        int totaltransactionInfo = pushDao.totaltransactionInfo(selectedType);
        int totalPushNotSend = pushDao.totaltransactionInfoNotSend(selectedType);
        // The format string takes two integers, the stored total for the active type and how many
        // of those are counted as not sent.
        pushInboxText.setText(String.format(this.preferences.getString("push_inbox_sort_face_row_items", this.localization.pushInboxTotalRows), totaltransactionInfo, totalPushNotSend));
    }

    /**
     * dialogShowed controls the progress dialog; saveCheckboxStatus decides whether the old
     * adapter's checked keys are copied onto the adapter built from freshly read rows.
     */
    private synchronized void loadtransactionInfos(final boolean dialogShowed, final boolean saveCheckboxStatus) {
        if(!((Activity) myContext).isFinishing()){ //If current activity is finishing, the AsynTask stop, because show Dialog is wrong
            final AsyncTask<Void, Void, Integer> loadTask = new AsyncTask<Void, Void, Integer>() {
                ProgressDialog progress = new ProgressDialog(myContext);
                // First visible row and its pixel offset, saved before the adapter is replaced so
                // the list can return to the same scroll position.
                int index, top;
                // The list read in the background; the shared list and adapter take it in
                // `onPostExecute`, on the UI thread that reads them.
                List<TransactionInfo> loaded;
                @Override
                protected void onPreExecute() {
                    if(dialogShowed){
                        progress.setTitle(TransactionInboxActivity.this.localization.pushInboxTitle);
                        progress.setMessage(TransactionInboxActivity.this.localization.pushInboxMessageProgress);
                        progress.show();
                    }
                    if(pushInboxList!=null){
                        // save index and top position
                        index = pushInboxList.getFirstVisiblePosition();
                        View v = pushInboxList.getChildAt(0);
                        // For example, if row 7 is first visible and its view starts 20 px above
                        // the padded top, index is 7 and top is -20, and setSelectionFromTop(7,
                        // -20) restores that view.
                        top = (v == null) ? 0 : (v.getTop() - pushInboxList.getPaddingTop());
                    }
                }
                @Override
                protected Integer doInBackground(Void... params) {
                    // A full read happens when no rows are held yet or process is set. Otherwise
                    // only the stored count is checked: holding 10 rows while the store reports 11
                    // triggers a re-read, and equal counts leave loaded null so the current
                    // adapter is kept.
                    if(alltransactionInfo==null || alltransactionInfo.isEmpty() || process){
                        loaded = PushAuthController.getInstance(myContext).getAllTransactionsByType(selectedType);
                        process = false;
                    }else {
                        int totaltransactionInfo = pushDao.totaltransactionInfo(selectedType);
                        if(totaltransactionInfo!=alltransactionInfo.size()){
                            loaded = PushAuthController.getInstance(myContext).getAllTransactionsByType(selectedType);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // Checked keys are taken from the old adapter before it may be replaced, so
                    // they can be carried over when saveCheckboxStatus is true.
                    List<String> checkBoxState = null;
                    if(pushInboxAdapter!=null){
                        checkBoxState = pushInboxAdapter.getCheckBoxState();
                    }
                    if(loaded!=null){
                        alltransactionInfo = loaded;
                        pushInboxAdapter = new InboxAdapter(myContext, 1, alltransactionInfo);
                    }
                    if(checkBoxState!=null && saveCheckboxStatus)
                        pushInboxAdapter.setCheckBoxStates(checkBoxState);
                    // Each checkbox click stores the box's state under its tag key, then
                    // recomputes the select-all, delete and bar visibility.
                    pushInboxAdapter.setCheckListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox chb = (CheckBox)v;
                            if(chb != null){
                                pushInboxAdapter.setChecked(chb.isChecked(),(String)chb.getTag());
                            }
                            TransactionInboxActivity.this.reloadCheckBoxView(v);
                        }
                    });
                    pushInboxList.setAdapter(pushInboxAdapter);
                    // Select-all is ticked only when every row is checked while the selection bar
                    // is visible; the delete button is hidden only when nothing is checked. For
                    // example, 4 of 4 checked shows both, 2 of 4 shows delete with select-all
                    // unticked, and 0 hides delete.
                    if(pushInboxAdapter.getCheckBoxState().size() == pushInboxAdapter.getCount() && menuLayout.getVisibility() == View.VISIBLE){
                        selectAll.setChecked(true);
                        deleteButton.setVisibility(View.VISIBLE);
                    }else{
                        selectAll.setChecked(false);
                        if(pushInboxAdapter.getCheckBoxState().size()==0){
                            deleteButton.setVisibility(View.INVISIBLE);
                        }else{
                            deleteButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // In selection mode every row checkbox is shown on the new adapter; otherwise
                    // the filter bar is brought back.
                    if(menuLayout.getVisibility() == View.VISIBLE){
                        filterLayout.setVisibility(View.GONE);
                        pushInboxAdapter.showAllCheckbox(true);
                    }else{
                        filterLayout.setVisibility(View.VISIBLE);
                    }
                    pushInboxAdapter.notifyDataSetChanged();
                    pushInboxList.refreshDrawableState();
                    pushInboxList.postInvalidate();
                    if(dialogShowed){
                        try{
                            progress.dismiss();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        progress.dismiss();
                    }
                    // An empty result under a type filter ends selection mode, since there is
                    // nothing left to select.
                    if(alltransactionInfo!=null && alltransactionInfo.size()==0 && selectedType!=TransactionInfo.TransactionType.ALL){
                        menuLayout.setVisibility(View.GONE);
                        filterLayout.setVisibility(View.VISIBLE);
                    }
                    pushInboxList.setSelectionFromTop(index, top);
                    // Totals are re-read from the store for the active type on every load, whether
                    // or not the rows were replaced.
                    int totaltransactionInfo = pushDao.totaltransactionInfo(selectedType);
                    int totalPushNotSend = pushDao.totaltransactionInfoNotSend(selectedType);
                    pushInboxText.setText(String.format(TransactionInboxActivity.this.preferences.getString("push_inbox_sort_face_row_items", TransactionInboxActivity.this.localization.pushInboxTotalRows), totaltransactionInfo, totalPushNotSend));
                }
            };
            loadTask.execute();
        }
    }

    /**
     * Called after a row checkbox click to keep the selection bar, row checkboxes and buttons in
     * step with the adapter's state.
     */
    private void reloadCheckBoxView(View v){
        // When the adapter reports GONE, selection mode ends: the bar is hidden and each on-screen
        // row checkbox gets the same visibility.
        if(pushInboxAdapter.getVisibility()==View.GONE){
            menuLayout.setVisibility(pushInboxAdapter.getVisibility());
            for(int index = 0; index < pushInboxList.getCount(); index++){
                TransactionInfo didtransactionInfo = pushInboxAdapter.getItem(index);
                CheckBox chb = pushInboxList.findViewWithTag(didtransactionInfo.transactionID+didtransactionInfo.registrationDate+didtransactionInfo.organizationName);
                if(chb!=null){
                    chb.setVisibility(pushInboxAdapter.getVisibility());
                    chb.refreshDrawableState();
                    chb.postInvalidate();
                }
            }
        }
        v.postInvalidate();
        v.refreshDrawableState();
        pushInboxList.refreshDrawableState();
        pushInboxList.postInvalidate();
        // Uses the same rule as loadtransactionInfos: select-all only when every row is checked
        // and the bar is visible, and delete hidden only when nothing is checked.
        if(pushInboxAdapter.getCheckBoxState().size() == pushInboxAdapter.getCount() && menuLayout.getVisibility() == View.VISIBLE){
            selectAll.setChecked(true);
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            selectAll.setChecked(false);
            if(pushInboxAdapter.getCheckBoxState().size()==0){
                deleteButton.setVisibility(View.INVISIBLE);
            }else{
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
        if(menuLayout.getVisibility() == View.VISIBLE){
            filterLayout.setVisibility(View.GONE);
        }else{
            filterLayout.setVisibility(View.VISIBLE);
        }

    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }
}
