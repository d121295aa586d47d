/*
 * Call setOutputFile, prepare, start, stop and release in that order. prepare picks a working
 * AudioRecord and writes a placeholder header, start runs a background thread that appends
 * samples, and stop joins that thread and patches the header with the real sizes. The reading
 * thread and stop share the recording flag. Only the thread writes sample data, and stop touches
 * the file only after the join.
 */
package com.dalravik.changer.helpers.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dalravik.changer.activity.MainActivity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as mono 16-bit PCM into a WAV file. The sample rate is the first one the
 * device accepts, 44100 first, and is stored in MainActivity.mSampleRate; each buffer read adds its
 * peak to MainActivity.mPointsAmplitude.
 */
public class AudioRecorder {
    /**
     * Tried in this order; prepare keeps the first rate that gives a positive buffer size and an
     * initialized recorder.
     */
    private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};
    private static final int HEADER_SIZE = 44;

    private String outputFile;
    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private Thread readThread;
    private int bufferSize;
    private int sampleRate;
    /**
     * Volatile so the reading thread sees stop clear it.
     */
    private volatile boolean recording;

    /**
     * Every recorder writes uncompressed WAV; no caller asks for a compressed one.
     */
    public static AudioRecorder getInstance(boolean compressed) {
        return new AudioRecorder();
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void prepare() {
        for (int rate : SAMPLE_RATES) {
            int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // A non-positive result is an error code, meaning this rate is not supported with this
            // format.
            if (size <= 0) {
                continue;
            }
            AudioRecord candidate = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (candidate.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord = candidate;
                bufferSize = size;
                sampleRate = rate;
                MainActivity.mSampleRate = rate;
                break;
            }
            // A recorder that failed to initialize is released before the next rate is tried.
            candidate.release();
        }
        try {
            file = new RandomAccessFile(outputFile, "rw");
            // Empties any older file at this path before the header is written.
            file.setLength(0);
            // A header with zero data size for now; stop rewrites it once the size is known.
            writeHeader(0);
        } catch (IOException e) {
            throw new IllegalStateException("Can not open " + outputFile, e);
        }
    }

    public void start() {
        // If no rate worked, prepare leaves audioRecord null, and start then records nothing.
        if (audioRecord == null) {
            return;
        }
        recording = true;
        audioRecord.startRecording();
        readThread = new Thread(() -> {
            // bufferSize is in bytes and each sample takes two, so 3528 bytes gives 1764 samples.
            short[] buffer = new short[bufferSize / 2];
            byte[] bytes = new byte[buffer.length * 2];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    peak = Math.max(peak, Math.abs(buffer[i]));
                    // WAV data is little-endian: the low byte goes first, then the high byte from
                    // the shift, so 0x1234 is written as 0x34, 0x12.
                    bytes[2 * i] = (byte) buffer[i];
                    bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                }
                try {
                    file.write(bytes, 0, read * 2);
                } catch (IOException e) {
                    // A write error ends the loop the same way stop does.
                    recording = false;
                }
                // One peak per buffer read, added from this reading thread.
                MainActivity.mPointsAmplitude.add(peak);
            }
        });
        readThread.start();
    }

    /**
     * Ends the reading and writes the header's sizes; a second call does nothing.
     */
    public void stop() {
        if (file == null) {
            return;
        }
        recording = false;
        try {
            if (readThread != null) {
                // Waits until the last buffer is written, so the length read below includes it.
                readThread.join();
            }
            if (audioRecord != null) {
                audioRecord.stop();
            }
            // The data size is the file length minus the 44-byte header: an 88244-byte file gives
            // 88200.
            writeHeader((int) file.length() - HEADER_SIZE);
            file.close();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Can not finish " + outputFile, e);
        } finally {
            // Clearing file in finally makes a second stop return at once, even after a failure.
            file = null;
        }
    }

    public void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void writeHeader(int dataSize) throws IOException {
        file.seek(0);
        file.writeBytes("RIFF");
        // The RIFF size counts everything after this field: the 36 remaining header bytes plus the
        // data.
        file.writeInt(Integer.reverseBytes(36 + dataSize));
        file.writeBytes("WAVEfmt ");
        // fmt chunk size 16, then format 1 for PCM, then 1 channel.
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeInt(Integer.reverseBytes(sampleRate));
        // Byte rate is the sample rate times 2 bytes per mono 16-bit sample, followed by block
        // align 2 and 16 bits per sample.
        file.writeInt(Integer.reverseBytes(sampleRate * 2));
        file.writeShort(Short.reverseBytes((short) 2));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataSize));
        // Moves back to the end so later sample writes append after the data.
        file.seek(file.length());
    }
}
