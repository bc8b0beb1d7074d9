/*
 * Stand-in for the PauseResumeAudioRecorder library, which no registry here serves. Written from
 * RecoderActivity's calls alone: it records 16-bit mono PCM from the microphone into a WAV file,
 * with pause and resume.
 */
package com.github.quadeno.pauseresumeaudiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PauseResumeAudioRecorder {
    private static final int IDLE = 1;
    private static final int RECORDING = 2;
    private static final int PAUSED = 3;
    private static final int SAMPLE_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    /** Fair, so that a pause or stop gets in between two chunks of the recording thread. */
    private final ReentrantLock lock = new ReentrantLock(true);
    private final Condition resumed = lock.newCondition();
    private String audioFile;
    private volatile int state = IDLE;
    private AudioRecord audioRecord;
    private Thread thread;

    /** The take goes to this path plus ".wav". */
    public void setAudioFile(String path) {
        audioFile = path + ".wav";
    }

    public int getCurrentState() {
        return state;
    }

    /** Starts a new file; nothing happens while a take is already running or paused. */
    public void startRecording() {
        lock.lock();
        try {
            if (state != IDLE) {
                return;
            }
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            state = RECORDING;
            final byte[] buffer = new byte[bufferSize];
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    write(buffer);
                }
            });
            thread.start();
        } finally {
            lock.unlock();
        }
    }

    /** The microphone stops too, so nothing it hears while paused is written on resume. */
    public void pauseRecording() {
        lock.lock();
        try {
            if (state == RECORDING) {
                audioRecord.stop();
                state = PAUSED;
            }
        } finally {
            lock.unlock();
        }
    }

    public void resumeRecording() {
        lock.lock();
        try {
            if (state == PAUSED) {
                audioRecord.startRecording();
                state = RECORDING;
                resumed.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Returns once the file is finished and the microphone released. */
    public void stopRecording() {
        lock.lock();
        try {
            if (state == IDLE) {
                return;
            }
            state = IDLE;
            resumed.signal();
        } finally {
            lock.unlock();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs on the recording thread. Each chunk is read and written under the lock, so a pause or
     * stop takes effect between two chunks.
     */
    private void write(byte[] buffer) {
        try (RandomAccessFile out = new RandomAccessFile(audioFile, "rw")) {
            out.setLength(0);
            out.write(header(0));
            while (true) {
                lock.lock();
                try {
                    while (state == PAUSED) {
                        resumed.await();
                    }
                    if (state == IDLE) {
                        break;
                    }
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    lock.unlock();
                }
            }
            out.seek(0);
            out.write(header((int) out.length() - HEADER_SIZE));
        } catch (IOException | InterruptedException e) {
            Log.e("PauseResumeAudioRecorder", "recording to " + audioFile + " failed", e);
        } finally {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
        }
    }

    private static byte[] header(int dataSize) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
