package net.teldalix.did.common.registration.agreement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import net.teldalix.did.application.Localization;

public class AgreementActivity extends Activity {
	
	private Context myContext;
	
	private LinearLayout content;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Localization localization;
	
	private ProgressDialog progress;
	
	private String url;
	
	private int method;
	
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      
	      myContext = this;
	      
	      Bundle bundle = getIntent().getExtras();
	      
	      // Expects the extras agreementURL and registration_method, as DeviceRegistrationActivity
	      // supplies them; a missing method reads as 0.
	      url = bundle.getString("agreementURL");
	      method = bundle.getInt("registration_method");
	      
	      preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	      editor = preferences.edit();
	      editor.putInt("registration_method",method);
	      // commit writes synchronously, so the method is stored before onCreate continues;
	      // AgreementBroadcast reads it back under the same key.
	      editor.commit();
	      
	      localization = new Localization(myContext);
	      
	      TableLayout.LayoutParams layoutParams;
	      
	      layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
	      layoutParams.setMargins(0, 0, 0, 0);
	      
	      // Content
	      this.content = new LinearLayout(myContext);
	      
	      content.setOrientation(LinearLayout.VERTICAL);
	      
	      // WebView
	      content.addView(webViewGUIConfiguration());
	      
	      setContentView(content, layoutParams);
	   }
	   
	   @SuppressLint("SetJavaScriptEnabled")
	private View webViewGUIConfiguration(){

			WebView webView = new WebView(myContext);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT);
			webView.setLayoutParams(params);

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView  view, String url){
					if (url != null && url.startsWith("did://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						myContext.startActivity(intent);
						finish();
						return true;
					} else {
						return false;
					}
				}
				
				@Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			        super.onPageStarted(view, url, favicon);	
			        // Any earlier dialog is dismissed first, so redirects and new pages do not
			        // stack dialogs; the new one is indeterminate and the user can cancel it.
			        if (progress != null)
			        	progress.dismiss();
			        progress = ProgressDialog.show(myContext,localization.loadingTitle,localization.loadingAgreementMessage,true);
					progress.setCancelable(true);			      
			    }
				
				@Override 
				public void onPageFinished(WebView view, String url){
					super.onPageFinished(view, url);
					
					progress.dismiss();
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
					super.onReceivedError(view, errorCode, description, failingUrl);
					Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
					progress.dismiss();
				}
				
				// Forwards the newer error callback to the older one, so both paths log the code
				// and dismiss the dialog.
				@TargetApi(android.os.Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
					// Forward to the older error callback
					this.onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
				}
				
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
					// The superclass default cancels the load on an SSL error; the dialog is then
					// closed.
					super.onReceivedSslError(view, handler, error);
					progress.dismiss();
				}				
			});

			// Javascript enabled on webView 
			webView.getSettings().setJavaScriptEnabled(true);
			
			// Overview mode with a wide viewport fits the page's width to the screen.
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			
			// The client is set above, before loading starts, so it receives the first
			// onPageStarted.
			webView.loadUrl(url);
			webView.requestFocus();
			return webView;
		}

	   
	   
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		private static Point getDisplaySize(final Display display) {
			final Point point = new Point();
			try {
				display.getSize(point);
			} catch (java.lang.NoSuchMethodError ignore) { // Older device
				point.x = display.getWidth();
				point.y = display.getHeight();
			}
			return point;
		}
	   
	}
