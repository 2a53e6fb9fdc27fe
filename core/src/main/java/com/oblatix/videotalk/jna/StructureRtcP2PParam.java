/*
 * Mirrors a native peer-to-peer RTC parameter block. Callers fill the room, client, credential and
 * path fields, JNA lays them out per getFieldOrder when the struct is passed by value or by
 * reference, and toJson dumps them as text.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * Matches BavClientStructureConfluenceParam through m_szPassword, then adds a 41-byte
 * m_szSecretKey before m_iCltType.
 */
public class StructureRtcP2PParam extends Structure {
    public int m_iRoomId;
    public int m_uClientId;

    public byte[] m_szCustomId = new byte[257];
    public byte[] m_szPassword = new byte[513];
    /**
     * These 41 bytes move m_iCltType from offset 778, where it sits in
     * BavClientStructureConfluenceParam, to 819.
     */
    public byte[] m_szSecretKey = new byte[41];
    public byte m_iCltType;

    /**
     * Byte arrays need no alignment, so m_szFilePath follows directly at 820 and
     * m_szExtensionParas at 949. The 1462 data bytes are padded to 1464 because of the int fields.
     */
    public byte[] m_szFilePath = new byte[129];
    public byte[] m_szExtensionParas = new byte[513];

    @Override
    protected List<String> getFieldOrder() {
         // Every later field's offset depends on this order and on the array lengths above.
         return Arrays.asList("m_iRoomId", "m_uClientId", "m_szCustomId", "m_szPassword", "m_szSecretKey",
                "m_iCltType",
                "m_szFilePath", "m_szExtensionParas");
    }

    public static class ByValue extends StructureRtcP2PParam implements Structure.ByValue{

    }
    public static class ByReference extends StructureRtcP2PParam implements Structure.ByReference{

    }

    public String toJson(){
        return "{\n"
                +"\"m_iRoomId\": "+m_iRoomId+",\n"
                +"\"m_uClientId\": "+m_uClientId+",\n"
                +"\"m_szCustomId\": \""+StringUtils.bytes2String(m_szCustomId)+"\",\n"
                +"\"m_szPassword\": \""+StringUtils.bytes2String(m_szPassword)+"\",\n"
                +"\"m_szSecretKey\": \""+StringUtils.bytes2String(m_szSecretKey)+"\",\n"
                +"\"m_iCltType\": "+m_iCltType+",\n"
                +"\"m_szFilePath\": \""+StringUtils.bytes2String(m_szFilePath)+"\",\n"
                +"\"m_szExtensionParas\": \""+StringUtils.bytes2String(m_szExtensionParas)+"\"\n"
                +"}";
    }

}
