/*
 * Plain copy of a native join record, filled by BavClientJoinInfo.toInfo with the byte buffers
 * decoded to strings.
 */
package com.oblatix.videotalk.bean;

public class RemoteUserJoinInfo {

    public int m_uRoomId; /*房间号*/
    public int m_uClientId; /*客户端ID*/
    public String m_sCustomId; /*应用自定义id*/
    public String m_szUserName; /*加入客户端的用户名*/
    public short m_sJoinType;

    public int m_uShareClientId;
    public String m_strAvatarUrl; /*画像信息*/
    public byte m_iCltType;

}
