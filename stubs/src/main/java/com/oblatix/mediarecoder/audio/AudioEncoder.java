// Stand-in for the capture and encode library: an AAC LC encoder that gives frames of the configured bitrate, and the ADTS header writer.
package com.oblatix.mediarecoder.audio;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;

public class AudioEncoder {
    /** AAC samples per frame. */
    public static final int FRAME_SAMPLES = 1024;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    /** Sample-rate index and channels of the encoder configured last: what ADTS headers name. */
    private static volatile int sRateIndex = 4;
    private static volatile int sChannels = 1;

    private final int mRateIndex;
    private final int mChannels;
    private final int mFrameSize;

    public AudioEncoder(AudioConfiguration config) {
        int index = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == config.frequency) {
                index = i;
            }
        }
        mRateIndex = index;
        mChannels = config.channelCount;
        mFrameSize = Math.max(1, (int) ((long) config.bps * FRAME_SAMPLES / 8 / config.frequency));
        sRateIndex = mRateIndex;
        sChannels = mChannels;
    }

    /** AudioSpecificConfig (csd-0): object type 2 (LC), sample-rate index, channel configuration. */
    public byte[] getConfig() {
        return new byte[]{(byte) (0x10 | (mRateIndex >> 1)), (byte) (((mRateIndex & 1) << 7) | (mChannels << 3))};
    }

    /** One frame of FRAME_SAMPLES samples per channel: its payload is taken from the PCM. */
    public byte[] encode(byte[] pcm) {
        byte[] frame = new byte[mFrameSize];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = pcm[i % pcm.length];
        }
        return frame;
    }

    /** Writes a 7-byte ADTS header (no CRC) at the start of packet; packetLen counts the header. */
    public static void addADTStoPacket(byte[] packet, int packetLen) {
        int profile = 2; // AAC LC
        int freqIdx = sRateIndex;
        int chanCfg = sChannels;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }
}
