/*
 * JNA view over native statistics for one remote client's video, read from a given pointer. Three
 * ints (client id, bitrate, frame rate) precede four shorts, and getFieldOrder must keep that
 * sequence to match the native struct. toJson renders a snapshot as text.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientSBavRemoteVideoStats extends Structure {

    public int clientId; /* 远端用户Id */
    public int receivedBitrate; /* 收取带宽 */
    public int receivedFrameRate; /* 收取帧率 */
    public short packetLossRate; /* 丢包率 */
    public short totalFrozenTime; /* 卡顿总时间 */
    public short frozenRate; /* 卡顿率 */
    public short streamType; /* 码流主/子 */

    public BavClientSBavRemoteVideoStats(Pointer p) {
        super(p);
    }

    /**
     * streamType is last, so the list must keep it after the three other shorts for its offset to
     * match.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("clientId",
                "receivedBitrate", "receivedFrameRate", "packetLossRate",
                "totalFrozenTime", "frozenRate", "streamType");
    }

    /**
     * The ints are emitted as bare numbers and every short as a quoted string, including
     * streamType.
     */
    public String toJson() {
        return "{\n"
                +"\"clientId\": "+clientId+",\n"
                +"\"receivedBitrate\": "+receivedBitrate+",\n"
                +"\"receivedFrameRate\": "+receivedFrameRate+",\n"
                +"\"packetLossRate\": \""+packetLossRate+"\",\n"
                +"\"totalFrozenTime\": \""+totalFrozenTime+"\",\n"
                +"\"frozenRate\": \""+frozenRate+"\",\n"
                +"\"streamType\": \""+streamType+"\"\n"
                +"}";
    }
}
