/*
 * Builds a keypad screen entirely in code: the user types a numeric challenge and gets back a
 * token from the shared OcraController. Digit buttons append to a read-only field whose length is
 * capped at the controller's challenge length. OK checks that the full length was typed, then
 * replaces the field with the token, and C empties the field. The acceptsInput flag, shared by
 * every listener, locks the digit keys and OK after a token is produced until C is pressed. The
 * activity finishes when it is paused or stopped, so nothing typed survives leaving the screen.
 */
package net.teldalix.did.otp_auth.ocra;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class OcraActivity extends Activity {
	private Context context;
	OcraController ocraController;
	/**
	 * Gate shared by all button listeners. It starts true. OK sets it false, and it goes back to
	 * true when C is pressed or when OK finds the challenge too short. Only true or false are ever
	 * assigned.
	 */
	Boolean acceptsInput=true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	context = this;
		// The controller is a singleton, so this gets whichever instance was created first,
		// possibly with another context.
		ocraController = OcraController.getInstance(context);
		LinearLayout.LayoutParams textparams;
		LinearLayout.LayoutParams params;
		Button btn;
		LinearLayout mainContainer = new LinearLayout(context);
		mainContainer.setMinimumHeight(800);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout contentbutton = new LinearLayout(context);
		contentbutton.setOrientation(LinearLayout.HORIZONTAL);
		// Must run before setContentView at the end of onCreate; the platform rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		final EditText edittext = new EditText(context);
		// Right-aligned so digits build up from the right edge.
		edittext.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// TYPE_NULL keeps the soft keyboard closed, so the buttons are the only way to type.
		// Selectable text still lets the user select and copy what is shown.
		edittext.setInputType(InputType.TYPE_NULL);
		edittext.setTextIsSelectable(true);
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps the field at the controller's length, 8. The filter also applies to setText, so a
		// ninth digit appended by a button is dropped instead of shown.
		FilterArray[0] = new InputFilter.LengthFilter(ocraController.getlengthquestion());
		edittext.setFilters(FilterArray);
		textparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textparams.setMargins(20, 10, 20, 10);
		edittext.setPadding(20, 0, 20, 0);
		edittext.setTextSize(24);
		edittext.setTextColor(Color.BLACK);
		mainContainer.addView(edittext, textparams);
		
		// Holds the label of the button being built; each block below repeats the same
		// construction with a different label and appended character.
		String id="1";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			// Removing the transformation method shows labels such as OK exactly as given, without
			// any default all-caps styling.
			btn.setTransformationMethod(null);
			// Each button gets a fresh drawable, so the press tint set on one background does not
			// show on the others.
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	// Darkens the button while the finger is down. The break leads to the
			        	// final return true, which consumes the event.
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        // No break here: after appending, ACTION_UP falls through into ACTION_CANCEL,
			        // so the tint is removed on release as well as on cancel.
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		// Appends by rewriting the whole text, so "123" plus this press gives
			        		// "1231". Once the field holds 8 digits, the length filter drops
			        		// further digits.
			        		edittext.setText(edittext.getText().toString()+"1");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	// Runs for both release and cancel, so dragging off the button still
			        	// restores its normal look.
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       // Returning true for every action consumes the touch, so the button's own click
			       // handling never runs; all behaviour lives in this listener.
			       return true;
			    }
			});
			// First row: 1, 2 and 3 side by side in contentbutton.
			contentbutton.addView(btn,params);
		
		
			id="2";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			// Same listener as for 1; only the appended character differs.
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"2");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton.addView(btn,params);
			
			id="3";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"3");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton.addView(btn,params);
			// Rows stack under the text field in the order they are added to mainContainer.
			mainContainer.addView(contentbutton);
			
			// Second row holds 4, 5 and 6, built exactly like the first.
			LinearLayout contentbutton2 = new LinearLayout(context);
			contentbutton2.setOrientation(LinearLayout.HORIZONTAL);
			
			id="4";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"4");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton2.addView(btn,params);
			
			id="5";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"5");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton2.addView(btn,params);
			
			id="6";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"6");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton2.addView(btn,params);
			mainContainer.addView(contentbutton2);
			
			// Third row holds 7, 8 and 9.
			LinearLayout contentbutton3 = new LinearLayout(context);
			contentbutton3.setOrientation(LinearLayout.HORIZONTAL);
			
			id="7";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"7");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton3.addView(btn,params);
			
			id="8";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"8");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton3.addView(btn,params);
			
			id="9";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		edittext.setText(edittext.getText().toString()+"9");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton3.addView(btn,params);
			mainContainer.addView(contentbutton3);
			
			// Last row holds C, 0 and OK.
			LinearLayout contentbutton4 = new LinearLayout(context);
			contentbutton4.setOrientation(LinearLayout.HORIZONTAL);
			
			// C gets a smaller label and the orange fill to set it apart from the digits.
			id="C";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(20);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawableOrange());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	// C re-enables input even after OK has locked it, and empties the field,
			        	// discarding a partial challenge or a shown token. It then falls through
			        	// to clear the tint.
			        	acceptsInput=true;
			        	edittext.setText("");
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton4.addView(btn,params);
			
			id="0";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			btn.setTextSize(24);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawable());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	if(acceptsInput){
			        		// 0 appends like the other digits, so a challenge may begin with 0.
			        		// Leading zeros vanish in the controller's numeric conversion, so
			        		// "01234567" is converted as 1234567.
			        		edittext.setText(edittext.getText().toString()+"0");
						}
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton4.addView(btn,params);
			
			id="OK";
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 10, 20, 10);
			btn = new Button(context);
			btn.setTextColor(Color.WHITE);
			btn.setWidth(150);
			// OK uses a smaller label and the green fill.
			btn.setTextSize(20);
			btn.setHeight(150);
			btn.setGravity(Gravity.CENTER);
			btn.setText(id);
			btn.setTransformationMethod(null);
			btn.setBackground(getGradDrawableGreen());
			btn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        switch(event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	Button button = (Button) v;
			        	button.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
			            break;
			        case MotionEvent.ACTION_UP:
			        	// OK acts only while input is open. Pressing it again while a token is
			        	// shown does nothing, so the token is never fed back in as a challenge.
			        	if(acceptsInput){
			        		// Locks first; only the too-short branch below reopens input.
			        		acceptsInput=false;
							if(!edittext.getText().toString().equals("")){
								// With length 8, "1234567" (7 digits) shows the toast and keeps
								// the digits so more can be typed, while "12345678" goes on to
								// token generation.
								if(edittext.getText().toString().length()<ocraController.getlengthquestion()) {
									// The typed digits stay, and more can be typed to complete the challenge.
									acceptsInput=true;
									// The message names the required digit count taken from the
									// controller.
									Toast.makeText(context, "El reto debe tener "+ocraController.getlengthquestion()+" digitos", Toast.LENGTH_SHORT).show();
								} else {
									// Only digit characters can reach the field, so the
									// controller's decimal parse succeeds. The token replaces the
									// challenge in the field, and digits stay locked until C.
									String ocra = ocraController.generateTokenOcra(edittext.getText().toString());
									edittext.setText(ocra);
								}
							}
						}
			        // OK also falls through here to drop the press tint.
			        case MotionEvent.ACTION_CANCEL: {
			        	Button button1 = (Button) v;
			        	button1.getBackground().clearColorFilter();
						v.invalidate();
						return true;
			        }
			        }
			       return true;
			    }
			});
			contentbutton4.addView(btn,params);
			mainContainer.addView(contentbutton4);
			
		mainContainer.setPadding(20, 30 , 20 , 20);
		this.setContentView(mainContainer);
    }

	@TargetApi(13)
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
	@Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground ends the activity, so a typed challenge or shown token is gone on
        // return; DisplayOcraDialog starts a fresh instance.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping ends the activity the same way as pausing.
        finish();
    }
    /**
     * White outline oval with no fill for the digit keys. A new instance is built on every call,
     * which keeps each button's tint independent.
     */
    public static GradientDrawable getGradDrawable()
	{
    	GradientDrawable shape = new GradientDrawable();
		
			    shape.setShape(GradientDrawable.OVAL);
			    shape.setStroke(3, Color.WHITE);
	    return shape;
	}
    /**
     * Same oval filled green, used only by OK.
     */
    public static GradientDrawable getGradDrawableGreen()
	{
    	GradientDrawable shape = new GradientDrawable();
    	
    	shape.setShape(GradientDrawable.OVAL);
    	shape.setColor(Color.parseColor("#4CAF50"));
    	shape.setStroke(3, Color.WHITE);
	    
	    return shape;
	}
    /**
     * Same oval filled orange, used only by C.
     */
    public static GradientDrawable getGradDrawableOrange()
	{
    	GradientDrawable shape = new GradientDrawable();
    	
    	shape.setShape(GradientDrawable.OVAL);
    	shape.setColor(Color.parseColor("#FF9100"));
    	shape.setStroke(3, Color.WHITE);
	    
	    return shape;
	}
}
