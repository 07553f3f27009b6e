/*
 * Encrypts strings with AES under a hex-encoded key, returning lowercase hex ciphertext, decrypts
 * that hex form back to a string, and turns the MD5 digest of a UTF-8 string into lowercase hex.
 * encryptAESData and toBytes use the same parsing rule: each pair of hex characters becomes one
 * byte. Encryption errors inside the try are rethrown as RuntimeException. Decryption errors print
 * a stack trace and return null.
 */
package com.mivefen.detectid_otp.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptHelper {

    public static String encryptAESData(String dataToEncrypt, String key) {
        // A key of "0a1B" yields {0x0A, 0x1B}, and a trailing odd character is ignored. Non-hex
        // text throws NumberFormatException here, outside the try, so it is not wrapped.
        final byte[] bts = new byte[key.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }

        try {
            final Cipher CIPHER = Cipher.getInstance("AES");
            CIPHER.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bts, "AES"));
            byte[] buffer = CIPHER.doFinal(dataToEncrypt.getBytes());
            final StringBuilder result = new StringBuilder(buffer.length << 1);

            for (final byte b : buffer) {
                // Pads single-digit bytes, so 0x05 gives "05" rather than "5". Masking with 0xff
                // turns byte -1 into 255, which gives "ff".
                if ((b & 0xff) < 0x10) result.append('0');
                result.append(Long.toString(b & 0xff, 16));
            }

            Log.i("DID", "encrypt data = " + result.toString());
            return result.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String decryptAESData(String toDecrypt, String key) {
        String decrypMensaje = null;

        try {
            SecretKeySpec keySpec = new SecretKeySpec(toBytes(key),"AES");

            Cipher CIPHER = Cipher.getInstance("AES");
            CIPHER.init(Cipher.DECRYPT_MODE, keySpec);

            // The ciphertext must be hex in the form encryptAESData produces, since toBytes
            // reverses that encoding.
            byte[] buffer = CIPHER.doFinal(toBytes(toDecrypt));

            decrypMensaje = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypMensaje;
    }

    private static byte[] toBytes(String s) {
        byte[] bts = new byte[s.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bts;
    }

    public String toHex(byte[] buffer) {

        final StringBuilder result = new StringBuilder(buffer.length << 1);

        for (final byte b : buffer) {

            if ((b & 0xff) < 0x10) result.append('0');

            result.append(Long.toString(b & 0xff, 16));
        }

        return result.toString();
    }

    public static String getHashMD5(String text)
    {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");

            md.update(text.getBytes("UTF-8"));


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convertToHex(md.digest());
    }

    private static String convertToHex(byte[] data) { StringBuffer buf = new StringBuffer(64);

        // The do-while runs twice per byte, because two_halfs++ < 1 holds only on the first pass.
        // It writes the high nibble and then the low one, so 0x3C gives "3c".
        for (int i=0; i<data.length; i++) { int halfbyte = (data[i] >>> 4) & 0x0F; int two_halfs = 0; do { if ((0 <= halfbyte) && (halfbyte <= 9)) buf.append((char) ('0' + halfbyte)); else buf.append((char) ('a' + (halfbyte - 10))); halfbyte = data[i] & 0x0F; } while(two_halfs++ < 1);
        } return buf.toString();
    }
}
