/*
 * JNA view over one native volume record at a pointer: a client id int followed by a single-byte
 * volume.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientVolume extends Structure {
    public int m_uClientId;
    /**
     * A signed Java byte, so native volume values 128 to 255 read and print as -128 to -1.
     */
    public byte m_sVolume;

    public BavClientVolume(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sVolume");
    }

    @Override
    public String toString() {
        return "m_uClientId:["+m_uClientId+"]"+
                " m_sVolume:["+m_sVolume+"]";
    }
}
