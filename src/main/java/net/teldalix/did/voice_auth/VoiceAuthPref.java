package net.teldalix.did.voice_auth;

/**
 * Voice settings shared by the voice screens, as FaceAuthPref holds the face ones.
 */
public class VoiceAuthPref {

    /**
     * Default recording time in seconds, used when "MAX_RECORDING_TIME" is not set. Mutable, so
     * one assignment changes the default for the whole process.
     */
    public static int maxtimerecording = 10;
}
