/*
 * Computes a SHA-1 device fingerprint the same way as the normal path of DeviceRecognition, except
 * that the CPU ABI comes from the constructor argument instead of Build. Each getDeviceFingerprint
 * call empties the values and attributes lists, reads the Build properties into fields, appends
 * accepted pairs in a fixed order, joins the values without the root marker and hashes the joined
 * text. Nothing is cached, so every call runs the root checks again and rebuilds the hash.
 */
package net.teldalix.did.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DeviceRecognitionByCpuAbi {
	enum FeatureState {NONE, UNKNOWN};
	/**
	 * Attribute names matching the values list index by index; ISROOTED marks the entry left out
	 * of the hash input.
	 */
	enum columns { ISROOTED, BOARD, BRAND, CPU_ABI, MANUFACTURER, MODEL, PRODUCT, SERIAL, HARDWARE, DEVICE_ID};

	/**
	 * Fields start as NONE and change only when a value passes the filter in getDeviceData; on the
	 * same object they keep earlier accepted values.
	 */
	String board = FeatureState.NONE.name();  
	String brand = FeatureState.NONE.name();       
	String cpu_abi = FeatureState.NONE.name();           
	String manufacturer = FeatureState.NONE.name();      
	String model = FeatureState.NONE.name();              
	String product = FeatureState.NONE.name();           
	String serial = FeatureState.NONE.name();                     
	String hardware = FeatureState.NONE.name();  
    boolean isRooted = false;    
    String device_id = FeatureState.NONE.name();
    
	/**
	 * Caller-supplied ABI that fixes this part of the hash input, whatever the device currently
	 * reports.
	 */
	String givenCpuAbi;
	Context myContext;
	ArrayList<String> values;
	ArrayList<String> attributes;
	SharedPreferences preferences;

	/***********************************************
	 * Constructor
	 ***********************************************/
	public DeviceRecognitionByCpuAbi(Context context, String cpuabi) {
		givenCpuAbi = cpuabi;
		myContext = context;
		values = new ArrayList<String>();
		attributes = new ArrayList<String>();
		preferences = context.getSharedPreferences(ConfApp.SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**********************************************************************************
	 * getDeviceFingerprint
	 **********************************************************************************/		
	public String getDeviceFingerprint(){		
		// Fresh lists on each call; otherwise pairs from an earlier call would be hashed again.
		values= new ArrayList<String>() ; 
		attributes = new ArrayList<String>() ;

		// getDeviceData appends the pairs itself and the next call appends them again, so each
		// value occurs twice in the hash input, as on the normal path of DeviceRecognition for the
		// same properties and ABI.
		getDeviceData();
		//Save values and attributes
		generateKnwonAttributesValues();
		//Create the fingerprint
		String devID = createDeviceFingerPrint();
		// SHA-1 of the UTF-8 text, returned as 40 hex characters.
		return getHashSHA1(devID);		
	}		


	/**********************************************************************************
	 * getDeviceFingerprintKey
	 **********************************************************************************/		
	public String getDeviceFingerprintKey(){
		// Recomputes the fingerprint, root checks included, then takes its MD5: 32 hex characters.
		return getHashMD5(getDeviceFingerprint());
	}	

	/**********************************************************************************
	 * createDeviceFingerPrint()
	 **********************************************************************************/

	private String createDeviceFingerPrint(){
		// Concatenates in list order without separators; values B, R, B, R give BRBR, and empty
		// lists give the empty string.
		String devID="";
		for (int a = 0; a < values.size(); a++){
			// Relies on attributes and values having the same length; the root marker is skipped
			// so root status never changes the hash.
			if (!attributes.get(a).equals(columns.ISROOTED.name() )){
				devID = devID+values.get(a);				
			}
		}
		return devID;
	}	


	/**********************************************************************************
	 * getDeviceData()
	 **********************************************************************************/	
	private void getDeviceData(){
		String sBoard = Build.BOARD;
		String sBrand = Build.BRAND;
		// The ABI is not taken from Build; a null, empty or UNKNOWN argument leaves cpu_abi at its
		// previous value, NONE on a new object.
		String cpuabi = givenCpuAbi;

		String sManufac = Build.MANUFACTURER;
		String sModel = Build.MODEL;
		String sPruduct = Build.PRODUCT;          
		String sHost = Build.HOST;
		String sHarware = Build.HARDWARE;
		String sSerial = Build.SERIAL;
		// May start up to three processes; the result only adds a pair that
		// createDeviceFingerPrint drops.
		isRooted = isDeviceRooted();

		// Accepts a value only if it is non-null, non-empty and not UNKNOWN ignoring case.
		if (sBoard!=null && !sBoard.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && sBoard.length() != 0){
			board = sBoard;	
		}		

		if (sBrand!=null && !sBrand.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && sBrand.length() != 0){
			brand = sBrand;	
		}

		if (cpuabi!=null && !cpuabi.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && cpuabi.length() != 0){
			cpu_abi = cpuabi;	
		}	

		if (sManufac!=null && !sManufac.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && sManufac.length() != 0){
			manufacturer = sManufac;	
		}

		if (sModel!=null && !sModel.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && sModel.length() != 0){
			model = sModel;	
		}	      

		if (sPruduct!=null && !sPruduct.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && sPruduct.length() != 0){
			product = sPruduct;	
		}

		if (sSerial!=null && !sSerial.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && sHost.length() != 0){
			serial = sSerial;	
		}		

		if (sHarware!=null && !sHarware.equalsIgnoreCase(FeatureState.UNKNOWN.name()) && sHost.length() != 0){
			hardware = sHarware;	
		}		

		//Save values and attributes
		generateKnwonAttributesValues();
	}

	/**********************************************************************************
	 * generateKnwonAttributesValues()
	 **********************************************************************************/	
	private void generateKnwonAttributesValues(){

		// The order of these checks fixes the order of the hash input: board, brand, CPU ABI,
		// device id, manufacturer, model, product, serial, then the root marker.
		if (!board.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(board);
			attributes.add(columns.BOARD.name());
		}		

		if (!brand.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(brand);
			attributes.add(columns.BRAND.name());
		}

		if (!cpu_abi.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(cpu_abi);
			attributes.add(columns.CPU_ABI.name());
		}	

		if (!device_id.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(device_id);				
			attributes.add(columns.DEVICE_ID.name()); 
		}

		if (!manufacturer.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(manufacturer);
			attributes.add(columns.MANUFACTURER.name()); 
		}	      

		if (!model.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(model);
			attributes.add(columns.MODEL.name());
		}

		if (!product.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(product);
			attributes.add(columns.PRODUCT.name());

		}		

		if (!serial.equalsIgnoreCase(FeatureState.NONE.name())){
			values.add(serial);				
			attributes.add(columns.SERIAL.name()); 
		}
		if (isRooted){
			values.add("TRUE");
			attributes.add(columns.ISROOTED.name());				
		}
	} 
	/**********************************************************************************
	 * getHashSHA1()
	 * @param plainText
	 * @return
	 **********************************************************************************/

	private String getHashSHA1(String plainText) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA1");
			// UTF-8 encoding keeps the digest independent of the default charset.
			md.update(plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertToHex(md.digest());
	}   

	/**********************************************************************************
	 * getHashMD5()
	 * @param plainText
	 * @return
	 **********************************************************************************/

	private String getHashMD5(String plainText) {

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return convertToHex(md.digest());
	}   

	/**********************************************************************************
	 * convertToHex()
	 * @param data
	 * @return
	 **********************************************************************************/

	private static String convertToHex(byte[] data) { 
		// Two lowercase hex digits per byte, high nibble first.
		StringBuffer buf = new StringBuffer(64);
		for (int i=0; i<data.length; i++) { 
			// Sign extension on widening does no harm because the mask keeps only bits 4 to 7;
			// byte 0xF0 gives 15, written as 'f'.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) 
					buf.append((char) ('0' + halfbyte));
				else 
					buf.append((char) ('a' + (halfbyte - 10)));
				// Low nibble on the second of exactly two passes, so 0xF0 becomes "f0".
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		} 
		return buf.toString();
	} 

	public static boolean isDeviceRooted() {
		String buildTags = Build.TAGS;
		// Stops at the first positive check: test-keys in the build tags, the Superuser.apk file,
		// then which su by three paths.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
		}
		// Each command runs only if the earlier ones did not exit with status 0.
		return canExecuteCommand("/system/xbin/which su")
				|| canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su");
	}

	/**********************************************************************************
	 * canExecuteCommand()
	 * @param command
	 * @return
	 **********************************************************************************/

	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		try {
			// Success means that the command exited with status 0: which finds su only where it is
			// installed. The process is released once it has ended.
			Process process = Runtime.getRuntime().exec(command);
			executedSuccesfully = process.waitFor() == 0;
			process.destroy();
		} catch (Exception e) {
			executedSuccesfully = false;
		}

		return executedSuccesfully;
	}

}
