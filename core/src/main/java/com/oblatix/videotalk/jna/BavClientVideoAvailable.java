package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Video state of a client (message 12): an int then a short, padded by JNA to 8 bytes.
 */
public class BavClientVideoAvailable extends Structure {
    public int m_uClientId;
    public short m_sAvailable; /* the client's stream state, 0 none */

    public BavClientVideoAvailable(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sAvailable");
    }
}
