package net.teldalix.did.application;
// SKELETON (issue 5): signatures only until the accounts work lands

public class Base64Images {
    public static String getFingerprintBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getCheckCircleBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getALertCircleBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getSortIconBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getDeleteIconBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getLeftArrowIconBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getPushMessageBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getPushALertBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getVoiceAuthenticationBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getFaceAuthenticationBase64() { throw new UnsupportedOperationException("SKELETON"); }
    public static String getFaceAuthenticationLivenessBase64() { throw new UnsupportedOperationException("SKELETON"); }
}
