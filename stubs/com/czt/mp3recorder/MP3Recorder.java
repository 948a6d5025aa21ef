// Stand-in for the MP3 recorder library (com.czt.mp3recorder, not served): records 16 kHz mono
// PCM from the microphone (android.media.AudioRecord) on its own thread and encodes it to MP3
// with jump3r. When the microphone cannot start or a read fails, the error handler gets
// message what=22.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records and encodes on one background thread, so stop() waits until the MP3 is finished, whereas
 * the library's stop() only clears its recording flag and returns.
 */
public class MP3Recorder {
    public static final int ERROR_TYPE = 22;
    /**
     * 16 kHz here; the library records at 44.1 kHz by default.
     */
    private static final int SAMPLE_RATE = 16000;

    private final File file;
    private Handler errorHandler;
    private volatile boolean recording;
    private volatile boolean pause;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setErrorHandler(Handler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        final OutputStream out = new FileOutputStream(file);
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffer);
        recording = true;
        thread = new Thread(() -> {
            LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                    32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            try {
                audioRecord.startRecording();
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IOException("the microphone did not start");
                }
                while (recording) {
                    int read = audioRecord.read(pcm, 0, pcm.length);
                    if (read < 0) {
                        throw new IOException("the microphone read failed: " + read);
                    }
                    if (!pause && read > 0) {
                        out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                    }
                }
                out.write(mp3, 0, encoder.encodeFinish(mp3));
            } catch (Exception e) {
                recording = false;
                if (errorHandler != null) {
                    errorHandler.sendEmptyMessage(ERROR_TYPE);
                }
            } finally {
                encoder.close();
                audioRecord.release();
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        });
        thread.start();
    }

    /** Stops recording and returns once the MP3 file is finished. */
    public void stop() {
        recording = false;
        pause = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
