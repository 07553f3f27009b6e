package net.teldalix.did.otp_auth;

/**
 * Plain holder parsed from and written to JSON by TokenController. The tag constants equal the
 * JSON keys used there, and timeStepSize is in seconds.
 */
public class Token {

    public String authenticationType;

    public String clientName;

    public String seed;

    public String serial;

    public int size;

    public int timeStepSize;

    /**
     * Tag used to get authentication type.
     */
    public static final String authenticationTypeTag = "authenticationType";
    /**
     * Tag used to get the client.
     */
    public static final String clientNameTag = "clientName";
    /**
     * Tag used to get the seeds.
     */
    public static final String seedTag = "seed";
    /**
     * Tag used to get the serial number.
     */
    public static final String serialTag = "serial";
    /**
     * Tag used to get the size.
     */
    public static final String sizeTag = "size";
    /**
     * Tag used to get the time step size.
     */
    public static final String timeStepSizeTag = "timeStepSize";


}
