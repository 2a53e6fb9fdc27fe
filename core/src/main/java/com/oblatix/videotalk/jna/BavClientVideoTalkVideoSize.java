package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Picture size of a remote stream's first frame (message 1003): two ints, 8 bytes.
 */
public class BavClientVideoTalkVideoSize extends Structure {
    public int width;
    public int height;

    public BavClientVideoTalkVideoSize(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("width", "height");
    }
}
