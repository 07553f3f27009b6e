/*
 * Plain data holder for one face registration: signature, fingerprint, transaction id,
 * authentication factor, an AESkey string and the captured face files, plus string constants used
 * as key names.
 */
package net.teldalix.did.face_auth.registration;

import java.io.File;
import java.util.List;

public class FaceRegistration {
    public static final String signatureTag = "signature";
    public static final String transactionIdTag = "transactionId";
    public static final String authenticationFactorTag = "authenticationFactor";
    public static final String voiceDataTag = "voiceData";
    public static final String fingerprintTag = "fingerprint";

    public String signature;
    public String fingerprint;
    public String transactionId;
    public String authenticationFactor;








    public String AESkey;

    public List<File> faceData;
}
