package com.mivefen.detectid_otp.accounts;
// SKELETON (issue 5): signatures only until the accounts work lands

import android.content.Context;
import android.widget.ArrayAdapter;

import net.teldalix.did.common.account.Account;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter<Account> {
    public AccountAdapter(Context context, int resource, ArrayList<Account> accounts) {
        super(context, resource, accounts);
    }
}
