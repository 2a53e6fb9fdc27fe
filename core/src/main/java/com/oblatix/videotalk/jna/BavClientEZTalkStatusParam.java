/*
 * JNA structure holding only a room id, with ByReference and ByValue variants so native calls can
 * take it by pointer or value.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientEZTalkStatusParam extends Structure {

    public int iRoomId;

    public static class ByReference extends BavClientEZTalkStatusParam implements Structure.ByReference{

    }

    public static class ByValue extends BavClientEZTalkStatusParam implements Structure.ByValue{

    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("iRoomId");
    }
}
