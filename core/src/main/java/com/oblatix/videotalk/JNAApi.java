/*
 * Binds Java to the native "ezwatch" library through JNA: the interface constant loads the library
 * once, and each method calls the native function of the same name, with arguments converted by
 * JNA. A session starts with ez_talk_create or ez_meeting_create. The long value they return is
 * the handle that the other calls take as their first argument, and the message and log callbacks
 * are handed over at that point. EZ_TALK_PARAM mirrors a C struct passed by pointer to
 * ez_talk_create; getFieldOrder fixes its memory layout and the length constants size its byte
 * arrays.
 */
package com.oblatix.videotalk;

import com.oblatix.videotalk.jna.BavClientEZTalkStatusParam;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientStructureInviteDev;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.jna.VideoTalkLogCallback;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

public interface JNAApi extends Library {

    /**
     * Runs when the interface is first initialized; if JNA cannot find or load the library, it
     * throws UnsatisfiedLinkError here and the interface cannot be used.
     */
    public static final JNAApi sJNAApi = (JNAApi) Native.loadLibrary("ezwatch", JNAApi.class);

    /**
     * Each length is the usable size of a C char buffer, and EZ_TALK_PARAM adds one byte for the
     * terminating NUL, so STREAM_TOKEN_LEN of 512 gives a 513-byte m_szAuthToken.
     */
    public static final int STREAM_TOKEN_LEN    = 512;
    public static final int STREAM_DEV_SERIAL_LEN = 32;
    public static final int STREAM_SECRETKEY_LEN = 40;
    public static final int CLIENT_STREAM_SVR_ADDR_LEN = 64; /* ip or URL */
    public static final int CLIENT_STREAM_EXTENSION_LEN = 512;
    public static final int FILE_PATH = 128;
    public static final int CUSTOMID_LEN = 256;

    /**
     * JNA keeps a callback alive only while a Java reference to it exists, so the object passed at
     * creation must stay referenced for as long as the handle is in use.
     */
    public interface MsgCallback extends Callback {
        public int onMsg(int msgType, int msgCode, Pointer pData , int len, long pUser, int notifyTag);
    }

    /**
     * The log text arrives as a raw pointer plus its byte length rather than a String, so the
     * receiver decides how many bytes to read and how to decode them.
     */
    public interface LogCallback extends Callback {
        public void onLog(Pointer message, int messageLen, long pUser);
    }

    /**
     * JNA maps methods by name, so both ez_talk_create overloads call the same native symbol; this
     * one passes three arguments and the other passes two. initParam is written to native memory
     * before the call because it is a ByReference structure.
     */
    public long ez_talk_create(EZ_TALK_PARAM.ByReference initParam, MsgCallback ezmsg, LogCallback ezLog);
    /** 会议主持人摇人创建会话，会前text消息
     */
    public long ez_talk_create(EZ_TALK_PARAM.ByReference initParam, MsgCallback ezmsg);

    /**
     * Creates a session without an EZ_TALK_PARAM; the returned handle is what ez_meeting_enter and
     * the other handle-taking calls receive.
     */
    public long ez_meeting_create(MsgCallback msg, LogCallback log);

    public void ez_talk_destroy(long handle);

    /**
     * JNA copies the structure's fields to native memory before the call and reads them back
     * afterwards, so values the native side writes into param are visible on return.
     */
    public int ez_meeting_enter(long handle, BavClientStructureConfluenceParam.ByReference param);

    public int ez_meeting_exit(long handle,int reason);

    /**
     * 会议会中，传出端进行编码卡顿同步给消费端
     * @param state 状态1 卡，0，不卡
     */
    public int ez_meeting_sync_stream_state(long handle, int state);

    /**
     * 会议会中，网络质量判定后，传出端给多端算法下发指定的码率(从关会中流通过信令传输)
     */
    public int ez_meeting_send_transport_bitrate(long handle, int kpbs, int reason);

    public int ez_meeting_invite_dev(long handle, BavClientStructureInviteDev.ByReference param);

    public void ez_meeting_dissolve(long handle);

    public String ez_get_statistics(long handle);

    public int ez_talk_start(long handle);

    public void ez_talk_stop(long handle, int reason);

    public void ez_talk_setLogPrintEnable(boolean isEnable);

    public void ez_talk_setLogCallback(VideoTalkLogCallback videoTalkLogCallback);

    /**
     * Returned by value: JNA builds a new Java structure from the returned bytes, so later native
     * changes do not show up in it.
     */
    public BavClientEZTalkStatusParam.ByValue ez_talk_getStatusParam(long handle);

    public void ez_talk_setSoundMode(long handle, int streamType, int soundMode);

    public boolean ez_talk_startRecordingRemote(long handle, String path, int streamType);

    public boolean ez_talk_stopRecordingRemote(long handle,int streamType);

    public void ez_talk_setDisplayRegion(long handle, int left, int top, int right, int bottom, int screenId);

    public void ez_talk_setHardDecodForPlayer(long handle, boolean ishardware);

    public void ez_talk_mute(long handle, boolean isMute, int streamType);

    //多画面返回黑屏，可以调用这个接口刷新一下
    public void ez_talk_refreshWindow(long handle, int screenId);

    public void ez_talk_shareScreen(long handle, String serial, int streamType);

    public void ez_talk_syncMuteStat(long handle, boolean isMute);

    public void ez_set_bavLogLevel(int type);

    public int ez_p2p_start(long handle, StructureRtcP2PParam.ByReference param);

    public int ez_p2p_stop(long handle,int reason);

    public int ez_p2p_set_local_ip(long handle,String local_ip);

    /**
     * IntByReference gives the native function an int it can write to, so iBufferLen can report a
     * length back alongside the bytes placed in out_buffer.
     */
    public int ez_p2p_getPunchInfo(long handle, int iValidIpType,ByteArrayByReference out_buffer,IntByReference iBufferLen);

    /**
     * The peer data crosses as an untyped pointer with an explicit byte count, so the caller must
     * lay the bytes out exactly as the native side reads them.
     */
    public int ez_p2p_setPeerConnectInfo(long handle, Pointer peerConnectStruct, int iLenght);

    public static class EZ_TALK_PARAM extends com.sun.jna.Structure{
        public int m_iCltRole;         ///<客户端角色 0 传出端 1传入端 2预览端
        public int m_iStreamType;     ///<流媒体客户端类型 0 流媒体客户端RTSP 1 流媒体服务端
        public int m_szIsNpq;      ///<是否启用Npq
        public int m_iCltType;     ///<客户端操作类型 0 电脑客户端 1 手机客户端  2为盒子多端
        public int m_iOtherCltType;    ///<对端客户端类型 0 电脑客户端 1 手机客户端 2为盒子多端
        public int m_iAuthType; ///主客户端认证方式(0:主流媒体认证 1:Token认证)
        public int m_iStsPort;    ///<STS服务端端口
        public int m_iReason;  ///<关会原因
        public int m_iRoomId;  ///<会议会中判断流的唯一参数id
        public int m_iMaxBitrate; ///最大码率
        public int m_iMinBitrate; ///最小码率
        public int m_iType;       ///<操作类型 0 聊天对讲 1拍照 2录像 3预览回放
        public int m_iVideo;      ///<是否开启视频流
        public int m_iAudio;      ///<是否开启音频流
        /**
         * JNA turns each byte array into an inline char array sized by the array's length. Text
         * should therefore be copied into these arrays; a replacement array of another length no
         * longer matches the layout JNA computed.
         */
        public byte[] m_szSelfId = new byte[STREAM_DEV_SERIAL_LEN +1];        ///<自己Id
        public byte[] m_szOterId = new byte[STREAM_DEV_SERIAL_LEN +1];        ///<自己对端Id
        public int m_iChanel;               ///<通道号 1-256
        public int m_iDevStreamType;               ///<码流类型 0-主码流，1-子码流 2-第三码流
        public int m_iClientId;    ///<背书验证id(token认证)
        public byte[] m_szAuthToken = new byte[STREAM_TOKEN_LEN +1];///<流媒体的认证token信息(token方式认证)
        public byte[] m_szStsAddr = new byte[CLIENT_STREAM_SVR_ADDR_LEN + 1];///<流媒体服务器地址  "ip:port"
        public byte[] m_szExtensionParas = new byte[CLIENT_STREAM_EXTENSION_LEN + 1];///<扩展使用
        public byte[] m_szFilePath = new byte[FILE_PATH + 1]; /// 文件路径
        public byte[] m_szVcAddr = new byte[CLIENT_STREAM_SVR_ADDR_LEN + 1];  /// 低功耗设备VC地址  (若为空，通过interface获取)
        public int m_iVcPort; /// 低功耗设备VC端口  (若为空，通过interface获取)

        @Override
        protected List<String> getFieldOrder() {
            // This list, not declaration order, sets the native layout: m_iChanel,
            // m_iDevStreamType and m_iClientId sit with the other ints before every byte array.
            // The order must match the C struct member by member, and JNA rejects the structure if
            // a public field is left out or misnamed.
            return Arrays.asList(
                    "m_iCltRole",
                    "m_iStreamType",
                    "m_szIsNpq",
                    "m_iCltType",
                    "m_iOtherCltType",
                    "m_iAuthType",
                    "m_iStsPort",
                    "m_iReason",
                    "m_iRoomId",
                    "m_iMaxBitrate",
                    "m_iMinBitrate",
                    "m_iType",
                    "m_iVideo",
                    "m_iAudio",
                    "m_iChanel",
                    "m_iDevStreamType",
                    "m_iClientId",
                    "m_szSelfId",
                    "m_szOterId",
                    "m_szAuthToken",
                    "m_szStsAddr",
                    "m_szExtensionParas",
                    "m_szFilePath",
                    "m_szVcAddr",
                    "m_iVcPort");
        }

        /**
         * Marker subclasses: ByReference makes JNA pass a pointer to the struct, as ez_talk_create
         * expects, and ByValue copies the whole struct into the call.
         */
        public static class ByReference extends EZ_TALK_PARAM implements com.sun.jna.Structure.ByReference {}

        public static class ByValue extends EZ_TALK_PARAM implements com.sun.jna.Structure.ByValue {}

        /**
         * Builds a readable dump by hand, converting each byte array to text with
         * StringUtils.bytes2String; every int is written as a bare number except m_iVcPort, which
         * is wrapped in quotes.
         */
        public String toJson(){
            StringBuilder builder = new StringBuilder();
            builder.append("{\n")
                    .append("\"m_iCltRole\": " + m_iCltRole + ",\n")
                    .append("\"m_iStreamType\": " + m_iStreamType + ",\n")
                    .append("\"m_szIsNpq\": " + m_szIsNpq + ",\n")
                    .append("\"m_iCltType\": " + m_iCltType + ",\n")
                    .append("\"m_iOtherCltType\": " + m_iOtherCltType + ",\n")
                    .append("\"m_iAuthType\": " + m_iAuthType + ",\n")
                    .append("\"m_iStsPort\": " + m_iStsPort + ",\n")
                    .append("\"m_iReason\": " + m_iReason + ",\n")
                    .append("\"m_iRoomId\": " + m_iRoomId + ",\n")
                    .append("\"m_iMaxBitrate\": " + m_iMaxBitrate + ",\n")
                    .append("\"m_iMinBitrate\": " + m_iMinBitrate + ",\n")
                    .append("\"m_iType\": " + m_iType + ",\n")
                    .append("\"m_iVideo\": " + m_iVideo + ",\n")
                    .append("\"m_iAudio\": " + m_iAudio + ",\n")
                    .append("\"m_szSelfId\": " + "\"" + StringUtils.bytes2String(m_szSelfId) + "\",\n")
                    .append("\"m_szOterId\": " + "\"" + StringUtils.bytes2String(m_szOterId) + "\",\n")
                    .append("\"m_iChanel\": " + m_iChanel + ",\n")
                    .append("\"m_iDevStreamType\": " + m_iDevStreamType + ",\n")
                    .append("\"m_iClientId\": " + m_iClientId + ",\n")
                    .append("\"m_szAuthToken\": " + "\"" + StringUtils.bytes2String(m_szAuthToken) + "\",\n")
                    .append("\"m_szStsAddr\": " + "\"" + StringUtils.bytes2String(m_szStsAddr) + "\",\n")
                    .append("\"m_szExtensionParas\": " + "\"" + StringUtils.bytes2String(m_szExtensionParas) + "\",\n")
                    .append("\"m_szFilePath\": " + "\"" + StringUtils.bytes2String(m_szFilePath) + "\",\n")
                    .append("\"m_szVcAddr\": " + "\"" + StringUtils.bytes2String(m_szVcAddr) + "\",\n")
                    .append("\"m_iVcPort\": " + "\"" + m_iVcPort + "\"\n")
                    .append("}");
            return builder.toString();
        }
    }
}
