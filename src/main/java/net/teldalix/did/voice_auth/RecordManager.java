package net.teldalix.did.voice_auth;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records one utterance at a time from the microphone (16 kHz, mono, 16-bit PCM) and keeps it as a
 * WAV file per index: 0 to 2 for the registration utterances, -1 for the authentication one. Any
 * other index drops the recording, as the registration screen's attempt count (3) does when a
 * recording is interrupted; the transaction screen's count (1) keeps it as utterance 1, which the
 * next registration records again before it sends.
 */
public class RecordManager {

    private static final int SAMPLE_RATE = 16000;
    private static RecordManager INSTANCE = null;
    private Context myContext;
    private AudioRecord audioRecord;
    private Thread recordingThread;
    private volatile boolean isRecording = false;
    private ByteArrayOutputStream samples;

    private RecordManager(Context context) {
        myContext = context.getApplicationContext();
    }

    public static RecordManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (RecordManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecordManager(context);
                }
            }
        }
        return INSTANCE;
    }

    public void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        samples = new ByteArrayOutputStream();
        final byte[] buffer = new byte[bufferSize];
        audioRecord.startRecording();
        isRecording = true;
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        samples.write(buffer, 0, read);
                    }
                }
            }
        });
        recordingThread.start();
    }

    /**
     * A screen stops the recording from each of its exits (Back, pause, stop, destroy): only the
     * first call ends it, the others find nothing recording and return.
     */
    public void stopRecording(int index) {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            recordingThread.join();
        } catch (InterruptedException e) {
            Log.e("VOICE_AUTH_API", "Recording thread interrupted: " + e.getMessage());
        }
        audioRecord.stop();
        audioRecord.release();
        if (index >= -1 && index <= 2) {
            try {
                writeWaveFile(getRecordFile(index), samples.toByteArray());
            } catch (IOException e) {
                Log.e("VOICE_AUTH_API", "Error writing utterance " + index + ": " + e.getMessage());
            }
        }
    }

    /**
     * The file that holds the utterance recorded under the given index.
     */
    public File getRecordFile(int index) {
        return new File(myContext.getFilesDir(), "utterance" + index + ".wav");
    }

    private void writeWaveFile(File file, byte[] data) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(data.length);
        FileOutputStream out = new FileOutputStream(file);
        out.write(header.array());
        out.write(data);
        out.close();
    }
}
