/*
 * Gives JNA the layout of the native answer to a screen share request, a single short read from
 * the pointer the callback passes.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Answer to the screen share request (message 17): 1 granted.
 */
public class BavClientScreenShare extends Structure {
    public short m_sResult;

    public BavClientScreenShare(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_sResult");
    }
}
