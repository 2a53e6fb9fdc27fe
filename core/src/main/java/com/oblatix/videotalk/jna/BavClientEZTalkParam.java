/*
 * JNA mirror of a native parameter block: int fields first, then fixed-size byte buffers for text,
 * then one trailing int. getFieldOrder, not the declaration order, fixes the memory layout, so
 * every name, type and buffer length must match the native struct. ByReference and ByValue let
 * native calls take it by pointer or by value. toJson renders the fields as JSON-style text for
 * display.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientEZTalkParam extends Structure {

    public int m_iCltRole;

    /**
     * Marker subclass with no extra fields; JNA passes instances of it as a pointer to the
     * structure.
     */
    public static class ByReference extends BavClientEZTalkParam implements Structure.ByReference{

    }

    public static class ByValue extends BavClientEZTalkParam implements Structure.ByValue{

    }

    public int
    m_iStreamType ,
    m_szIsNpq ,
    m_iCltType ,    //客户端类型
    m_iOtherCltType , //对方客户端类型
    m_iAuthType ;

    public int
    m_iStsPort ,
    m_iReason ,
    m_iRoomId ,
    m_iMaxBitrate ,
    m_iMinBitrate ,
    m_iType ,
    m_iVideo ,
    m_iAudio ,
    m_iChanel ,
    m_iDevStreamType,
    m_iClientId ;

    /**
     * Each array length is part of the layout; changing, say, 33 to 32 shifts every later field's
     * offset.
     */
    public byte[] m_szSelfId = new byte[33],m_szOterId = new byte[33];
    public byte[] m_szAuthToken = new byte[513];
    public byte[] m_szStsAddr = new byte[65];
    public byte[] m_szExtensionParas = new byte[513];
    public byte[] m_szFilePath = new byte[129];
    public byte[] m_szVcAddr = new byte[65];
    public int m_iVcPort;

    @Override
    protected List<String> getFieldOrder() {
        // m_iCltRole sits at the start here even though it is declared above the nested classes; a
        // name missing from this list makes JNA reject the structure.
        return Arrays.asList("m_iCltRole", "m_iStreamType", "m_szIsNpq", "m_iCltType", "m_iOtherCltType", "m_iAuthType", "m_iStsPort", "m_iReason", "m_iRoomId", "m_iMaxBitrate", "m_iMinBitrate", "m_iType",
                "m_iVideo", "m_iAudio", "m_iChanel", "m_iDevStreamType", "m_iClientId", "m_szSelfId", "m_szOterId", "m_szAuthToken", "m_szStsAddr", "m_szExtensionParas", "m_szFilePath", "m_szVcAddr", "m_iVcPort");
    }

    public String toJson(){
        // Print order differs from the memory order (m_szSelfId comes before m_iChanel), each
        // buffer is decoded by StringUtils.bytes2String, and m_iVcPort alone is written as a
        // quoted string.
        return "{\n"
                +"\"m_iCltRole\": "+m_iCltRole+",\n"
                +"\"m_iStreamType\": "+m_iStreamType+",\n"
                +"\"m_szIsNpq\": "+m_szIsNpq+",\n"
                +"\"m_iCltType\": "+m_iCltType+",\n"
                +"\"m_iOtherCltType\": "+m_iOtherCltType+",\n"
                +"\"m_iAuthType\": "+m_iAuthType+",\n"
                +"\"m_iStsPort\": "+m_iStsPort+",\n"
                +"\"m_iReason\": "+m_iReason+",\n"
                +"\"m_iRoomId\": "+m_iRoomId+",\n"
                +"\"m_iMaxBitrate\": "+m_iMaxBitrate+",\n"
                +"\"m_iMinBitrate\": "+m_iMinBitrate+",\n"
                +"\"m_iType\": "+m_iType+",\n"
                +"\"m_iVideo\": "+m_iVideo+",\n"
                +"\"m_iAudio\": "+m_iAudio+",\n"
                +"\"m_szSelfId\": \""+StringUtils.bytes2String(m_szSelfId)+"\",\n"
                +"\"m_szOterId\": \""+StringUtils.bytes2String(m_szOterId)+"\",\n"
                +"\"m_iChanel\": "+m_iChanel+",\n"
                +"\"m_iDevStreamType\": "+m_iDevStreamType+",\n"
                +"\"m_iClientId\": "+m_iClientId+",\n"
                +"\"m_szAuthToken\": \""+StringUtils.bytes2String(m_szAuthToken)+"\",\n"
                +"\"m_szStsAddr\": \""+StringUtils.bytes2String(m_szStsAddr)+"\",\n"
                +"\"m_szExtensionParas\": \""+StringUtils.bytes2String(m_szExtensionParas)+"\",\n"
                +"\"m_szFilePath\": \""+StringUtils.bytes2String(m_szFilePath)+"\",\n"
                +"\"m_szVcAddr\": \""+StringUtils.bytes2String(m_szVcAddr)+"\",\n"
                +"\"m_iVcPort\": \""+m_iVcPort+"\"\n"
                +"}";
    }
}
