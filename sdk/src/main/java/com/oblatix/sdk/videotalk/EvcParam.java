/*
 * Plain data holder describing one talk request: the operation, room, server address, both sides'
 * client types and ids, stream types and audio, video and token options.
 * OblatixVideoCall.startVideoTalk checks it in isValidParam and copies its values into the
 * engine's TalkParam.
 */
package com.oblatix.sdk.videotalk;

import com.oblatix.sdk.videotalk.meeting.EZRtcParam;

public class EvcParam {
    // 非CALL操作时房间号需大于0
    public EvcParamValueEnum.EvcOperationEnum operation;

    public int roomId = 0;

    public String serverIp;

    public int serverPort;

    public EvcParamValueEnum.EvcClientType selfClientType;

    public EvcParamValueEnum.EvcClientType otherClientType;

    public EvcParamValueEnum.EvcStreamType streamType;

    public String otherId;
    /**
     * otherChannelId is sent only together with a non-empty otherId, and only for CHILD_WATCH or
     * MEETING_DEVICE peers.
     */
    public int otherChannelId;

    public String selfId;

    public String password;

    public int clientId;

    public EZRtcParam.StreamType devStreamType;

    public String m_VcAddr;

    public int m_Port;
    /**
     * 是否需要从平台获取token，默认获取，needToken=false时，内部token为 test_token
     */
    public boolean needToken = true;

    public boolean enableVideo = true;

    public boolean enableAudio = true;

    //自定义id，默认为null
    public String customId;

    /**
     * 鉴权类型
     */
    public EvcParamValueEnum.EvcAuthType authType;
}
