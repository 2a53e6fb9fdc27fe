package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Network quality of a client (message 19): an int then a short, padded by JNA to 8 bytes.
 */
public class BavClientNetQuality extends Structure {
    public int m_uClientId;
    public short m_sType;

    public BavClientNetQuality(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sType");
    }
}
