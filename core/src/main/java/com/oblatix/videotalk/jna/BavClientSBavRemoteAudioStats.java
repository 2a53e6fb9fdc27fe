/*
 * JNA view over native statistics for one remote client's audio, read from a given pointer. The
 * field order (one client id and one bitrate int, then three shorts) fixes the layout, and toJson
 * turns a snapshot into text.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientSBavRemoteAudioStats extends Structure {

    public int clientId; /* 远端用户Id */
    public int receivedBitrate; /* 收取带宽 */
    public short packetLossRate; /* 丢包率 */
    public short totalFrozenTime; /* 卡顿总时间 */
    public short frozenRate; /* 卡顿率 */

    public BavClientSBavRemoteAudioStats(Pointer p) {
        super(p);
    }

    /**
     * The ints come before the shorts, so reordering this list would move every short's offset and
     * mix up the values read.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("clientId",
                "receivedBitrate", "packetLossRate",
                "totalFrozenTime", "frozenRate");
    }

    /**
     * The two ints are emitted as bare numbers and the three shorts as quoted strings.
     */
    public String toJson() {
        return "{\n"
                +"\"clientId\": "+clientId+",\n"
                +"\"receivedBitrate\": "+receivedBitrate+",\n"
                +"\"packetLossRate\": \""+packetLossRate+"\",\n"
                +"\"totalFrozenTime\": \""+totalFrozenTime+"\",\n"
                +"\"frozenRate\": \""+frozenRate+"\"\n"
                +"}";
    }
}
