/*
 * Builds hashed device identifiers from Build properties (board, brand, CPU ABI, manufacturer,
 * model, product, serial) through one shared process-wide instance. Each public getter resets the
 * values and attributes lists, fills them in a fixed order from the Build fields, joins the values
 * while leaving out the root marker, and hashes the result with SHA-1 or SHA-256, written as
 * lowercase hex. getDeviceFingerprint reads a mode from shared preferences and may hand the work
 * to DeviceRecognitionByCpuAbi with a stored ABI. The shared fingerprint and sync ID are kept in
 * fields after first use. The two lists must stay index-aligned, since attributes names the entry
 * at the same position in values.
 */
package net.teldalix.did.application;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class DeviceRecognition {
	/**
	 * NONE marks a field never filled from Build and keeps it out of the lists; UNKNOWN's name is
	 * compared, ignoring case, against Build values so that unknown values are rejected.
	 */
	enum FeatureState {NONE, UNKNOWN};
	/**
	 * Names stored in attributes, one per entry in values; only ISROOTED has a special role, being
	 * skipped when the hash input is built.
	 */
	enum columns { ISROOTED, BOARD, BRAND, CPU_ABI, MANUFACTURER, MODEL, PRODUCT, SERIAL, HARDWARE, DEVICE_ID};

	/**
	 * Property fields start as NONE and are only overwritten by an accepted Build value, so on the
	 * singleton they keep their last accepted value across later calls.
	 */
	String board = FeatureState.NONE.name();  
	String brand = FeatureState.NONE.name();       
	String cpu_abi = FeatureState.NONE.name();           
	String manufacturer = FeatureState.NONE.name();      
	String model = FeatureState.NONE.name();              
	String product = FeatureState.NONE.name();           
	String serial = FeatureState.NONE.name();                     
	String hardware = FeatureState.NONE.name();  
    /**
     * Set on each collection by isDeviceRooted; it adds a TRUE/ISROOTED pair to the lists but
     * never reaches the hash input.
     */
    boolean isRooted = false;
    
    String device_id = FeatureState.NONE.name();
	
	//FingerPrint
	private String deviceFingerPrint;
	/**
	 * SHA-1 hex of the DSB-format collection, filled on the first call of
	 * getDeviceSharedFingerprint and then reused.
	 */
	private String deviceSharedFingerPrint;	
	/**
	 * SHA-256 hex of the same collection, kept by getDevicesyncID after its first call.
	 */
	private String deviceSyncID;
	/**
	 * Set by generateFingerprint only when called with true, that is once the FINGERPRINTVALID
	 * preference exists; getDeviceFingerprint then returns it without recomputing.
	 */
	private String deviceFingerPrintFinal;	
	private SharedPreferences preferences;

	/**
	 * volatile makes the double-checked creation in createInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile DeviceRecognition INSTANCE = null;
	Context myContext;
	ArrayList<String> values;
	ArrayList<String> attributes;
	
	/***********************************************
	 * Constructor
	 ***********************************************/
	private DeviceRecognition(Context context) {
		myContext = context;
		// Opens the app's private preference file named by ConfApp.SHARED_PREFERENCES, which holds
		// the fingerprint mode and the stored CPU ABI.
		preferences = context.getSharedPreferences(ConfApp.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		values = new ArrayList<String>();
		attributes = new ArrayList<String>();
	}

	/***********************************************
	 * getInstance
	 ***********************************************/
	public static DeviceRecognition getInstance(Context context) {
		// The context only matters on the first call; later calls keep the instance built with the
		// first context.
		createInstance(context);
		return INSTANCE;

	}

	/***********************************************
	 * createInstance
	 ***********************************************/
	private static void createInstance(Context context) {
		// Double-checked: the unsynchronized test skips the lock once the instance exists, and the
		// second test inside the lock stops two threads that both saw null from each building one.
		if (INSTANCE == null) {
			synchronized (DeviceRecognition.class) {
				if (INSTANCE == null) {
					INSTANCE = new DeviceRecognition(context);
				}
			}
		}else{
			// On reuse the lists are replaced, so each getInstance starts from empty lists; the
			// cached hash fields are kept.
			INSTANCE.values  = new ArrayList<String>();
			INSTANCE.attributes = new ArrayList<String>();
		}
	}



	/**********************************************************************************
	 * getDeviceFingerprint
	 **********************************************************************************/		
	public String getDeviceFingerprint(){
		// Without the FINGERPRINTVALID key the fingerprint is rebuilt on every call and not
		// cached; getInt then falls back to FINGERPRINTNORMAL, so this path takes the Build-based
		// branch.
		if (! preferences.contains(ConfApp.FINGERPRINTVALID)){
			generateFingerprint(false);
			return deviceFingerPrint;
		}else {
			// Once the key exists, the first call computes and stores deviceFingerPrintFinal and
			// later calls return it, even if the preference changes afterwards.
			if (deviceFingerPrintFinal == null ){
				generateFingerprint(true);				
			}			
			return deviceFingerPrintFinal;
		}

	}		

	/**********************************************************************************
	 * getDeviceSharedFingerprint
	 **********************************************************************************/		
	public String getDeviceSharedFingerprint(){

		// Computed once per instance, then returned from this field. Fresh lists are needed because
		// getDeviceDataDSBFormat appends to them.
		if (deviceSharedFingerPrint == null){
			values= new ArrayList<String>() ;
			attributes = new ArrayList<String>() ;
			// getDeviceDataDSBFormat already appends the known pairs once and the next call
			// appends them again, so the hash input holds each value twice; with only board B and
			// brand R known, the lists end as B,R,B,R and the text hashed is BRBR.
			getDeviceDataDSBFormat();
			//Save values and attributes
			generateKnwonAttributesValues();
			//Create the fingerprint			
			String devID = createDeviceFingerPrint();
			// SHA-1 gives 20 bytes, so the cached result is 40 lowercase hex characters.
			deviceSharedFingerPrint = getHashSHA1(devID);
			return deviceSharedFingerPrint;
		}else {
			return deviceSharedFingerPrint;
		}
	}		

	/**********************************************************************************
	 * getDeviceFingerprintKey
	 **********************************************************************************/		
	public String getDeviceFingerprintKey(){
		// MD5 of the 40-character fingerprint text, giving 32 hex characters; it follows whichever
		// mode getDeviceFingerprint takes.
		return getHashMD5(getDeviceFingerprint());
	}	

	/**********************************************************************************
	 * getDevicesyncID
	 **********************************************************************************/		
	public String getDevicesyncID(){

		// Same collection and hash input as getDeviceSharedFingerprint, hashed with SHA-256
		// instead, so the ID is 64 hex characters and differs from the shared fingerprint though
		// both come from the same properties.
		if (deviceSyncID == null){
			values= new ArrayList<String>() ;
			attributes = new ArrayList<String>() ;
			getDeviceDataDSBFormat();
			//Save values and attributes
			generateKnwonAttributesValues();
			//Create the fingerprint
			String devID = createDeviceFingerPrint();
			deviceSyncID = getHashSHA256(devID);
			return deviceSyncID;
		}else {
			return deviceSyncID;
		}
	}


	/**********************************************************************************
	 * createDeviceFingerPrint()
	 **********************************************************************************/

	private String createDeviceFingerPrint(){
		// Joins values in list order with no separator, so the order set by
		// generateKnwonAttributesValues is part of the identity; empty lists give the empty
		// string.
		String devID="";
		for (int a = 0; a < values.size(); a++){
			// Looks up the name at the same index, so values and attributes must have equal
			// length; skipping ISROOTED keeps root status from changing the fingerprint.
			if (!attributes.get(a).equals(columns.ISROOTED.name() )){
				devID = devID+values.get(a);				
			}
		}
		return devID;
	}	

	/**********************************************************************************
	 * getDeviceDataDSBFormat()
	 **********************************************************************************/	
	@SuppressLint("NewApi")
	private void getDeviceDataDSBFormat(){
		String sBoard = Build.BOARD;
		String sBrand = Build.BRAND;
		String cpuabi = null;
		// Below Lollipop the single CPU_ABI field is read; from Lollipop on, the first entry of
		// SUPPORTED_ABIS, the most preferred ABI, is used.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cpuabi = Build.CPU_ABI;    				    				
		} else {
			cpuabi = getFirstSupportedAbi();
		}
		// Falls back to CPU_ABI when SUPPORTED_ABIS was empty and getFirstSupportedAbi returned
		// null.
		if(cpuabi == null) {
			cpuabi = Build.CPU_ABI;
		}		

		String sManufac = Build.MANUFACTURER;
		String sModel = Build.MODEL;
		String sPruduct = Build.PRODUCT;          
		String sHost = Build.HOST;
		String sHarware = Build.HARDWARE;
		String sSerial = Build.SERIAL;
		// Runs the root checks, which may start up to three processes, on every collection.
		isRooted = isDeviceRooted();

		// A value is accepted only if it is non-null, non-empty and not UNKNOWN ignoring case;
		// otherwise the field keeps its previous value, NONE on first use.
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


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String getFirstSupportedAbi() {
		String cpuStr = null;		
		// Returns null for an empty array, which the caller replaces with CPU_ABI.
		if (Build.SUPPORTED_ABIS.length > 0){
			cpuStr = Build.SUPPORTED_ABIS[0];
		}
		return cpuStr;
	}	

	/**********************************************************************************
	 * getDeviceData()
	 **********************************************************************************/	
	private void getDeviceData(){
		// Reads the same properties with the same filters as getDeviceDataDSBFormat and, like it,
		// ends by appending the accepted pairs to the lists.
		String sBoard = Build.BOARD;
		String sBrand = Build.BRAND;
		String cpuabi = null;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			cpuabi = Build.CPU_ABI;    				    				
		} else {
			cpuabi = getFirstSupportedAbi();
		}
		if(cpuabi == null) {
			cpuabi = Build.CPU_ABI;
		}		

		String sManufac = Build.MANUFACTURER;
		String sModel = Build.MODEL;
		String sPruduct = Build.PRODUCT;          
		String sHost = Build.HOST;
		String sHarware = Build.HARDWARE;
		String sSerial = Build.SERIAL;
		isRooted = isDeviceRooted();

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

		// Appends a pair for each field not equal to NONE in the fixed order board, brand, CPU
		// ABI, device id, manufacturer, model, product, serial, then the root marker; both lists
		// grow together so their indices stay aligned.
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
		// The root marker goes last; createDeviceFingerPrint drops it by its attribute name.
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
			// Encodes the text as UTF-8 before hashing so the digest does not depend on the
			// platform's default charset.
			md = MessageDigest.getInstance("SHA1");
			md.update(plainText.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// digest() finishes the hash over the bytes passed to update: 20 bytes for SHA-1, turned
		// into 40 hex characters.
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
	 * getHashSHA256()
	 * @param plainText
	 * @return
	 **********************************************************************************/

	private String getHashSHA256(String plainText){
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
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
		// Each byte becomes two lowercase hex digits, high nibble first; 64 is only the starting
		// capacity and the buffer grows for longer input.
		StringBuffer buf = new StringBuffer(64);
		for (int i=0; i<data.length; i++) { 
			// The byte is widened to int with sign extension before the shift, and the 0x0F mask
			// keeps just bits 4 to 7; byte 0xA3 (-93) gives 10, written as 'a'.
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				if ((0 <= halfbyte) && (halfbyte <= 9)) 
					buf.append((char) ('0' + halfbyte));
				else 
					buf.append((char) ('a' + (halfbyte - 10)));
				// The second pass takes the low nibble, 3 for 0xA3, so that byte yields "a3";
				// two_halfs++ < 1 allows exactly two passes.
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		} 
		return buf.toString();
	} 

	public static boolean isDeviceRooted() {
		// Three checks in order, stopping at the first hit: a build tagged test-keys, the
		// Superuser.apk file, then a which su lookup by three paths.
		String buildTags = Build.TAGS;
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
		// Short-circuit or: later commands run only when earlier ones fail, so a device where su
		// is not found starts all three processes.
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

	/**********************************************************************************
	 * generateFingerprint()
	 **********************************************************************************/	

	private void generateFingerprint(boolean isValid){

		// The mode is an int in preferences, FINGERPRINTNORMAL when missing; a value matching
		// neither case leaves both fingerprint fields as they were.
		switch (preferences.getInt(ConfApp.FINGERPRINTVALID, ConfApp.FINGERPRINTNORMAL)) {
		case ConfApp.FINGERPRINTNORMAL:				
			values= new ArrayList<String>() ; 
			attributes = new ArrayList<String>() ;

			// getDeviceData appends the pairs once and the following call appends them again, as
			// in getDeviceSharedFingerprint.
			getDeviceData();
			//Save values and attributes
			generateKnwonAttributesValues();
			//Create the fingerprint
			String devID = createDeviceFingerPrint();
			deviceFingerPrint = getHashSHA1(devID);
			// Only the cached path of getDeviceFingerprint passes true, so only it fills
			// deviceFingerPrintFinal.
			if (isValid) deviceFingerPrintFinal = deviceFingerPrint;			
			break;
			
		case ConfApp.FINGERPRINBYCPUABI:
			// Builds a separate recognizer that takes the ABI stored under ConfApp.CPU_ABI, or the
			// current CPU_ABI if none is stored, instead of reading it from Build; its hash
			// becomes this object's fingerprint.
			DeviceRecognitionByCpuAbi recognitionByCpuAbi = new DeviceRecognitionByCpuAbi(myContext, preferences.getString(ConfApp.CPU_ABI, Build.CPU_ABI));
			deviceFingerPrint = recognitionByCpuAbi.getDeviceFingerprint();
			if (isValid) deviceFingerPrintFinal = deviceFingerPrint;					
			break;					
		}
	}

}
