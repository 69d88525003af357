package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the MP3 voice recorder. The microphone is a device this build has no access to, so
 * a recording is silence: start() opens the file and stop() writes MPEG-1 Layer III frames
 * (128 kbps, 44.1 kHz, mono, zeroed side info and data) covering the time between the two calls.
 */
public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 128000;
    private static final int SAMPLES_PER_FRAME = 1152;

    private final File file;
    private OutputStream out;
    private long startTime;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (out != null) {
            return;
        }
        out = new BufferedOutputStream(new FileOutputStream(file));
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (out == null) {
            return;
        }
        long millis = SystemClock.elapsedRealtime() - startTime;
        long frames = Math.max(1, Math.round(millis * (double) SAMPLE_RATE / SAMPLES_PER_FRAME / 1000.0));
        try {
            try {
                writeFrames(out, frames);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }

    /**
     * A frame holds 144 * bitrate / samplerate bytes (417.96 here); the padding bit adds the byte
     * that keeps the stream at its nominal rate.
     */
    private static void writeFrames(OutputStream os, long frames) throws IOException {
        long written = 0;
        for (long i = 0; i < frames; i++) {
            long end = (i + 1) * 144L * BIT_RATE / SAMPLE_RATE;
            int size = (int) (end - written);
            boolean padded = size > 144 * BIT_RATE / SAMPLE_RATE;
            byte[] frame = new byte[size];
            frame[0] = (byte) 0xFF;
            // sync, MPEG-1, Layer III, no CRC
            frame[1] = (byte) 0xFB;
            // bitrate index 9 (128 kbps), sample rate index 0 (44.1 kHz), padding bit
            frame[2] = (byte) (0x90 | (padded ? 0x02 : 0x00));
            // mono channel mode; the 17 bytes of side info and the data stay zero
            frame[3] = (byte) 0xC0;
            os.write(frame);
            written = end;
        }
    }
}
