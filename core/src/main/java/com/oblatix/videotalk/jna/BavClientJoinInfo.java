/*
 * JNA view over a native join record at a given pointer. The constructor only attaches the memory,
 * and toInfo copies the fields into a RemoteUserJoinInfo, decoding each byte buffer with
 * StringUtils.bytes2String. The field order and buffer lengths (256, 64, 512) fix the layout and
 * must match the native side.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.bean.RemoteUserJoinInfo;
import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientJoinInfo extends Structure {
    public int m_uRoomId; /*房间号*/
    public int m_uClientId; /*客户端ID*/
    public byte[] m_sCustomId = new byte[256]; /*应用自定义id*/
    public byte[] m_szUserName = new byte[64]; /*加入客户端的用户名*/
    public short m_sJoinType;

    public int m_uShareClientId;
    public byte[] m_strAvatarUrl = new byte[512]; /*画像信息*/
    /**
     * A Java byte is signed, so native values above 127 read as negative here and in the copied
     * info.
     */
    public byte m_iCltType;

    public BavClientJoinInfo(Pointer p) {
        super(p);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uRoomId", "m_uClientId", "m_sCustomId", "m_szUserName", "m_sJoinType", "m_uShareClientId", "m_strAvatarUrl", "m_iCltType");
    }

    @Override
    public String toString() {
        // new String decodes all 64 bytes with the default charset, so trailing zero bytes appear
        // in the output, unlike the decoded name in toInfo.
        return "m_uRoomId:["+m_uRoomId+"]"+
                "m_uClientId:["+m_uClientId+"]"+
                "m_szUserName:["+new String(m_szUserName)+"]";
    }

    /**
     * Builds a detached copy, so the result stays usable after the native memory behind this
     * structure goes away.
     */
    public RemoteUserJoinInfo toInfo() {
        RemoteUserJoinInfo info = new RemoteUserJoinInfo();
        info.m_uRoomId = this.m_uRoomId;
        info.m_uClientId = this.m_uClientId;
        info.m_sCustomId = StringUtils.bytes2String(this.m_sCustomId);
        info.m_szUserName = StringUtils.bytes2String(this.m_szUserName);
        info.m_sJoinType = this.m_sJoinType;
        info.m_uShareClientId = this.m_uShareClientId;
        info.m_strAvatarUrl = StringUtils.bytes2String(this.m_strAvatarUrl);
        info.m_iCltType = this.m_iCltType;
        return info;
    }
}
