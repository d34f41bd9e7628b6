/*
 * Captures mono 16-bit microphone audio at 44100 Hz on its own thread and streams each block of
 * samples to a WaveListener. The constructor replaces one recorder shared by every instance. Then
 * run starts it, reads in a loop and reports start, data, errors and stop to the listener.
 * stopRecording, called from another thread, releases the recorder so the loop ends. Creating,
 * starting, reading and releasing the shared recorder are all locked on the class object.
 */
package com.talsara.wm.audio.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import app.device.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WaveRecorder extends Thread {
    private final String TAG = WaveRecorder.class.getSimpleName();

    /**
     * Shared by all instances, so constructing a new WaveRecorder releases whichever recorder an
     * earlier one left open.
     */
    private static AudioRecord audioRecord = null;
    private boolean debug = false;

    private File pcmFile = null;
    private FileOutputStream fos = null;

    private boolean recording = false;
    private boolean pause = false;

    private WaveListener callBack = null;

    public WaveRecorder(WaveListener callBack) {
        if (callBack == null) {
            throw new NullPointerException("Wave RecodingListener is null");
        }

        this.callBack = callBack;


        synchronized (WaveRecorder.class) {
            if (audioRecord != null) {
                audioRecord.release();
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        }
    }

    /**
     * @detail 레코딩이 사용가능한 시스템인지 확인
     * @return 사용가능: true, 사용불가능: false
     */
    public boolean isRecorderAvailable() {
        // Reads the shared recorder, so it reflects the latest construction or release by any
        // instance.
        if(AudioRecord.STATE_INITIALIZED == audioRecord.getState()) return true;
        else return false;
    }

    /**
     * Only logs; the recorder is released by stopRecording or at the end of run.
     */
    public void destroy() {
        Log.e(TAG, "SQR WaveRecord destroy");
    }

    @Override
    public void run() {
        Log.i(TAG, "start Wave Record Thread!");

        recording = true;

        callBack.onRecordingStart();

        Log.d(TAG, "WaveRecorder run");

        // BUFFER_SIZE is a byte count from getMinBufferSize, used here as a count of shorts.
        short[] buffer = new short[BUFFER_SIZE];

        if (debug) {
            pcmFile = new File("/sdcard/examplevendor/record_" + System.currentTimeMillis() + ".pcm");
            try {
                fos = new FileOutputStream(pcmFile);
            } catch (FileNotFoundException e) {
                AppLogger.logException(TAG, e);
            }
        }

        byte[] bdata = new byte[buffer.length * 2];

        try {
            Log.d(TAG, "AUDIO RECORD STATE :: " + (null == audioRecord ? "null" : audioRecord.getState()));
            // Both early exits call onRecordingStop themselves because return skips the call at
            // the end of run; the finally block still runs.
            if(null == audioRecord) {
                callBack.onRecordingStop();
                return;
            } else if (AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
                callBack.onException(new Exception("invalid Recording state [" + audioRecord.getState() + "]"));
                callBack.onRecordingStop();
                return;
            }

            synchronized (WaveRecorder.class) {
                if (audioRecord != null) {
                    audioRecord.startRecording();
                }
            }

            // Ends when stopRecording clears recording, or when it has nulled the recorder so the
            // locked read yields -1.
            while (recording) {
                if (pause) {
                    // While paused, the thread checks once a second without reading, leaving the
                    // recorder started.
                    sleep(1000);
                } else {
                    if (audioRecord != null) {
                        int readSize;
                        synchronized (WaveRecorder.class) {
                            readSize = audioRecord != null ? audioRecord.read(buffer, 0, buffer.length) : -1;
                        }
                        if (readSize < 0) {
                            break;
                        }
                        callBack.writePCM(buffer, 0, readSize);

                        // 16-bit little-endian PCM
                        for (int i = 0; i < readSize; i++) {
                            // Low byte first, then high byte: 0x1234 gives 0x34, 0x12, and -2
                            // gives 0xFE, 0xFF, so 3 samples fill 6 bytes.
                            bdata[i * 2] = (byte) (buffer[i] & 0xFF);
                            bdata[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xFF);
                        }
                        if (debug) {
                            fos.write(bdata, 0, readSize * 2);
                        }
                    } else {
                        break;
                    }
                }
            }

            // Releases the recorder when the loop ended on a negative read; after stopRecording it
            // is already null and this is skipped.
            synchronized (WaveRecorder.class) {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error Wave Record Thread! --> " + ex.getMessage(), ex);

            callBack.onException(ex);
        } finally {
            if (debug)
                close(fos);
        }

        // Reached after a normal finish or a caught exception, so each run reports onRecordingStop
        // once.
        callBack.onRecordingStop();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * @detail 레코딩 정지
     */
    public void stopRecording() {
        // recording is cleared only when a recorder exists, so a second call does nothing.
        synchronized (WaveRecorder.class) {
            if(null != audioRecord) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                recording = false;
            }
        }
    }

    /**
     * Ignores a null stream and logs a close failure instead of rethrowing.
     */
    public void close(OutputStream os) {
        if (os != null)
            try {
                os.close();
            } catch (IOException e) {
                AppLogger.logException(TAG, e);
            }
    }

    /**
     * Computed once at class load for the same rate, channel and encoding the constructor uses.
     */
    public final static int BUFFER_SIZE = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
}
