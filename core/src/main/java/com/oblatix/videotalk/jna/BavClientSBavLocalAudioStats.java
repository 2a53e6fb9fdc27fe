/*
 * JNA view over native local audio statistics: an int bitrate then a short loss rate, in that
 * order.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientSBavLocalAudioStats extends Structure {

    public int sentBitrate;
    public short packetLossRate;

    public BavClientSBavLocalAudioStats(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("sentBitrate", "packetLossRate");
    }

    /**
     * sentBitrate is written as a bare number but packetLossRate as a quoted string, so readers
     * must parse them differently.
     */
    public String toJson() {
        return "{\n"
                +"\"sentBitrate\": "+sentBitrate+",\n"
                +"\"packetLossRate\": \""+packetLossRate+"\"\n"
                +"}";
    }
}
