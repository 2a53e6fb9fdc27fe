// Stand-in for the capture and encode library: an audio source that captures and hands its output to a listener.
package com.oblatix.mediarecoder.controller.audio;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;

public interface IAudioController {
    void start();

    void stop();

    void pause();

    void resume();

    void mute(boolean mute);

    int getSessionId();

    void setAudioConfiguration(AudioConfiguration audioConfiguration);

    void setAudioEncodeListener(OnAudioEncodeListener listener);
}
