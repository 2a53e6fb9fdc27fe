/*
 * Gives JNA the layout of the native answer to a microphone request, a single short read from the
 * pointer the callback passes.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Answer to the microphone request (message 18): 1 granted.
 */
public class BavClientOpenMic extends Structure {
    public short m_sResult;

    public BavClientOpenMic(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_sResult");
    }
}
