package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Screen share state of a client (message 13): an int then a short, padded by JNA to 8 bytes.
 */
public class BavClientShareAvailable extends Structure {
    public int m_uClientId;
    public short m_sAvailable; /* 1 sharing, 0 not */

    public BavClientShareAvailable(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sAvailable");
    }
}
