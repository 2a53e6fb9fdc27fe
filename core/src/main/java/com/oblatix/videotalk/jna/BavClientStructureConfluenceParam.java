/*
 * Mirrors a native conference-join parameter block. Java code fills the public fields, JNA copies
 * them into native memory laid out by getFieldOrder, and toJson renders the values as text for
 * logging. ByValue and ByReference let a native signature take the block as a copy or as a
 * pointer.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Mixed byte, short and array fields make JNA insert alignment padding. m_iCltType sits at offset
 * 4+4+257+513 = 778, so m_iStsPort is padded to 780.
 */
public class BavClientStructureConfluenceParam extends Structure {
    public int m_iRoomId;
    public int m_uClientId;

    public byte[] m_szCustomId = new byte[257];
    public byte[] m_szPassword = new byte[513];
    public byte m_iCltType;

    /**
     * Ports are shorts here but ints in BavClientEZTalkParam. Java reads values above 32767 back
     * as negative.
     */
    public short m_iStsPort;
    public byte[] m_szStsAddr = new byte[65];

    public short m_iVcPort;
    public byte[] m_szVcAddr = new byte[65];

    public byte[] m_szFilePath = new byte[129];
    public byte[] m_szExtensionParas = new byte[513];

    /**
     * Under default alignment the later offsets continue from that padding: m_szStsAddr at 782,
     * m_iVcPort padded from 847 to 848, m_szVcAddr at 850, m_szFilePath at 915 and
     * m_szExtensionParas at 1044. m_audioType is padded from 1557 to 1560, for 1564 bytes in
     * total.
     */
    public int m_audioType;

    public static class ByValue extends BavClientStructureConfluenceParam implements Structure.ByValue{

    }
    public static class ByReference extends BavClientStructureConfluenceParam implements Structure.ByReference{

    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_iRoomId", "m_uClientId", "m_szCustomId", "m_szPassword",
                "m_iCltType",
                "m_iStsPort", "m_szStsAddr",
                "m_iVcPort", "m_szVcAddr",
                "m_szFilePath", "m_szExtensionParas", "m_audioType"
                );
    }

    /**
     * Debug text built by concatenation. Byte buffers are decoded with StringUtils.bytes2String.
     */
    public String toJson(){
        // Keys follow BavClientEZTalkParam naming, so m_szCustomId prints as m_szSelfId and
        // m_szPassword prints as m_szAuthToken. m_iVcPort is quoted as a string while m_iStsPort
        // is not.
        return "{\n"
                +"\"m_iRoomId\": "+m_iRoomId+",\n"
                +"\"m_uClientId\": "+m_uClientId+",\n"
                +"\"m_szSelfId\": \""+StringUtils.bytes2String(m_szCustomId)+"\",\n"
                +"\"m_szAuthToken\": \""+StringUtils.bytes2String(m_szPassword)+"\",\n"
                +"\"m_iCltType\": "+m_iCltType+",\n"
                +"\"m_iStsPort\": "+m_iStsPort+",\n"
                +"\"m_szStsAddr\": \""+StringUtils.bytes2String(m_szStsAddr)+"\",\n"
                +"\"m_iVcPort\": \""+m_iVcPort+"\",\n"
                +"\"m_szVcAddr\": \""+StringUtils.bytes2String(m_szVcAddr)+"\",\n"
                +"\"m_szFilePath\": \""+StringUtils.bytes2String(m_szFilePath)+"\",\n"
                +"\"m_szExtensionParas\": \""+StringUtils.bytes2String(m_szExtensionParas)+"\"\n"
                +"}";
    }

}
