// Stand-in for the capture and encode library: the microphone and AAC encoder settings.
package com.oblatix.mediarecoder.configuration;

public final class AudioConfiguration {
    public final int frequency;
    public final int channelCount;
    /** AAC bitrate, bit/s. */
    public final int bps;
    public final boolean aec;
    /** 1: capture through the audio engine; otherwise the normal controller. */
    public final int audioType;

    private AudioConfiguration(Builder builder) {
        frequency = builder.frequency;
        channelCount = builder.channelCount;
        bps = builder.bps;
        aec = builder.aec;
        audioType = builder.audioType;
    }

    public static AudioConfiguration createDefault() {
        return new Builder().build();
    }

    public static class Builder {
        private int frequency = 44100;
        private int channelCount = 1;
        private int bps = 32000;
        private boolean aec = true;
        private int audioType = 0;

        public Builder setAudioType(int audioType) {
            this.audioType = audioType;
            return this;
        }

        public AudioConfiguration build() {
            return new AudioConfiguration(this);
        }
    }
}
