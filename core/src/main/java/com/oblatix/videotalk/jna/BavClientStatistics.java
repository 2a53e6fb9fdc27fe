package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Network statistics of a client (message 20). m_strStatistics is a char pointer on the native side;
 * read() copies the text it points to into a Java String.
 */
public class BavClientStatistics extends Structure {
    public int m_uClientId;
    public String m_strStatistics;

    public BavClientStatistics(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_strStatistics");
    }
}
