package net.teldalix.did.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.teldalix.did.common.registration.model.AccountPairKey;

public class EncryptHelper {
	private Context myContext;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public EncryptHelper(Context context){
		this.myContext = context;
		prefs = myContext.getSharedPreferences(ConfApp.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * get device fingerprint to use as AES key
	 * @return fingerprint
	 */
	public String getFingerprint(){
		DeviceRecognition device = DeviceRecognition.getInstance(myContext);
		return device.getDeviceFingerprintKey();
	}
	
	/**
	 * Generate a random AES key string (128bit)
	 * @return AES key (32 character length)
	 */
	public String generateRandomAESkey() {
		String key = getFingerprint() + getSecureRandom();
		return getHashMD5(key);
	}
	
	/**
	 * get random number (SHA-1 hex) to use as part of an AES key
	 * @return generated random number
	 */
    private String getSecureRandom(){
		String number = null;
		try {
			SecureRandom rand = new SecureRandom();
			byte[] randomBytes = new byte[32];
			rand.nextBytes(randomBytes);
			MessageDigest sha = MessageDigest.getInstance("SHA-1"); 

			byte[] result = sha.digest(randomBytes);		
			number = hexEncode(result);		
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		} 
		return number;
	}
	
	private String hexEncode(byte[] aInput){
	    StringBuilder result = new StringBuilder();
	    char[] digits = {'0', '1', '2', '3', '4','5','6','7','8','9','a','b','c','d','e','f'};
	    for (int idx = 0; idx < aInput.length; ++idx) {
	      byte b = aInput[idx];
	      result.append( digits[ (b&0xf0) >> 4 ] );
	      result.append( digits[ b&0x0f] );
	    }
	    return result.toString();
	  }
	
    /************************* AES key ****************************/
	/**
	 * Encrypt data using AES
	 * this uses AES key (hex string) and converts data to hex string
	 * @param dataToEncrypt data to encrypt
	 * @param key AES key as hex string
	 * @return encrypted data
	 */
    public String encryptAESData(String dataToEncrypt, String key){
		byte[] bts = new byte[key.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		}
		
      try{
    	Cipher CIPHER = Cipher.getInstance("AES");
        SecretKeySpec KEY_SPEC = new SecretKeySpec(bts, "AES");
        CIPHER.init(Cipher.ENCRYPT_MODE, KEY_SPEC);
        byte[] buffer = CIPHER.doFinal(dataToEncrypt.getBytes("UTF-8"));
        final StringBuilder builder = new StringBuilder(buffer.length << 1);
        for (final byte b : buffer) {
            if ((b & 0xFF) < 0x10) {
                builder.append('0');
            }
            builder.append(Long.toString(b & 0xFF, 16));
        }
        
        return builder.toString();
      } catch(Exception e) {
        throw new RuntimeException(e);
     }
   }
    
    /**
     * Encrypt data using AES
     * this uses AES key (hex string)
     * @param dataToEncrypt data to encrypt
     * @param key AES key as hex string
     * @return encrypted data
     */
     public byte[] encryptAESData(byte[] dataToEncrypt, String key){
 		byte[] bts = new byte[key.length() / 2];
 		for (int i = 0; i < bts.length; i++) {
 			bts[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
 		}
 		
       try{
     	Cipher CIPHER = Cipher.getInstance("AES");
         SecretKeySpec KEY_SPEC = new SecretKeySpec(bts, "AES");
         CIPHER.init(Cipher.ENCRYPT_MODE, KEY_SPEC);
         return CIPHER.doFinal(dataToEncrypt);
       } catch(Exception e) {
         throw new RuntimeException(e);
      }
    }
   
	
    /**
	 * Encrypt data using AES
	 * (app: use when protect keys and messages stored)
	 * this uses device fingerprint as AES key
	 * @param dataToEncrypt message
	 * @return encrypted data
	 */
    public String encryptAESData(String dataToEncrypt){
    	DeviceRecognition device = DeviceRecognition.getInstance(myContext);
    	String key = device.getDeviceFingerprintKey();
    	    	
		byte[] bts = new byte[key.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		}
		
      try{
        
    	Cipher CIPHER = Cipher.getInstance("AES");
        SecretKeySpec KEY_SPEC = new SecretKeySpec(bts, "AES");
        CIPHER.init(Cipher.ENCRYPT_MODE, KEY_SPEC);
        byte[] buffer = CIPHER.doFinal(dataToEncrypt.getBytes("UTF-8"));
        final StringBuilder builder = new StringBuilder(buffer.length << 1);
        for (final byte b : buffer) {
            if ((b & 0xFF) < 0x10) {
                builder.append('0');
            }
            builder.append(Long.toString(b & 0xFF, 16));
        }
        
        return builder.toString();
      } catch(Exception e) {
        throw new RuntimeException(e);
     }
    }

    /**
     * Decrypt data using AES
     * this uses AES key (hex string)
     * @param toDecrypt hex data to decrypt
     * @param key AES key as hex string
     * @return decrypted data
     */
	public String decryptAESData(String toDecrypt, String key) {
		String decrypMensaje = null;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(toBytes(key), "AES");
			Cipher CIPHER = Cipher.getInstance("AES");
			CIPHER.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] buffer = CIPHER.doFinal(toBytes(toDecrypt));

			decrypMensaje = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypMensaje;
	}
    
    /**
     * Decrypt data using AES
     * (app: use when protect keys and messages stored)
     * this uses device fingerprint as AES key
     * @param toDecrypt hex data to decrypt
     * @return decrypted data
     */
	public String decryptAESData(String toDecrypt) {
		DeviceRecognition device = DeviceRecognition.getInstance(myContext);
		String key = device.getDeviceFingerprintKey();
		
		String decrypMensaje = null;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(toBytes(key), "AES");
			Cipher CIPHER = Cipher.getInstance("AES");
			CIPHER.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] buffer = CIPHER.doFinal(toBytes(toDecrypt));

			decrypMensaje = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypMensaje;
	}

	public static byte[] toBytes(String s) {
		byte[] bts = new byte[s.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bts;
	}
    /*********************************** RSA Key **************************************/
	
    public AccountPairKey getRSAPairKey(int keySize){
        AccountPairKey accountKey = new AccountPairKey();
        try {       	
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");    
			kpg.initialize(keySize);    
			KeyPair kp = kpg.genKeyPair();    
			PublicKey publicRSAKey = kp.getPublic();    
			PrivateKey privateRSAKey = kp.getPrivate();    

			KeyFactory keyFactory = KeyFactory.getInstance("RSA");    
			accountKey.pblKey = keyFactory.getKeySpec(publicRSAKey, RSAPublicKeySpec.class);    
			accountKey.prvKey = keyFactory.getKeySpec(privateRSAKey, RSAPrivateKeySpec.class);
		
        } catch (Exception e) {
        	Log.e("PUSH_AUTH_API", "RSA key pair error");
			e.printStackTrace();
		}
		return accountKey;
	}
    
    /**
     * @param rsaPublicKey public key
     * @param rsaPrivateKey private key
     * @return AccountPairKey key pair
     */
    public AccountPairKey getAccountPairKey(RSAPublicKey rsaPublicKey, RSAPrivateKey rsaPrivateKey){
        AccountPairKey accountKey = new AccountPairKey();
        try {
        	
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");    
			accountKey.pblKey = keyFactory.getKeySpec(rsaPublicKey, RSAPublicKeySpec.class);    
			accountKey.prvKey = keyFactory.getKeySpec(rsaPrivateKey, RSAPrivateKeySpec.class);
		
        } catch (Exception e) {
        	Log.e("PUSH_AUTH_API", "getting RSA key pair error");
			e.printStackTrace();
		}
		return accountKey;
	}
     
    public RSAPrivateKey getRSAPrivateKeySpecPrivateKey(RSAPrivateKeySpec keySpec){
    	RSAPrivateKey privateKey = null;
        try {
        	KeyFactory fact = KeyFactory.getInstance("RSA"); 
        	privateKey = (RSAPrivateKey)fact.generatePrivate(keySpec);
		} catch (Exception e) {
			Log.e("PUSH_AUTH_API", "getting RSA key pair error");
			e.printStackTrace();
		}
    	return privateKey;
    }
    
    /**
	 * Save RSA key pair, optionally encrypted
	 * @param protectKeys encrypt stored keys with device fingerprint
	 * @param keys RSA key pair
	 * @param clientID client identifier used as file name prefix
	 * @param privateKeyFileName private key file name
	 * @param publicKeyFileName public key file name
	 */      
	public void createRSAPairKey(boolean protectKeys, AccountPairKey keys, String clientID,
			 String privateKeyFileName, String publicKeyFileName){
		
		editor.putBoolean(ConfApp.PROTECT_KEYS_SP, protectKeys);  
	    editor.commit();
	    
		RSAPublicKeySpec rsaPubKeySpec;
		RSAPrivateKeySpec rsaPrivKeySpec;

		try {
			
			rsaPubKeySpec = keys.pblKey;
			rsaPrivKeySpec = keys.prvKey;		

			String pblModulus = rsaPubKeySpec.getModulus().toString();
			String pblExponent = rsaPubKeySpec.getPublicExponent().toString();
			
			String prvModulus = rsaPrivKeySpec.getModulus().toString();
			String prvExponent = rsaPrivKeySpec.getPrivateExponent().toString();
		
			if (protectKeys) {
				DeviceRecognition device = DeviceRecognition.getInstance(myContext);
		    	String key = device.getDeviceFingerprintKey();
		    	
				pblModulus = this.encryptAESData(pblModulus, key);
				pblExponent = this.encryptAESData(pblExponent, key);
				
				prvModulus = this.encryptAESData(prvModulus, key);
				prvExponent = this.encryptAESData(prvExponent, key);
			}
			
			this.saveRSAKey(clientID, privateKeyFileName, prvExponent, prvModulus); 
			this.saveRSAKey(clientID, publicKeyFileName, pblExponent, pblModulus); 
		} catch (Exception e) {
			Log.e("PUSH_AUTH_API", "RSA key pair error");
			e.printStackTrace();
		}

	}
	
	/**
	 * Save RSA key pair, optionally encrypted
	 * @param protectKeys encrypt stored keys with device fingerprint
	 * @param prvDeviceKey RSA private key
	 * @param pblDeviceKey RSA public key
	 * @param clientID client identifier used as file name prefix
	 * @param privateKeyFileName private key file name
	 * @param publicKeyFileName public key file name
	 */
	public void createRSAPairKey(boolean protectKeys,RSAPrivateKey prvDeviceKey, RSAPublicKey pblDeviceKey,
			String clientID, String privateKeyFileName, String publicKeyFileName){
		
		editor.putBoolean(ConfApp.PROTECT_KEYS_SP, protectKeys);  
	    editor.commit();
	    
		try {
			String pblModulus = pblDeviceKey.getModulus().toString();
			String pblExponent = pblDeviceKey.getPublicExponent().toString();
			
			String prvModulus = prvDeviceKey.getModulus().toString();
			String prvExponent = prvDeviceKey.getPrivateExponent().toString();
		
			if (protectKeys) {
				DeviceRecognition device = DeviceRecognition.getInstance(myContext);
		    	String key = device.getDeviceFingerprintKey();
		    	
				pblModulus = this.encryptAESData(pblModulus, key);
				pblExponent = this.encryptAESData(pblExponent, key);
				
				prvModulus = this.encryptAESData(prvModulus, key);
				prvExponent = this.encryptAESData(prvExponent, key);
			}
			
			this.saveRSAKey(clientID, privateKeyFileName, prvExponent, prvModulus); 
			this.saveRSAKey(clientID, publicKeyFileName, pblExponent, pblModulus); 
		} catch (Exception e) {
			Log.e("PUSH_AUTH_API", "RSA key pair error");
			e.printStackTrace();
		}
    }

	
    /**
	 * Save RSA key
	 * @param clientID client identifier used as file name prefix
	 * @param fileName key file name
	 * @param exponent RSA key exponent string
	 * @param modulus RSA key modulus string
	 */
	public void saveRSAKey(String clientID, String fileName, String exponent, String modulus){

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;


		if (clientID != null && clientID.length() > 0) {
			fileName = String.format("%s-%s", clientID, fileName);
		}
			
		try {
			fos = myContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream (new BufferedOutputStream(fos));

			// write key parts to file
			oos.writeObject(exponent);
			oos.writeObject(modulus);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close ();
					if (fos != null) {
						fos.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Read RSA public key from data storage
	 * @param clientName
	 * @param publicKeyFileName file name public key
	 * @return public key
	 */
	public RSAPublicKey readRSAPublicKeyFromFile(String clientName, String publicKeyFileName){
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		RSAPublicKey publicKey = null;
		boolean protectRSAKeys = prefs.getBoolean(ConfApp.PROTECT_KEYS_SP, true);

		if (clientName != null && clientName.length() > 0) {
			publicKeyFileName = String.format("%s-%s", clientName, publicKeyFileName);
		}
		try {
			fis = myContext.openFileInput(publicKeyFileName);
			ois = new ObjectInputStream (fis);
			String pblExponent =(String) ois.readObject();
			String pblModulus = (String) ois.readObject();
			
			if (protectRSAKeys) {
				 pblExponent = this.decryptAESData(pblExponent);
				 pblModulus = this.decryptAESData(pblModulus);
			}
			
			BigInteger exponent = new BigInteger(pblExponent);
			BigInteger modulus = new BigInteger(pblModulus);
			KeyFactory key_factory = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
			publicKey = (RSAPublicKey) key_factory.generatePublic(rsaPublicKeySpec);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close ();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return publicKey;
	}	
	
	
	/**
	 * Read RSA private key from data storage
	 * @param accountID
	 * @param privateKeyFileName file name private key
	 * @return private key
	 */
	public RSAPrivateKey readRSAPrivateKeyFromFile(String accountID, String privateKeyFileName){
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		RSAPrivateKey privateKey = null;

		boolean protectRSAKeys = prefs.getBoolean(ConfApp.PROTECT_KEYS_SP, true); 
		
		if (accountID != null && accountID.length() > 0) {
			privateKeyFileName = String.format("%s-%s", accountID, privateKeyFileName);
		}
		
		try {
			fis = myContext.openFileInput(privateKeyFileName);
			ois = new ObjectInputStream (fis);
			String prvExponent = (String) ois.readObject();
			String prvModulus = (String) ois.readObject();
			
			if (protectRSAKeys) {
				prvExponent = this.decryptAESData(prvExponent);
				prvModulus = this.decryptAESData(prvModulus);
			}
			
			BigInteger exponent = new BigInteger(prvExponent);
			BigInteger modulus = new BigInteger(prvModulus);
			KeyFactory key_factory = KeyFactory.getInstance("RSA");
			RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, exponent);
			privateKey = (RSAPrivateKey)key_factory.generatePrivate(rsaPrivateKeySpec);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close ();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return privateKey;
	}
	
	/**
	 * RSA data encrypted
	 * @param content Content to encrypt
	 * @param RSAKey encryption key : RSAPublicKey or RSAPrivateKey
	 */
	public String RSAencrypt(String content,  Key RSAKey){
        byte[] encodedBytes = null;
        
        try {
			
	        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        c.init(Cipher.ENCRYPT_MODE, RSAKey);
			encodedBytes = c.doFinal(content.getBytes("UTF-8")); 
			
        } catch (Exception e) {
			e.printStackTrace();
		}
        return Base64.encodeToString(encodedBytes, Base64.DEFAULT).replace("\n", "");
	}
		
	/**
	 * RSA data decrypted
	 * @param encprytContent Base64 data to decrypt
	 * @param privateRSAKey decryption key: RSAPrivateKey
	 * @return decrypted content
	 */
	public String RSAdecrypt(String encprytContent, Key privateRSAKey){
		byte[] decodeContent;
		byte[] decryptData;
		String decrypted = null;
			
		try {

			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, privateRSAKey);
			decodeContent = Base64.decode(encprytContent.getBytes(), Base64.DEFAULT);
		    decryptData = c.doFinal(decodeContent);	      
			decrypted = new String(decryptData, "UTF-8");			
			
		} catch (Exception e) {
			Log.e("PUSH_AUTH_API", "RSA decryption error");
			e.printStackTrace();
		}
		
		return decrypted;

	}


	/**
	 * RSA data signing
	 * @param content plain content
	 * @param prvRSAKey RSA Private key
	 * @return Signing String data
	 */
	public String RSASigning(String content, RSAPrivateKey prvRSAKey){
		String signing = null;
		try {
			byte[] data = content.getBytes("UTF8");
			Signature sig = Signature.getInstance("SHA1WithRSA");                        
			sig.initSign(prvRSAKey);              
			sig.update(data);                                                              
			signing = Base64.encodeToString(sig.sign(),Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return signing;
	}
	
	/**
	 * RSA data signing
	 * @param content byte[] data
	 * @param prvRSAKey RSA Private key
	 * @return Byte signing data
	 */
	public byte[] RSASigning(byte[] content, RSAPrivateKey prvRSAKey){
		byte[] signatureBytes = null;
		try {
			Signature sig = Signature.getInstance("SHA1WithRSA");                        
			sig.initSign(prvRSAKey);              
			sig.update(content);                                                              
			signatureBytes = sig.sign();
		} catch (Exception e) {
			e.printStackTrace();
		}	
        return signatureBytes;
	}


	/**
	 *  Validate RSA data signing using RSA public key
	 * @param signature
	 * @param content
	 * @return
	 */

	public boolean RSAValidateSigning(String signature, String content, RSAPublicKey pblRSAKey){
		boolean valid = false;
	    try {
	    	byte[] signatureBytes = Base64.decode(signature,Base64.DEFAULT);         
			byte[] data = content.getBytes("UTF8");
			Signature sig = Signature.getInstance("SHA1WithRSA"); 
			sig.initVerify(pblRSAKey);      
			sig.update(data, 0, data.length);
			valid = sig.verify(signatureBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	    return valid;
	}

	
	/*************************** DSA VERICATION ******************************/

	/**
	 * Create new DSA key pair and save it, optionally encrypted
	 * @param protectKeys encrypt stored keys with device fingerprint
	 * @param keySize DSA key size
	 * @param privateKeyFileName private key file name
	 * @param publicKeyFileName public key file name
	 */
	public void createDSAPairKey(boolean protectKeys, int keySize, String privateKeyFileName, String publicKeyFileName){

			editor.putBoolean(ConfApp.PROTECT_KEYS_SP, protectKeys);  
		    editor.commit();
		    
			try {       
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");    
				kpg.initialize(keySize);    
				KeyPair kp = kpg.genKeyPair();    
				PrivateKey privateDSAKey = kp.getPrivate();    
				PublicKey publicDSAKey = kp.getPublic();    
				KeyFactory keyFactory = KeyFactory.getInstance("DSA");    
				DSAPublicKeySpec dsaPubKeySpec = keyFactory.getKeySpec(publicDSAKey, DSAPublicKeySpec.class);    
				DSAPrivateKeySpec dsaPrivKeySpec = keyFactory.getKeySpec(privateDSAKey, DSAPrivateKeySpec.class); 
				
				String prvX = dsaPrivKeySpec.getX().toString();
				String prvP = dsaPrivKeySpec.getP().toString();
				String prvQ = dsaPrivKeySpec.getQ().toString();
				String prvG = dsaPrivKeySpec.getG().toString();
				
				String pblY = dsaPubKeySpec.getY().toString();
				String pblP = dsaPubKeySpec.getP().toString();
				String pblQ = dsaPubKeySpec.getQ().toString();
				String pblG = dsaPubKeySpec.getG().toString();
				
				if (protectKeys) {
					
					DeviceRecognition device = DeviceRecognition.getInstance(myContext);
			    	String key = device.getDeviceFingerprintKey();
			    	    	
					prvX = this.encryptAESData(prvX, key);
					prvP = this.encryptAESData(prvP, key);
					prvQ = this.encryptAESData(prvQ, key);
					prvG = this.encryptAESData(prvG, key);
					
					pblY = this.encryptAESData(pblY, key);
					pblP = this.encryptAESData(pblP, key);
					pblQ = this.encryptAESData(pblQ, key);
					pblG = this.encryptAESData(pblG, key);			
				}
				
				this.saveDSAKey("",privateKeyFileName, prvX, prvP, prvQ, prvG); 
				this.saveDSAKey("",publicKeyFileName, pblY, pblP, pblQ, pblG); 
				   
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
	
	/**
	 * DSA data signing
	 * @param content plain content
	 * @param prvDSAKey DSA Private key
	 * @return Signing String data
	 */
	public String DSASigning(String content, DSAPrivateKey prvDSAKey){
		String signing = null;
		try {
			byte[] data = content.getBytes("UTF8");
			Signature sig = Signature.getInstance("SHA1WithDSA");                        
			sig.initSign(prvDSAKey);              
			sig.update(data);                                                              
			signing = Base64.encodeToString(sig.sign(),Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return signing;
	}
	
	/**
	 *  Validate DSA data signing using DSA public key
	 * @param signature
	 * @param content
	 * @return
	 */
	
	public boolean DSAValidateSigning(String signature, String content, DSAPublicKey pblDSAKey){
		boolean valid = false;
	    try {
	    	byte[] signatureBytes = Base64.decode(signature,Base64.DEFAULT);         
			byte[] data = content.getBytes("UTF8");
			Signature sig = Signature.getInstance("SHA1WithDSA"); 
			sig.initVerify(pblDSAKey);      
			sig.update(data, 0, data.length);
			valid = sig.verify(signatureBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	    return valid;
	}
	
	/**
	 * Read DSA public key from data storage
	 * @param clientName
	 * @param publicKeyFileName file name public key
	 * @return public key
	 */
	public DSAPublicKey readDSAPublicKeyFromFile(String clientName, String publicKeyFileName){
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		DSAPublicKey publicKey = null;
		
		boolean protectDSAKeys = prefs.getBoolean(ConfApp.PROTECT_KEYS_SP, true); 
			
		try {
			fis = myContext.openFileInput(String.format("%s-%s", clientName, publicKeyFileName));
			ois = new ObjectInputStream (fis);
			
			String pblY =(String) ois.readObject();
			String pblP = (String) ois.readObject();
			String pblQ = (String) ois.readObject();
			String pblG = (String) ois.readObject();
			
			if (protectDSAKeys) {
					DeviceRecognition device = DeviceRecognition.getInstance(myContext);
			    	String key = device.getDeviceFingerprintKey();
			    				
					pblY = this.decryptAESData(pblY, key);
					pblP = this.decryptAESData(pblP, key);
					pblQ = this.decryptAESData(pblQ, key);
					pblG = this.decryptAESData(pblG, key);
			}
			
			BigInteger y = new BigInteger(pblY);
			BigInteger p = new BigInteger(pblP);
			BigInteger q = new BigInteger(pblQ);
			BigInteger g = new BigInteger(pblG);
			
			KeyFactory key_factory = KeyFactory.getInstance("DSA");
			DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(y, p, q, g);
			publicKey = (DSAPublicKey) key_factory.generatePublic(dsaPublicKeySpec);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close ();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return publicKey;
	}	
	
	/**
	 * Read DSA private key from data storage
	 * @param clientName
	 * @param privateKeyFileName file name private key
	 * @return private key
	 */
	public DSAPrivateKey readDSAPrivateKeyFromFile(String clientName, String privateKeyFileName){
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		DSAPrivateKey privateKey = null;

		//read protect keys setting from preferences
		boolean protectDSAKeys = prefs.getBoolean(ConfApp.PROTECT_KEYS_SP, true); 
		
		try {
			fis = myContext.openFileInput(String.format("%s-%s", clientName, privateKeyFileName));
			ois = new ObjectInputStream (fis);
			
			String prvX = (String) ois.readObject();
			String prvP = (String) ois.readObject();
			String prvQ = (String) ois.readObject();
			String prvG = (String) ois.readObject();
			
			if (protectDSAKeys) {
					DeviceRecognition device = DeviceRecognition.getInstance(myContext);
			    	String key = device.getDeviceFingerprintKey();
			    				
					prvX = this.decryptAESData(prvX, key);
					prvP = this.decryptAESData(prvP, key);
					prvQ = this.decryptAESData(prvQ, key);
					prvG = this.decryptAESData(prvG, key);
			}

			BigInteger x = new BigInteger(prvX);
			BigInteger p = new BigInteger(prvP);
			BigInteger q = new BigInteger(prvQ);
			BigInteger g = new BigInteger(prvG);
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			DSAPrivateKeySpec dsaPrivateKeySpec = new DSAPrivateKeySpec(x, p, q, g);
			privateKey = (DSAPrivateKey) keyFactory.generatePrivate(dsaPrivateKeySpec);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close ();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return privateKey;
	}
	
	/**
	 * Delete key
	 * @param clientName
	 * @param fileName
	 * @return result
	 */
	public boolean removeKey(String clientName, String fileName){
		File dir = myContext.getFilesDir();
		if (clientName != null) {
			fileName = String.format("%s-%s", clientName, fileName);
		}
		File file = new File(dir, fileName);
	    return file.delete();
	}
	
	/**
	 * Save DSA key
	 * @param clientName client name used as file name prefix
	 * @param fileName key file name
	 * @param prvXY DSA key x or y
	 * @param prvP DSA parameter p
	 * @param prvQ DSA parameter q
	 * @param prvG DSA parameter g
	 */
	public void saveDSAKey(String clientName, String fileName, String prvXY, String prvP, 
							String prvQ, String prvG){

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
			
		try {
			fos = myContext.openFileOutput(String.format("%s-%s", clientName, fileName), Context.MODE_PRIVATE);
			oos = new ObjectOutputStream (new BufferedOutputStream(fos));

			// write DSA keys to file
			oos.writeObject(prvXY);
			oos.writeObject(prvP);
			oos.writeObject(prvQ);
			oos.writeObject(prvG);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close ();
					if (fos != null) {
						fos.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Create MD5 string from a string
	 * 
	 * @param plainText
	 * @return
	 */
	public String getHashMD5(String plainText) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertToHex(md.digest());
	}
	
	// Convert byte to hex string
	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer(64);
		int halfbyte;
		int two_halfs;

		for (int i = 0; i < data.length; i++) {
			two_halfs = 0;
			halfbyte = (data[i] >>> 4) & 0x0F;
			do {

				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
}
