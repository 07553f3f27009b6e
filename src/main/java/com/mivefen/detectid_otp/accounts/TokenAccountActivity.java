/*
 * Shows, full-window, the string passed under the "activation" extra of the launching Intent.
 */
package com.mivefen.detectid_otp.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.mivefen.detectid_otp.R;

/**
 * 
 * The TokenAccountActivity class manages the functionality to be applied to the tokens.
 *
 */

public class TokenAccountActivity extends Activity{

	private TextView clientName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		this.setContentView(R.layout.token_activity);
		
		clientName = (TextView) findViewById(R.id.textClientName);

		// The launching Intent must carry extras. If the "activation" key is absent, getString
		// yields null, which the TextView shows as empty text.
		String activation = this.getIntent().getExtras().getString("activation");
		clientName.setText(activation);
		
		
		
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    finish();
	}
	
	
	
}
