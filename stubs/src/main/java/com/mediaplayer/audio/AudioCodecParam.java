// Stand-in for the capture and encode library, its audio engine: the capture parameters.
package com.mediaplayer.audio;

public class AudioCodecParam {
    public int nCodecType;
    public int nSampleRate;
    /** Bytes per sample. */
    public int nBitWidth;
    public int nChannel;
    public int nBitRate;
    public int nVolume;
}
