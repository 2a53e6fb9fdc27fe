// Stand-in for the capture and encode library: the microphone recorder, driving an audio controller.
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.audio.IAudioController;

public class EZAudioRecorder {
    private final IAudioController mController;
    private volatile boolean mStarted;

    public EZAudioRecorder(IAudioController audioController) {
        mController = audioController;
    }

    public void setAudioConfig(AudioConfiguration config) {
        mController.setAudioConfiguration(config);
    }

    public void setOnCodecListener(OnAudioEncodeListener listener) {
        mController.setAudioEncodeListener(listener);
    }

    /** 0 once capture runs (also when it already ran). */
    public synchronized int start() {
        if (!mStarted) {
            mController.start();
            mStarted = true;
        }
        return 0;
    }

    public synchronized void stop() {
        if (mStarted) {
            mController.stop();
            mStarted = false;
        }
    }

    public void mute(boolean mute) {
        mController.mute(mute);
    }

    public int getSessionId() {
        return mController.getSessionId();
    }

    public boolean isStarted() {
        return mStarted;
    }
}
