// Stand-in for the capture and encode library: what an audio controller hands its output to.
package com.oblatix.mediarecoder.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface OnAudioEncodeListener {
    void onAudioEncode(ByteBuffer bb, MediaCodec.BufferInfo bi);

    void onAudioFormatChanged(MediaFormat format);

    /** Raw 16-bit PCM, for controllers that do not encode. */
    void onAudioPCM(byte[] bb, int len);

    /** The PCM a level is computed from. */
    void onAudioLevel(byte[] bb, int len);
}
