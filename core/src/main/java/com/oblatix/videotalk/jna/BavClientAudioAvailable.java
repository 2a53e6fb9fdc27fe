package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Audio state of a client (message 11): an int then a short, padded by JNA to 8 bytes.
 */
public class BavClientAudioAvailable extends Structure {
    public int m_uClientId;
    public short m_sAvailable; /* 1 on, 0 off */

    public BavClientAudioAvailable(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sAvailable");
    }
}
