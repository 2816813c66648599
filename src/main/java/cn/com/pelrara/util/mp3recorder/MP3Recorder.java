/*
 * Captures microphone audio on a background thread and writes it to filePath as a WAV file. start
 * opens the recorder and the file, reserves the 44-byte header and starts the thread. The thread
 * copies AudioRecord reads into the file until recording goes false, then fills in the header with
 * the final data size and releases both. stop clears the flag and joins the thread, so the file is
 * closed by the time it returns. The volatile recording flag is the one signal between caller and
 * thread.
 */
package cn.com.pelrara.util.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone (mono, 16 bit, at the given sample rate) into a file until stop().
 * No MP3 encoder is available, so the file holds the PCM samples in a WAV (RIFF) container,
 * whatever its name says.
 */
public class MP3Recorder {
    private static final String TAG = "MP3Recorder";
    private static final int HEADER_SIZE = 44;

    private final String filePath;
    private final int sampleRate;
    private volatile boolean recording;
    private Thread thread;

    public MP3Recorder(String filePath, int sampleRate) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
    }

    /**
     * Opens the microphone and records on a thread of its own; returns at once.
     */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        // For 16-bit mono, each sample takes two bytes.
        int bufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufSize <= 0) {
            bufSize = sampleRate; // half a second
        }
        // The recorder's internal buffer is twice the size of the read buffer.
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
        // An uninitialized recorder is released before the exception, so the microphone isn't left
        // open.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("microphone unavailable");
        }
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(filePath, "rw");
            // Truncates any older file; the zero bytes then keep room for the header written at
            // the end, so samples start at offset 44.
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            audioRecord.release();
            throw e;
        }
        final byte[] buffer = new byte[bufSize];
        // Set before the thread starts so its loop runs; stop clears it.
        recording = true;
        audioRecord.startRecording();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        // A negative count is an AudioRecord error code and ends the recording.
                        if (n < 0) {
                            break;
                        }
                        if (n == 0) {
                            // No data is ready yet; the short sleep avoids a busy loop.
                            Thread.sleep(10);
                            continue;
                        }
                        out.write(buffer, 0, n);
                    }
                    // The data size is everything after the header; for example, 10 s at 16000 Hz
                    // is 320000 bytes.
                    writeHeader(out, (int) out.length() - HEADER_SIZE);
                } catch (IOException e) {
                    Log.e(TAG, "writing " + filePath, e);
                } catch (InterruptedException e) {
                    // stop() ends the loop
                } finally {
                    // Also cleared when the loop ends on its own, so start can run again.
                    recording = false;
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "closing " + filePath, e);
                    }
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    /**
     * Stops recording and returns when the file is complete and closed.
     */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                // Waits for the thread's finally block to write the header and close the file.
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    private void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
        byte[] h = new byte[HEADER_SIZE];
        putText(h, 0, "RIFF");
        // The RIFF size counts the bytes after this field: 36 header bytes plus the data, which is
        // the file length minus 8.
        putInt(h, 4, 36 + dataSize);
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        // The fmt chunk is 16 bytes long for plain PCM.
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, sampleRate);
        // Byte rate at 2 bytes per sample; for example, 16000 Hz gives 32000.
        putInt(h, 28, sampleRate * 2);
        h[32] = 2; // bytes per frame
        h[34] = 16; // bits per sample
        putText(h, 36, "data");
        putInt(h, 40, dataSize);
        // Overwrites the zeroed placeholder at the start of the file.
        out.seek(0);
        out.write(h);
    }

    private static void putText(byte[] b, int off, String s) {
        // Copies the first four characters as single bytes, the size a chunk id takes.
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            // Writes little-endian, lowest byte first; for example, 44100 (0xAC44) becomes 44 AC
            // 00 00.
            b[off + i] = (byte) (v >> (8 * i));
        }
    }
}
