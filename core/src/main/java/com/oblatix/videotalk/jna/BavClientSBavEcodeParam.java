/*
 * Encode settings embedded in BavClientSBavCmd: three ints followed by a 244-byte buffer, whose
 * length sets this struct's size and so BavClientSBavCmd's layout.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientSBavEcodeParam extends Structure {

    public int m_iVersion;
    public int m_iMaxBitRate;
    public int m_iResolution;
    public byte[] m_szRes = new byte[244];

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_iVersion", "m_iMaxBitRate", "m_iResolution", "m_szRes");
    }

}
