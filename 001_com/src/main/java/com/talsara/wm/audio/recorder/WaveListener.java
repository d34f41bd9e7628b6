package com.talsara.wm.audio.recorder;

/**
 * Receives what WaveRecorder records; writePCM gets count samples of the buffer from offset.
 */
public interface WaveListener {
    void onException(Throwable t);

    void onRecordingStart();

    void onRecordingStop();

    void writePCM(short[] buffer, int offset, int count);
}
