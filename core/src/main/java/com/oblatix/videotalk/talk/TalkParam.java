/*
 * Holds talk-session settings as Java fields and turns them into the native EZ_TALK_PARAM
 * structure used through JNA. toJNAParam copies each int field across, copies each string's bytes
 * into the structure's fixed-size byte arrays, and writes the result to native memory before
 * returning it. Each call builds a new structure, so changes made to this object afterwards do not
 * reach a structure that was already returned.
 */
package com.oblatix.videotalk.talk;

import android.text.TextUtils;

import com.oblatix.videotalk.JNAApi;

/**
 * @ClassName: TalkParam
 * @Desc: {@link JNAApi.EZ_TALK_PARAM} JNA结构体，提供JAVA层参数填充
 */

public class TalkParam {
    public int m_iCltRole;        //0对讲请求方，1对讲被请求方
    public int m_iStreamType;    //码流类型，0表示主码流，1表示辅码流，2表示NPQ，3表示三路辅助码流
    public int m_szIsNpq;        //对讲码流是否启动NPQ 0:未启用 1：启用（保留字段)

    public String m_szSelfId;        //上传流链接标识id
    public String m_szOterId;        //下载流连接标识id

    public int m_iCltType;        //我方客户端类型(1:终端请求，2:平台请求)
    public int m_iOtherCltType;    //对方客户端类型(1:终端，2:平台）

    public int m_iAuthType;        //对讲鉴权方式，0保留，1：ticket，2：token
    public String m_szAuthToken;    //媒体流Token，只有请求方传，请求方在取证书的时候会指定一个token，被叫方进入会话指定验证这个token即可
    public String m_szStsAddr;        //证书服务地址
    public int m_iStsPort;
    public int m_iReason;        //对讲发起原因
    public int m_iRoomId;        //房间ID
    public int m_iMaxBitrate;    //最大码率
    public int m_iMinBitrate;    //最小码率
    public int m_iType;        //终端录制或发卡对讲标识，终端1，平台0，发卡业务2
    public int m_iVideo;        // 视频选择参数
    public int m_iAudio;        // 音频选择参数
    public String m_szExtensionParas;    //预留字段:包含设备序列号，设备安防类型
    public int m_iChanel;        // 通道号
    public int m_iDevStreamType;    // 设备码流类型0 主码流 1小码流
    public String m_szFilePath;    //文件路径

    public String m_szVcAddr;        //中心对讲服务器vc地址
    public int m_iVcPort;
    public int m_iClientId;    //业务层用户标识ID，取值0表示本端， 非0表示对端

    /**
     * Builds a fresh structure on every call. It fills the int fields first and then the byte
     * arrays, then syncs the structure to native memory, so it is ready to hand to native code.
     */
    public JNAApi.EZ_TALK_PARAM.ByReference toJNAParam() {
        JNAApi.EZ_TALK_PARAM.ByReference param = new JNAApi.EZ_TALK_PARAM.ByReference();
        param.m_iCltRole = m_iCltRole;
        param.m_iStreamType = m_iStreamType;
        param.m_szIsNpq = m_szIsNpq;
        param.m_iCltType = m_iCltType;
        param.m_iOtherCltType = m_iOtherCltType;
        param.m_iAuthType = m_iAuthType;
        param.m_iStsPort = m_iStsPort;
        param.m_iReason = m_iReason;
        param.m_iRoomId = m_iRoomId;
        param.m_iMaxBitrate = m_iMaxBitrate;
        param.m_iMinBitrate = m_iMinBitrate;
        param.m_iType = m_iType;
        param.m_iVideo = m_iVideo;
        param.m_iAudio = m_iAudio;
        param.m_iChanel = m_iChanel;
        param.m_iDevStreamType = m_iDevStreamType;
        param.m_iClientId = m_iClientId;
        param.m_iVcPort = m_iVcPort;

        // Text longer than the target array is cut off, keeping the last byte for the trailing
        // zero.
        fillArrayData(m_szSelfId, param.m_szSelfId);
        fillArrayData(m_szOterId, param.m_szOterId);
        fillArrayData(m_szAuthToken, param.m_szAuthToken);
        fillArrayData(m_szStsAddr, param.m_szStsAddr);
        fillArrayData(m_szExtensionParas, param.m_szExtensionParas);
        fillArrayData(m_szFilePath, param.m_szFilePath);
        fillArrayData(m_szVcAddr, param.m_szVcAddr);

        // Pushes the Java-side field values into the structure's native memory. Without this step,
        // native code reading through the pointer would not see the values set above.
        param.write();
        return param;
    }

    /**
     * A null or empty src leaves dest untouched. Length is counted in encoded bytes from the
     * default charset, not in characters. For example, a 5-byte id copied into a 64-byte array
     * copies 5 bytes, while a 100-byte string copied into the same array copies 63 bytes.
     */
    private void fillArrayData(String src, byte[] dest) {
        if (!TextUtils.isEmpty(src)) {
            byte[] bytes = src.getBytes();
            System.arraycopy(bytes, 0, dest, 0, Math.min(bytes.length, dest.length - 1));
        }
    }
}
