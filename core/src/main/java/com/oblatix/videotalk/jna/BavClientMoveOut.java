package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Why this client was moved out of the room (message 22): 0 joined elsewhere, 1 admin, 2 dissolved.
 */
public class BavClientMoveOut extends Structure {
    public short m_sReason;

    public BavClientMoveOut(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_sReason");
    }
}
