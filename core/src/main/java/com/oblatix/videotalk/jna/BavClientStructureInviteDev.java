/*
 * Mirrors a native device-invitation block that holds a device serial, two int selectors and an
 * auth token, and prints it as text for logs.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Device invitation parameters laid out in getFieldOrder order. ByValue and ByReference choose how
 * the struct is passed.
 */
public class BavClientStructureInviteDev extends Structure {

    public byte[] m_szDevSerial = new byte[33];
    /**
     * Under default alignment this int is padded from offset 33 to 36 so it sits on a 4-byte
     * boundary. m_szAuthToken then starts at 44, and the struct's 557 data bytes are padded to
     * 560.
     */
    public int m_sChannel;
    public int m_sDevStreamType;
    public byte[] m_szAuthToken = new byte[513];


    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_szDevSerial", "m_sChannel", "m_sDevStreamType", "m_szAuthToken");
    }

    public String toJson(){
        return "{\n"
                +"\"m_szDevSerial\": \""+StringUtils.bytes2String(m_szDevSerial)+"\",\n"
                +"\"m_sChannel\": "+m_sChannel+",\n"
                +"\"m_sDevStreamType\": "+m_sDevStreamType+",\n"
                +"\"m_szAuthToken\": \""+StringUtils.bytes2String(m_szAuthToken)+"\"\n"
                +"}";
    }

    public static class ByValue extends BavClientStructureInviteDev implements Structure.ByValue{

    }
    public static class ByReference extends BavClientStructureInviteDev implements Structure.ByReference{

    }
}
