package net.teldalix.did.voice_auth;
// SKELETON (issue 9): signatures only until the voice work lands

import android.content.Context;

public class RecordManager {
    public static RecordManager getInstance(Context context) { throw new UnsupportedOperationException("SKELETON"); }
    public void startRecording() { throw new UnsupportedOperationException("SKELETON"); }
    public void stopRecording(int index) { throw new UnsupportedOperationException("SKELETON"); }
}
