/*
 * Mirrors a native local-video statistics record so its four values can be read from native memory
 * and printed as JSON-like text for logs.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Two ints then two shorts: 4+4+2+2 = 12 bytes, with no padding under default alignment.
 */
public class BavClientSBavLocalVideoStats extends Structure {

    public int sentBitrate;
    public int sentFrameRate;
    public short packetLossRate;
    public short streamType;

    /**
     * Wraps the existing native memory at p instead of allocating a new block, so the field values
     * come from whatever the native side wrote there.
     */
    public BavClientSBavLocalVideoStats(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("sentBitrate", "sentFrameRate", "packetLossRate", "streamType");
    }

    public String toJson() {
        return "{\n"
                +"\"sentBitrate\": "+sentBitrate+",\n"
                +"\"sentFrameRate\": "+sentFrameRate+",\n"
                +"\"packetLossRate\": \""+packetLossRate+"\",\n"
                +"\"streamType\": \""+streamType+"\"\n"
                +"}";
    }
}
