/*
 * Static helpers for camera and write-settings permissions on an Activity. Outcomes are reported
 * by setting the Activity's result, with a "permission" extra holding a PermissionResultType, and
 * then finishing it. On API 23 and later, CheckWriteSettings either opens the write-settings
 * screen or, if access already exists, requests CAMERA with code 2000.
 * onRequestPermissionsResultMod turns the grant results into that finished result. Below API 23,
 * CheckWriteSettings finishes with Granted right away.
 */
package com.zaldedor.sdk.library;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class UCPermissions {

	/**
	 * Each constant carries an int code. getEnum maps a code back by linear search and returns
	 * null for unknown codes, so getEnum(2) is Settings_Denied and getEnum(5) is null.
	 */
	public enum PermissionResultType
	{
		Granted(0),
		Camera_Denied(1),
		Settings_Denied(2);

		private int _value;

		PermissionResultType(int Value) {
			this._value = Value;
		}

		public static int getValue(PermissionResultType value) {
			if (value == null)
				throw new NullPointerException();
			return value._value;
		}

		public static PermissionResultType getEnum(int value) {

			PermissionResultType[] values = PermissionResultType.values();
			for (int i = 0; i < values.length; i++) {
				if (values[i]._value == value) {
					return values[i];
				}
			}
			return null;
		}
	}

	/**
	 * Below API 23 this does nothing. onRequestPermissionsResultMod never checks request code
	 * 2000.
	 */
	@SuppressLint("NewApi")
	public static void CheckPermissionsActivity(Activity activity) {
		//check version marshmallow
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionNeeds = new ArrayList<String>();
			//check camera permission
			permissionNeeds.add(Manifest.permission.CAMERA);
			// call request permission
			activity.requestPermissions(permissionNeeds.toArray(new String[permissionNeeds.size()]), 2000);		
		}
	}

	@SuppressLint("NewApi")
	public static void CheckWriteSettings(Activity activity) {
		//check version marshmallow
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{

			// Only one step happens per call: with write access it requests the camera, and
			// otherwise it opens the settings screen without requesting the camera.
			if (Settings.System.canWrite(activity)) 
			{
				//check camera permission
				CheckPermissions(activity);
			} 
			else 
			{
				launchWriteSettingsPermission(activity);
			}
		}
		else
		{
			Intent intent = new Intent();
			// The enum travels as a Serializable extra, so the receiver reads it with
			// getSerializableExtra.
			intent.putExtra("permission", PermissionResultType.Granted);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}		
	}

	@SuppressLint("NewApi")
	public static boolean checkWriteSettingsPermission(Context context) 
	{
		boolean granted;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			granted = Settings.System.canWrite(context);
		}
		else
		{
			// Before API 23 the result comes from the permission check of the calling process or
			// the app itself.
			int result = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_SETTINGS);

			if (result == PackageManager.PERMISSION_GRANTED)
			{
				granted = true ;
			} 
			else
			{
				granted = false;
			}
		}

		return granted;
	}

	public static boolean checkCameraPermission(Context context) {

		return hasPermission(context, Manifest.permission.CAMERA);
	}

	/**
	 * Searches only the app's declared requestedPermissions list from its package info, returning
	 * true on an exact name match. Any failure while looking it up is printed and gives false.
	 */
	public static boolean hasPermission(Context context, String permission) 
	{
		boolean requested = false;
		try 
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

			if (info.requestedPermissions != null) 
			{
				for (String p : info.requestedPermissions) 
				{
					if (p.equals(permission) ) {
						requested = true;
						break;
					}
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return requested;
	}

	@SuppressLint("InlinedApi") 
	public static void launchWriteSettingsPermission(Activity activity)
	{
		// The settings screen is started with request code 1. Any exception while launching it is
		// ignored, so nothing happens if no activity handles the intent.
		final int reqcode = 1;

		Intent mPermIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		mPermIntent.setData(Uri.parse("package:" + activity.getPackageName()));

		try {
			activity.startActivityForResult(mPermIntent, reqcode);
		} catch (Exception e) {

		}
	}

	/**
	 * permissions and grantResults must be the same length. Each entry sets a result and finishes
	 * the Activity, and the last setResult wins, so later entries override earlier ones. With a
	 * single CAMERA entry, a denial gives RESULT_CANCELED with Camera_Denied and a grant gives
	 * RESULT_OK with Granted. Empty arrays leave the Activity running with no result set.
	 */
	public static void onRequestPermissionsResultMod(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		
		for (int i =0; i< permissions.length; i++) 
		{
			if (grantResults[i] == PackageManager.PERMISSION_DENIED)
			{
				PermissionResultType permissionResult = PermissionResultType.Camera_Denied;
				
				// WRITE_SETTINGS maps to Settings_Denied, and every other denied name is reported
				// as Camera_Denied.
				if (permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_SETTINGS))
				{					
					 permissionResult = PermissionResultType.Settings_Denied;
				}
				
				Intent intent = new Intent();
				intent.putExtra("permission", permissionResult);
				activity.setResult(Activity.RESULT_CANCELED, intent);
				activity.finish();
			}
			else
			{
				 Intent intent = new Intent();
				 intent.putExtra("permission", PermissionResultType.Granted);
				 
				 activity.setResult(Activity.RESULT_OK, intent);				 
				 activity.finish();
			}
		}
	}

	@SuppressLint("NewApi")
	public static void CheckPermissions(Context context) 
	{
		//check version marshmallow
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			List<String> permissionNeeds = new ArrayList<String>();
			//check camera permission
			permissionNeeds.add(Manifest.permission.CAMERA);											
			// The context must be an Activity, or this cast throws ClassCastException.
			Activity actualActivity = (Activity)context;
			//call request permission
			actualActivity.requestPermissions(permissionNeeds.toArray(new String[permissionNeeds.size()]), 2000);
		}	
	}
	
	
}
