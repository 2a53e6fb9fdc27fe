/*
 * JNA view over a native command at a pointer; because the encode-parameter field is a Structure,
 * JNA lays it out inline, and m_eStreamType follows its whole size.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientSBavCmd extends Structure {

    public int m_iVersion;
    public int m_enInfoType;
    public BavClientSBavEcodeParam m_struEncode;
    public int m_eStreamType;

    public BavClientSBavCmd(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_iVersion", "m_enInfoType", "m_struEncode", "m_eStreamType");
    }

}
