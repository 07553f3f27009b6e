package net.teldalix.did.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Activity lifecycle listener that clears the launcher badge count
 * whenever an activity of the app is created, started or resumed.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)

public class ForegroundActivityAnalyzer implements Application.ActivityLifecycleCallbacks {

	private static ForegroundActivityAnalyzer instance;

	public static final String TAG = ForegroundActivityAnalyzer.class.getName();
	
	private Context myContext;


	/** Initializes Foreground using the application context. Must be called before get() */
	public static ForegroundActivityAnalyzer init(Application application){
		// Registers the callbacks only on the first call. Later calls return the same instance
		// without registering again, so each lifecycle event is handled once.
		if (instance == null){

			instance = new ForegroundActivityAnalyzer();
			application.registerActivityLifecycleCallbacks(instance);
		}
		return instance;
	}

	/**
	 * Obtain the instance from an Application, initialising it if needed
	 *
	 * @param application The application
	 * @return the foreground instance
	 */
	public static ForegroundActivityAnalyzer get(Application application) {
		if (null == instance) {
			init(application);
		}
		return instance;
	}

	/**
	 * Obtain the instance using from an Activity
	 *
	 * @param ctx The calling context
	 * @return the foreground instance, never null
	 * @throws IllegalStateException if Foreground is not yet initialised and the ctx is not an Application
	 */
	public static ForegroundActivityAnalyzer get(Context ctx) {
		// Uses the application context. Throws when that context is not an Application, because
		// registration needs one.
		if (null == instance) {
			Context appCtx = ctx.getApplicationContext();
			if (appCtx instanceof Application) {
				init((Application) appCtx);
			} else {
				throw new IllegalStateException(
						"Foreground is not initialised and cannot obtain the Application object");
			}
		}
		return instance;
	}

	/**
	 * Obtain the instance
	 *
	 * @throws IllegalStateException if Foreground is not yet initialised
	 */
	public static ForegroundActivityAnalyzer get() {
		// Never creates the instance; an earlier init or get with an argument must have run.
		if (null == instance) {
			throw new IllegalStateException(
					"Foreground is not initialised - invoke "
							+ "at least once with parameterised init/get");
		}
		return instance;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Keeps the application context rather than the activity, so this field does not keep a
		// finished activity reachable.
		myContext =  activity.getApplication().getApplicationContext();
		ShortcutBadger.removeCount(myContext);
		Log.i(TAG, "went foreground");	
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.i(TAG, " Paused activity ");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// The badge is also cleared on create and start, not only on resume.
		myContext =  activity.getApplication().getApplicationContext();
		ShortcutBadger.removeCount(myContext);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		myContext =  activity.getApplication().getApplicationContext();
		ShortcutBadger.removeCount(myContext);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Log.i(TAG, " Stoped activity ");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {	
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}
}
