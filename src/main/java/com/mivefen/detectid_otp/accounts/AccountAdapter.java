/*
 * Adapts the account list for a list view. It inflates the given row layout only when no recycled
 * row is passed, and on every call fills in the organisation and nickname texts.
 */
package com.mivefen.detectid_otp.accounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivefen.detectid_otp.R;

import net.teldalix.did.common.account.Account;

import java.util.ArrayList;

/**
 * One row per account: its organisation and its nickname.
 */
public class AccountAdapter extends ArrayAdapter<Account> {

    /**
     * The layout id is kept here because inflating in getView needs it and ArrayAdapter does not
     * expose its own copy.
     */
    private int resource;

    public AccountAdapter(Context context, int resource, ArrayList<Account> accounts) {
        super(context, resource, accounts);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflated with attachToRoot false so the list attaches the row itself; recycled rows skip
        // inflation entirely.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        Account account = getItem(position);
        TextView organizationText = (TextView) row.findViewById(R.id.textOrganization);
        TextView nicknameText = (TextView) row.findViewById(R.id.textNickname);
        organizationText.setText(account.organizationName);
        // Both branches set the text, because a recycled row still shows the previous account's
        // nickname; a null or empty username gets the placeholder.
        if (account.username != null && account.username.length() > 0)
            nicknameText.setText(account.username);
        else
            nicknameText.setText(R.string.account_nickname_none);
        return row;
    }
}
