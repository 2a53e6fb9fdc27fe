/*
 * Adapts the native EZVideoMeeting engine to the EZRtc API. Setters turn EZRtcParam camera and
 * encode settings into media-library configuration objects. Room methods call HttpApi to reserve
 * or look up a room and then hand the server addresses to the meeting, which calls back into this
 * object through EZVideoMeetingCallBack. Native client ids are translated to custom user ids
 * through mClientMap, which is filled on join and emptied on quit, before events are forwarded to
 * the EZRtcCallback. The state field becomes JOINING in enterRoom, SUCCEED in onJoinSucceed, and
 * FAILED on move-out or high error codes; media start requests only take effect in JOINING or
 * SUCCEED. Per-stream statistics become JSON detail records, are tagged with app, room, user and
 * session ids, and are submitted to the log managers along with main-flow and CPU/memory data.
 */
package com.oblatix.sdk.videotalk.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.sdk.videotalk.EvcParamValueEnum;
import com.oblatix.sdk.videotalk.RtcStatisticListener;
import com.oblatix.sdk.videotalk.bean.ClientJoinInfo;
import com.oblatix.sdk.videotalk.bean.EZConfluenceInfo;
import com.oblatix.sdk.videotalk.bean.EZConfluenceOrderInfo;
import com.oblatix.sdk.videotalk.bean.UploadParam;
import com.oblatix.sdk.videotalk.common.StreamTokenManager;
import com.oblatix.sdk.videotalk.ezdclog.ERTCDcLogManager;
import com.oblatix.sdk.videotalk.ezdclog.ERTCStreamTypeUtils;
import com.oblatix.sdk.videotalk.ezdclog.EZLogRtcDetailParams;
import com.oblatix.sdk.videotalk.ezdclog.EZLogRtcStatisticsParams;
import com.oblatix.sdk.videotalk.sdk.EZRtc;
import com.oblatix.sdk.videotalk.statistics.ERTCDetailStatistics;
import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;
import com.oblatix.sdk.videotalk.statistics.RTCRecvDetailStat;
import com.oblatix.sdk.videotalk.statistics.RTCSendDetailStat;
import com.oblatix.sdk.videotalk.statistics.ReceiveAudioStatCollection;
import com.oblatix.sdk.videotalk.statistics.ReceiveVideoStatCollection;
import com.oblatix.sdk.videotalk.statistics.SendAudioStatCollection;
import com.oblatix.sdk.videotalk.statistics.VideoStatCollection;
import com.oblatix.sdk.videotalk.util.ERTCConnectionDetector;
import com.oblatix.sdk.videotalk.util.GsonUtils;
import com.oblatix.sdk.videotalk.util.HttpApi;
import com.oblatix.sdk.videotalk.util.gtcpu.ProcessUtils;
import com.oblatix.videotalk.EZGlobalSDK;
import com.oblatix.videotalk.EZLogCallback;
import com.oblatix.videotalk.EZVideoMeeting;
import com.oblatix.videotalk.EZVideoMeetingCallBack;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.videogo.exception.BaseException;
import com.videogo.ezdclog.EZDcLogManager;
import com.videogo.util.TeleDeviceManager;
import com.videogo.util.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ERTC底层接口实现
 *
 * @see EZRtc
 */
@SuppressWarnings("unused")
public class EZRtcImpl extends BaseEZRtc implements EZVideoMeetingCallBack, EZLogCallback {
    /**
     * Receives room events and may be null, so each forwarding use below checks it first and
     * silently drops the event when no listener is set.
     */
    private EZRtcCallback callback;
    // 根据AppID请求返回信息
    private UploadParam uploadParam;

    // 初始化状态
    private EZRtcParam.State state = EZRtcParam.State.INIT;

    /**
     * Native meeting engine created in the constructor. Room, media, window and statistics calls
     * are delegated to it, and it reports back through the callback methods of this class.
     */
    private EZVideoMeeting mMeeting;
    /**
     * Holds the application context rather than the one passed in, so this object does not keep an
     * Activity alive; it is used for memory and network-type queries.
     */
    private Context mContext;

    /**
     * The app id set at the start of enterRoom; rtcStatisticListener stamps it onto every detail
     * and main statistics record.
     */
    private String mAppId;      // app id
    /**
     * The room id as passed to enterRoom, not the one in the server reply; statistics records
     * carry it converted to a string.
     */
    private int roomId;         // 会议室id
    /**
     * The caller's custom user id, stored in enterRoom and attached to statistics records as the
     * local user.
     */
    private String userId;      // 客户id

    /**
     * Maps a custom user id to its native client id. A ConcurrentHashMap lets onNetStatistics read
     * it on the CPU worker thread while join and quit callbacks add and remove entries.
     */
    private Map<String, Integer> mClientMap = new ConcurrentHashMap<>();   // 客户
    /**
     * Remembered so that enterRoom can start video once a room is being joined, even if video was
     * enabled before any room existed.
     */
    private boolean enableLocalVideo;       // 本地视频开关
    /**
     * Receives native log lines through onRcvLog; while it is null, those lines are dropped.
     */
    private EZRtcLogCallback logCallback;   // log回调
    /**
     * Copied into VideoMeetingParam only when it is non-null, so an unset path leaves the
     * parameter's default in place.
     */
    private String debugFilePath;           // debug路径
    /**
     * Kept so that a later setVideoEncodeParam can rebuild the preview configuration with the same
     * facing and orientation.
     */
    private EZRtcParam.CameraParam cameraParam;        // 相机参数
    /**
     * Kept so that a later setCameraParameters can size the preview; it is null until
     * setVideoEncodeParam runs.
     */
    private EZRtcParam.EncodeParam encodeParam;        // 视频编码参数
    private EZRtcParam.EncodeParam smallEncodeParam;   // 视频小流编码参数
    private EZRtcParam.ScreenEncodeParam shareEncodeParam;    // 屏幕分享编码参数


    /**
     * Its sid tags every detail and main statistics record. The object is also submitted with the
     * engine's final statistics string when the room is exited or dissolved.
     */
    private EZLogRtcStatisticsParams mRootStatistics;//缓存主流程所需的初始化参数

    // cpu数据统计的单线程池
    private ExecutorService cpuThreadPool;

    // 设置日志打印接口
    public static void setLogPrintEnable(boolean logPrintEnable) {
        // Applies to the SDK as a whole rather than to one instance, which is why the method is
        // static.
        EZGlobalSDK.setLogPrintEnable(logPrintEnable);
    }

    /**
     * 构造函数
     */
    public EZRtcImpl(Context context) {
        mContext = context.getApplicationContext();
        mMeeting = new EZVideoMeeting(context);
        // Registers for native events immediately, so events that arrive before setMsgCallback are
        // still handled here; they are simply not forwarded while callback is null.
        mMeeting.setMsgCallBack(this);
        mRootStatistics = new EZLogRtcStatisticsParams();
        // A single worker runs the CPU and memory sampling for onNetStatistics in submission
        // order, off the thread that delivers the statistics.
        cpuThreadPool = Executors.newSingleThreadExecutor();
        // Hands the inner listener to the base class. That listener stamps the room identity onto
        // each record before submitting it.
        setStatisticListener(rtcStatisticListener);

        // 初始化cpu工具类
        ProcessUtils.init(context.getApplicationContext());
    }


    /**
     * 设置会议回调监听接口
     *
     * @param msgCallback
     */
    @Override
    public void setMsgCallback(EZRtcCallback msgCallback) {
        this.callback = msgCallback;

        // Registers this object again, not msgCallback. Events still pass through this class,
        // which maps client ids to user ids before calling msgCallback.
        mMeeting.setMsgCallBack(this);
    }

    /**
     * 设置日志回调监听接口
     *
     * @param logCallback
     */
    @Override
    public void setLogCallback(EZRtcLogCallback logCallback) {
        this.logCallback = logCallback;

        // Native logs are hooked up only once a listener is supplied; onRcvLog then forwards each
        // line to it.
        mMeeting.setLogCallback(this);
    }

    /**
     * 设置debug信息保存的路径
     *
     * @param path
     */
    @Override
    public void setDebugPath(String path) {
        debugFilePath = path;
    }


    /**
     * 设置摄像头参数
     *
     * @param cameraParam
     */
    public void setCameraParameters(EZRtcParam.CameraParam cameraParam) {
        this.cameraParam = cameraParam;

        // Builds the camera configuration from the two flags; for example, front=true and
        // portrait=false gives FRONT with LANDSCAPE.
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder()
                .setFacing(cameraParam.front ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK)
                .setOrientation(cameraParam.portrait ? CameraConfiguration.Orientation.PORTRAIT : CameraConfiguration.Orientation.LANDSCAPE);

        // The preview size is set only when encode params already exist, and height is passed
        // first. For example, a 640x480 encode gives setPreview(480, 640).
        if (encodeParam != null) {
            builder.setPreview(encodeParam.height, encodeParam.width);
        }
        mMeeting.setPreviewConfig(builder.build());
    }

    /**
     * 设置视频编码参数
     *
     * @param encodeParam
     */
    public void setVideoEncodeParam(EZRtcParam.EncodeParam encodeParam) {
        this.encodeParam = encodeParam;

        // When camera params were set earlier, the preview is rebuilt here, so the preview size
        // follows the encode size whichever setter runs first.
        if (cameraParam != null) {
            CameraConfiguration cameraConfig = new CameraConfiguration.Builder()
                    .setFacing(cameraParam.front ? CameraConfiguration.Facing.FRONT : CameraConfiguration.Facing.BACK)
                    .setOrientation(cameraParam.portrait ? CameraConfiguration.Orientation.PORTRAIT : CameraConfiguration.Orientation.LANDSCAPE)
                    .setPreview(encodeParam.height, encodeParam.width)
                    .build();
            mMeeting.setPreviewConfig(cameraConfig);
        }

        // The maximum bitrate passed to setBps is twice the target; for example, a bitrate of 800
        // gives setBps(800, 1600).
        VideoConfiguration videoConfig = new VideoConfiguration.Builder()
                .setFps(encodeParam.fps)
                .setSize(encodeParam.width, encodeParam.height)
                .setIfi(encodeParam.ifi)
                .setBps(encodeParam.bitrate, encodeParam.bitrate * 2)
                .build();
        mMeeting.setVideoConfig(videoConfig);
    }

    /**
     * 设置视频小流编码参数
     *
     * @param encodeParam
     */
    @Override
    public void setSmallVideoEncodeParam(EZRtcParam.EncodeParam encodeParam) {
        this.smallEncodeParam = encodeParam;

        // Uses the same mapping as the main stream, including the doubled maximum bitrate, but
        // applies it to the engine's small-stream slot.
        VideoConfiguration videoConfig = new VideoConfiguration.Builder()
                .setFps(encodeParam.fps)
                .setSize(encodeParam.width, encodeParam.height)
                .setIfi(encodeParam.ifi)
                .setBps(encodeParam.bitrate, encodeParam.bitrate * 2)
                .build();
        mMeeting.setSmallVideoConfig(videoConfig);
    }

    /**
     * 设置屏幕分享编码参数
     *
     * @param encodeParam
     */
    public void setScreenShareEncodeParam(EZRtcParam.ScreenEncodeParam encodeParam) {
        this.shareEncodeParam = encodeParam;

        // Only fps, ifi and the bitrate range are configured for sharing; no width or height is
        // set here.
        VideoConfiguration videoConfig = new VideoConfiguration.Builder()
                .setFps(encodeParam.fps)
                .setIfi(encodeParam.ifi)
                .setBps(encodeParam.bitrate, encodeParam.bitrate * 2)
                .build();
        mMeeting.setShareScreenConfig(videoConfig);
    }

    /**
     * 设置音频编码参数
     *
     * @param audioEncodeType
     */
    public void setAudioEncodeType(int audioEncodeType) {
        // The int is passed to the builder unchanged; this method does no range check.
        AudioConfiguration audioConfig = new AudioConfiguration.Builder()
                .setAudioType(audioEncodeType)
                .build();
        mMeeting.setAudioConfiguration(audioConfig);
    }

    /**
     * 预约即时会议室
     * <p>
     * NOTE: 该方法在子线程中
     *
     * @param conferenceState   会议状态
     * @param conferencePwd     会议密码
     * @param conferenceMaxUser 最大用户数
     * @return int              会议室id，为0时表示预约失败
     */
    public int orderRoom(String conferenceState, String conferencePwd, int conferenceMaxUser) throws BaseException {
        // Makes a network call on the calling thread, so it should not run on the UI thread. A
        // null reply returns 0, and request failures propagate as BaseException.
        EZConfluenceOrderInfo orderInfo = HttpApi.orderConfluence(conferenceState, conferencePwd, conferenceMaxUser);
        if (orderInfo != null) {
            return orderInfo.roomId;
        }
        return 0;
    }


    /**
     * 加入会议
     *
     * @param appId    app id
     * @param roomId   会议id
     * @param password 会议密码
     * @param userId   用户id
     */
    public synchronized void enterRoom(String appId, int roomId, String password, String userId) throws BaseException {
        // The identity fields are saved before the empty check, so they are updated even when the
        // method returns early.
        this.mAppId = appId;
        this.roomId = roomId;
        this.userId = userId;

        // With an empty app id, the method returns without any network request, and state keeps
        // its previous value.
        if (mAppId.isEmpty()) {
            return;
        }

        // 拉日志根地址
        getUploadParam(appId);

        // 网络请求方式获取服务器列表，拿到具体的vtmIp vtmPort
        EZConfluenceInfo confluenceInfo = HttpApi.queryOrderedConfluence(appId, roomId, userId);
        // If the room query returns null, nothing else happens: no meeting is entered, state is
        // unchanged, and no main-stat object is created.
        if (confluenceInfo != null) {
            // The room id here comes from the server reply, while the roomId field keeps the
            // caller's value for statistics.
            VideoMeetingParam meetingParams = new VideoMeetingParam();
            meetingParams.roomId = confluenceInfo.roomId;
            meetingParams.password = password;
            meetingParams.customerId = userId;
            meetingParams.stsServer = confluenceInfo.vtmIp;
            meetingParams.stsPort = confluenceInfo.vtmPort;
            meetingParams.vcServer = confluenceInfo.controlServerIp;
            meetingParams.vcPort = confluenceInfo.controlServerPort;
            meetingParams.clientId = confluenceInfo.clientId;
            // This side always joins as a USER client; onJoinRoom flags other participants whose
            // type is DEVICE.
            meetingParams.clientType = EZRtcParam.ClientType.USER.value;
            if (debugFilePath != null)
                meetingParams.debugFilePath = debugFilePath;

            // The enter request is made before state becomes JOINING. Because this method and the
            // media toggles are synchronized, a toggle called meanwhile waits and then sees
            // JOINING.
            mMeeting.enterMeeting(meetingParams);

            state = EZRtcParam.State.JOINING;
            // Applies an earlier enableLocalVideo(true) call that could not start video before a
            // room existed.
            if (enableLocalVideo) {
                mMeeting.startVideo();
            }

            // 每次进入会议室都新建一个主流程统计对象
            mainStat = new ERTCMainStat();
            // A fresh main-stat object is made on each entry, so counters from an earlier room do
            // not carry into this one; the local stats callbacks add to it afterwards.
            mainStat.enter(3);

            // 获取网络类型信息
            initNetInfo();
        }
    }

    // 拉去日志根地址
    private void getUploadParam(final String appId) {
        // Runs on its own thread so enterRoom is not blocked. uploadParam stays null until this
        // finishes, and rtcStatisticListener checks for that before reading location fields.
        new Thread(new Runnable() {
            public void run() {
                try {
                    uploadParam = HttpApi.getUploadParam(appId);
                    // Points the ERTC log manager at the returned address with the returned enable
                    // flag, then applies the server's statistics interval to later main-stat runs.
                    ERTCDcLogManager.getInstance().setEZLOG_URL(uploadParam.dclogAddress, uploadParam.enabled);
                    setInterval(uploadParam.statInterval);
                } catch (BaseException e) {
                    // A failure is only printed, so the log address and the interval keep their
                    // earlier values.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * @param roomId            会议id
     * @param deviceSerial      设备序列号
     * @param channelNo         设备通道号
     * @param streamType        设备流类型
     * @param joinAVMode        设备推模式
     * @param maxActiveDelaySec 该链接的超时时间，超过时间会主动断开链接
     */
    public synchronized void deviceEnterRoom(final int roomId, final String deviceSerial,
                                             final int channelNo, final EZRtcParam.StreamType streamType,
                                             final EZRtcParam.JoinAVMode joinAVMode, final int maxActiveDelaySec) {
        // The HTTP work runs on a new thread, so the synchronized lock only covers creating that
        // thread. Errors come back later through callback.onDeviceStateError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceToken = null;
                int devicesTokenType = EvcParamValueEnum.EvcAuthType.DEVICE_TOKEN.code;
                try {
                    // A failure to fetch the token is printed and leaves deviceToken null, which
                    // skips the request without notifying the callback.
                    deviceToken = StreamTokenManager.getInstance().getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null stream type falls back to MAIN, and a null join mode falls back to
                // TWO_WAY_AV_MODE.
                final EZRtcParam.StreamType finalStreamType = null == streamType ? EZRtcParam.StreamType.MAIN : streamType;
                final EZRtcParam.JoinAVMode finalJoinAVMode = null == joinAVMode ? EZRtcParam.JoinAVMode.TWO_WAY_AV_MODE : joinAVMode;

                if (null != deviceToken) {
                    try {
                        HttpApi.deviceEnterRoom(roomId, deviceSerial, channelNo, finalStreamType.value,
                                finalJoinAVMode.value, maxActiveDelaySec, devicesTokenType, deviceToken);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        // Runs on the worker thread, so the listener is read at the time of the
                        // failure, not at the time of the call.
                        if (callback != null) {
                            callback.onDeviceStateError(e.getErrorCode(), e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * @param roomId       会议id
     * @param deviceSerial 设备序列化
     * @param channelNo    设备通道号
     */
    public synchronized void deviceKickoutRoom(final int roomId, final String deviceSerial, final int channelNo) {
        // Follows the same pattern as deviceEnterRoom: fetch the token, send the request on a new
        // thread, and report errors asynchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceToken = null;
                int devicesTokenType = EvcParamValueEnum.EvcAuthType.DEVICE_TOKEN.code;
                try {
                    deviceToken = StreamTokenManager.getInstance().getToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a token, no request is made and no error is reported.
                if (null != deviceToken) {
                    try {
                        HttpApi.devicekickoutRoom(roomId, deviceSerial, channelNo, devicesTokenType, deviceToken);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onDeviceStateError(e.getErrorCode(), e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 退出房间
     */
    @Override
    public void exitRoom() {
        // The base exit runs first. Main stats then stop so the final values are settled before
        // the engine's statistics are read and submitted, and the meeting is exited last.
        super.exitRoom();
        stopMainStat();
        String info = mMeeting.getStatistics();
        EZDcLogManager.getInstance().submit(mRootStatistics, info);
        mMeeting.exitMeeting();
    }

    /**
     * 解散房间
     */
    public void dissolveRoom() {
        // Main stats stop first. Statistics are then read and submitted before the meeting is
        // dissolved.
        stopMainStat();
        String info = mMeeting.getStatistics();
        EZDcLogManager.getInstance().submit(mRootStatistics, info);
        mMeeting.dissolveMeeting();
    }

    /**
     * 开始屏幕共享
     *
     * @param activity             页面
     * @param requestCode          请求Code
     * @param onApplyResultListener 结果回调
     */
    @Override
    public void startScreenShareWithName(Activity activity, int requestCode, String uploadedName, final EZRtc.OnApplyResultListener onApplyResultListener) {
        // The engine's result is reduced to a boolean: 1 becomes true, and any other value becomes
        // false.
        mMeeting.startShareScreen(activity, requestCode, uploadedName, new EZVideoMeeting.OnScreenStartListener() {
            @Override
            public void onScreenShareResult(int result) {
                onApplyResultListener.onResult(result == 1);
            }
        });
    }


    /**
     * 停止屏幕共享
     */
    @Override
    public void stopScreenShare() {
        mMeeting.stopShareScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity forwards its results here so the engine can receive the reply to the
        // request made with requestCode.
        mMeeting.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置本地预览
     *
     * @param surface Surface
     * @param width   预览宽度
     * @param height  预览高度
     */
    public void setLocalWindow(Surface surface, int width, int height) {
        mMeeting.setLocalView(surface, width, height);
    }

    /**
     * 设置远端视频窗口
     *
     * @param surface      Surface
     * @param userId       远端的用户id
     * @param rtcStreamType 是否是大流
     */
    public void setRemoteWindow(Surface surface, String userId, EZRtcParam.StreamType rtcStreamType) {
        // Starts as INVALID, so a stream type that matches no case is passed through as invalid.
        // MAIN maps to the big-video sub stream, and SUB maps to the small one.
        ConstVideoMeeting.StreamState streamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
        switch (rtcStreamType) {
            case MAIN:
                streamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
                break;
            case SUB:
                streamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO;
                break;
            default:
                break;
        }

        // A user not yet seen in onJoinRoom has no client id, so the call does nothing instead of
        // sending a wrong id.
        Integer clientId = mClientMap.get(userId);
        if (clientId != null) {
            mMeeting.setRemoteWindow(surface, clientId, streamState);
        }
    }

    /**
     * 设置远端屏幕共享视频窗口
     *
     * @param surface Surface
     */
    @Override
    public void setScreenShareWindow(Surface surface) {
        // The screen-share window is bound to client id 0 with the big-video stream, whichever
        // user is sharing.
        mMeeting.setRemoteWindow(surface, 0, ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO);
    }

    /**
     * 开启本地视频，根据状态做相应释放处理
     *
     * @param enabled 是否开启
     */
    public synchronized void enableLocalVideo(boolean enabled) {
        // The flag is stored even when video cannot start yet, so enterRoom can start video later.
        this.enableLocalVideo = enabled;

        if (enabled) {
            // Enabling in any state other than JOINING or SUCCEED stops video instead of starting
            // it.
            if (state == EZRtcParam.State.SUCCEED || state == EZRtcParam.State.JOINING) {
                mMeeting.startVideo();
            } else {
                mMeeting.stopVideo();
            }
        } else {
            mMeeting.stopVideo();
        }
    }

    /**
     * 开启本地小流视频
     *
     * @param enabled 是否开启
     */
    @Override
    public synchronized void enableLocalSmallVideo(boolean enabled) {
        // Unlike the main stream, no flag is stored here, so enterRoom will not start small video
        // later on its own.
        if (enabled) {
            if (state == EZRtcParam.State.JOINING || state == EZRtcParam.State.SUCCEED) {
                mMeeting.startSmallVideo();
            } else {
                mMeeting.stopSmallVideo();
            }
        } else {
            mMeeting.stopSmallVideo();
        }
    }

    /**
     * 开启本地音频
     *
     * @param enabled               是否开启
     * @param onApplyResultListener 结果回调
     */
    @Override
    public synchronized void enableLocalAudio(boolean enabled, final EZRtc.OnApplyResultListener onApplyResultListener) {
        if (enabled) {
            if (state == EZRtcParam.State.JOINING || state == EZRtcParam.State.SUCCEED) {
                // A start result of 1 means success. The listener is called only on this path;
                // when audio is stopped instead, it is never called.
                mMeeting.startAudio(new EZVideoMeeting.OnAudioStartListener() {
                    @Override
                    public void onAudioStartResult(int startResult) {
                        onApplyResultListener.onResult(startResult == 1);
                    }
                });
            } else {
                mMeeting.stopAudio();
            }
        } else {
            mMeeting.stopAudio();
        }
    }

    /**
     * 切换摄像头
     */
    @Override
    public void switchCamera() {
        // Switches through the shared CameraHolder instance directly rather than through the
        // meeting engine.
        CameraHolder.instance().switchCamera();
    }

    /**
     * 释放资源
     */
    public void release() {
        mMeeting.release();
    }

    @Override
    public void onJoinRoom(BavClientJoinInfo bavClientJoinInfo) {
        // The custom id is read from a zero-terminated native byte buffer using byteToString.
        String uId = byteToString(bavClientJoinInfo.m_sCustomId);
        // The mapping is stored even when no callback is set, so later id lookups still work. A
        // repeated join by the same user overwrites the old client id.
        mClientMap.put(uId, bavClientJoinInfo.m_uClientId);

        if (callback != null) {
            ClientJoinInfo joinInfo = new ClientJoinInfo();
            joinInfo.roomId = bavClientJoinInfo.m_uRoomId;
            joinInfo.customId = uId;
            joinInfo.userName = byteToString(bavClientJoinInfo.m_szUserName);
            // A participant counts as a device when its native client type equals the DEVICE
            // value.
            joinInfo.isDevice = bavClientJoinInfo.m_iCltType == EZRtcParam.ClientType.DEVICE.value;

            callback.onUserJoinRoom(joinInfo);
        }
    }

    @Override
    public void onQuitRoom(int roomId, int clientId) {
        // An unknown client id maps to "", so the remove affects nothing and the callback receives
        // an empty id.
        String uId = getUserId(clientId);
        mClientMap.remove(uId);

        if (callback != null) {
            callback.onUserQuitRoom(uId);
        }
    }

    @Override
    public void onFirstFrameDisplayed(int width, int height, int clientId) {
        if (callback != null) {
            String id = getUserId(clientId);
            callback.onFirstFrameDisplayed(width, height, id);
        }
    }

    @Override
    public void onBadNet(int accumulatedTime, int clientId) {

    }

    @Override
    public void onClientVolume(int clientId, int volume) {
        if (callback != null) {
            String userId = getUserId(clientId);
            callback.onUserVolume(userId, volume);
        }
    }


    @Override
    public void onClientVideoAvailable(BavClientVideoAvailable bavClientVideoAvailable) {
        if (callback != null) {
            // The availability value is forwarded as is, whereas the audio and share handlers
            // below turn it into a boolean by comparing it with 1.
            String uId = getUserId(bavClientVideoAvailable.m_uClientId);
            callback.onUserVideoStateChanged(uId, bavClientVideoAvailable.m_sAvailable);
        }
    }

    @Override
    public void onClientAudioAvailable(BavClientAudioAvailable bavClientAudioAvailable) {
        if (callback != null) {
            String uId = getUserId(bavClientAudioAvailable.m_uClientId);
            callback.onUserAudioStateChanged(uId, bavClientAudioAvailable.m_sAvailable == 1);
        }
    }

    @Override
    public void onShareStateChange(BavClientShareAvailable bavClientShareAvailable) {
        if (callback != null) {
            String uId = getUserId(bavClientShareAvailable.m_uClientId);
            callback.onShareStateChanged(uId, bavClientShareAvailable.m_sAvailable == 1);
        }
    }

    @Override
    public void onClientUpdated(BavClientJoinInfo bavClientJoinInfo) {
    }

    @Override
    public void onClientNetQuality(int clientId, ConstVideoMeeting.NetQuality netQuality) {
        if (callback != null) {
            String userId = getUserId(clientId);
            // The native quality is converted through its numeric value into the public NetQuality
            // enum.
            callback.onUserNetQualityChanged(userId, EZRtcParam.NetQuality.make(netQuality.getValue()));
        }
    }

    /**
     * 统计数据
     *
     * @param statistics 统计数据
     */
    @Override
    public void onNetStatistics(final BavClientStatistics statistics) {
        // Sampling runs on the single worker so the delivering thread returns quickly, and records
        // are submitted in arrival order.
        cpuThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                EZLogRtcDetailParams rtcDetailParams = new EZLogRtcDetailParams();
                // Uses the session id cached in mRootStatistics, the same one carried by the other
                // statistics records.
                rtcDetailParams.sid = mRootStatistics.sid;
                rtcDetailParams.detailUserId = getUserId(statistics.m_uClientId);

                TeleDeviceManager.CPUUsage cpuUsage = TeleDeviceManager.getCPU();
                rtcDetailParams.idleCPUUsage = cpuUsage.idlePercent;
                rtcDetailParams.userCPUUsage = cpuUsage.processUsedPercent;
                // The memory readings are cast to int, so any fractional part is dropped.
                rtcDetailParams.idleMemUsage = (int) TeleDeviceManager.getIdleMemory(mContext);
                rtcDetailParams.userMemUsage = (int) TeleDeviceManager.getTempMemory();

                // The raw native statistics string is submitted together with the sampled CPU and
                // memory values.
                EZDcLogManager.getInstance().submit(rtcDetailParams, statistics.m_strStatistics);
            }
        });
    }

    @Override
    public void onJoinSucceed() {
        // State is set before stats start and before the callback runs, so a listener that toggles
        // media from onJoinSucceed already sees SUCCEED.
        state = EZRtcParam.State.SUCCEED;
        // 入会成功启动主流程统计
        startMainStat(interval);
        if (callback != null) {
            callback.onJoinSucceed();
        }
    }

    @Override
    public void onMoveOut(ConstVideoMeeting.MoveRoomReason reason) {
        // Being moved out marks the session FAILED and stops the main stats, so later media enable
        // calls stop media instead of starting it.
        state = EZRtcParam.State.FAILED;
        stopMainStat();
        if (callback != null) {
            callback.onMoveOut(EZRtcParam.MoveRoomReason.make(reason.getValue()));
        }
    }

    @Override
    public void onError(int error) {
        // Only codes above 50000 change state. For example, 50001 marks the session FAILED, while
        // 50000 or lower is only forwarded.
        if (error > 50000) {
            state = EZRtcParam.State.FAILED;
        }
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onNotify(int notifyCode) {

    }


    @Override
    public void onLocalVideoStats(BavClientSBavLocalVideoStats stats, int width, int height) {
        // This class uses mediaType 1 for video records and 2 for audio. The CPU fields are left
        // at zero in send records.
        if (rtcStatisticListener != null) {
            RTCSendDetailStat rtcSendDetailStat = new RTCSendDetailStat();
            rtcSendDetailStat.mediaType = 1;
            rtcSendDetailStat.appCpu = 0.0f;
            rtcSendDetailStat.systemCpu = 0.0f;

            VideoStatCollection videoStatCollection = new VideoStatCollection();
            VideoStatCollection.VideoStat videoStat = new VideoStatCollection.VideoStat();
            videoStat.width = width;
            videoStat.height = height;
            videoStat.bitRate = stats.sentBitrate;
            videoStat.frameRate = stats.sentFrameRate;
            videoStat.streamType = ERTCStreamTypeUtils.getStreamType(stats.streamType);

            // Each callback produces a collection holding a single video entry, with packet loss
            // stored at the collection level.
            videoStatCollection.videoList.add(videoStat);
            videoStatCollection.packetLossRate = stats.packetLossRate;
            rtcSendDetailStat.rtcStats = GsonUtils.toJson(videoStatCollection);
            rtcStatisticListener.onDetailStatistics(rtcSendDetailStat);

            // The sent bitrate is also added to the main-flow totals. mainStat is created in
            // enterRoom, so this relies on a room having been entered.
            mainStat.accuVideoByte(videoStat.bitRate);
        }
    }

    @Override
    public void onLocalAudioStats(BavClientSBavLocalAudioStats stats) {
        // Reports with a sent bitrate of zero or less are skipped completely, so neither a record
        // is sent nor the main-flow total updated.
        if (rtcStatisticListener != null && stats.sentBitrate > 0) {
            RTCSendDetailStat rtcSendDetailStat = new RTCSendDetailStat();
            rtcSendDetailStat.mediaType = 2;
            rtcSendDetailStat.appCpu = 0.0f;
            rtcSendDetailStat.systemCpu = 0.0f;

            SendAudioStatCollection audioStatCollection = new SendAudioStatCollection();

            audioStatCollection.packetLossRate = stats.packetLossRate;

            audioStatCollection.audio = new SendAudioStatCollection.SendAudioStat();
            audioStatCollection.audio.bitRate = stats.sentBitrate;
            rtcSendDetailStat.rtcStats = GsonUtils.toJson(audioStatCollection);
            rtcStatisticListener.onDetailStatistics(rtcSendDetailStat);

            mainStat.accuAudioByte(audioStatCollection.audio.bitRate);
        }
    }

    @Override
    public void onRemoteVideoStats(BavClientSBavRemoteVideoStats stats, int width, int height) {
        if (rtcStatisticListener != null) {
            RTCRecvDetailStat rtcRecvDetailStat = new RTCRecvDetailStat();
            rtcRecvDetailStat.mediaType = 1;
            rtcRecvDetailStat.remoteUserId = getUserId(stats.clientId);

            ReceiveVideoStatCollection receiveVideoStatCollection = new ReceiveVideoStatCollection();
            ReceiveVideoStatCollection.VideoStat videoStat = new ReceiveVideoStatCollection.VideoStat();
            videoStat.width = width;
            videoStat.height = height;
            videoStat.bitRate = stats.receivedBitrate;
            videoStat.frameRate = stats.receivedFrameRate;
            videoStat.streamType = ERTCStreamTypeUtils.getStreamType(stats.streamType);
            videoStat.packetLossRate = stats.packetLossRate;
            videoStat.frozenRate = stats.frozenRate;
            videoStat.frozenTime = stats.totalFrozenTime;


            receiveVideoStatCollection.video = videoStat;
            rtcRecvDetailStat.rtcStats = GsonUtils.toJson(receiveVideoStatCollection);
            rtcStatisticListener.onDetailStatistics(rtcRecvDetailStat);

            // The received frame size is fed into main stats before the inherited remote-time
            // accumulation runs.
            mainStat.accuRemoteVideoTime(videoStat.width, videoStat.height);
            accuRemoteVideoTime();
        }
    }

    /**
     * Reverse lookup from native client id to custom user id by scanning every entry. Returns ""
     * when the client id is unknown. If two user ids share a client id, the first one in the map's
     * iteration order wins.
     */
    private String getUserId(int clientId) {
        for (Map.Entry<String, Integer> entry : mClientMap.entrySet()) {
            if (entry.getValue() == clientId) {
                return entry.getKey();
            }
        }

        return "";
    }

    @Override
    public void onRemoteAudioStats(BavClientSBavRemoteAudioStats stats) {
        // Remote audio produces only a detail record; unlike the other stats handlers, it does not
        // update mainStat.
        if (rtcStatisticListener != null) {
            RTCRecvDetailStat rtcRecvDetailStat = new RTCRecvDetailStat();
            rtcRecvDetailStat.mediaType = 2;
            rtcRecvDetailStat.remoteUserId = getUserId(stats.clientId);

            ReceiveAudioStatCollection receiveAudioStatCollection = new ReceiveAudioStatCollection();
            ReceiveAudioStatCollection.ReceiveAudioStat audioStat = new ReceiveAudioStatCollection.ReceiveAudioStat();
            audioStat.bitRate = stats.receivedBitrate;
            audioStat.packetLossRate = stats.packetLossRate;
            audioStat.frozenRate = stats.frozenRate;
            audioStat.frozenTime = stats.totalFrozenTime;

            receiveAudioStatCollection.audio = audioStat;
            rtcRecvDetailStat.rtcStats = GsonUtils.toJson(receiveAudioStatCollection);
            rtcStatisticListener.onDetailStatistics(rtcRecvDetailStat);
        }
    }

    @Override
    public void onRcvLog(int log_level, String log) {
        // The log level is dropped, and only the text reaches logCallback.
        if (logCallback != null) {
            logCallback.onRecvLog(log);
        }
    }

    /**
     * As an instance field initializer, this listener exists before the constructor body passes it
     * to setStatisticListener.
     */
    private final RtcStatisticListener rtcStatisticListener = new RtcStatisticListener() {
        @Override
        public void onDetailStatistics(ERTCDetailStatistics statistics) {
            // Identity fields are read at submit time, so records produced after a new enterRoom
            // carry the new app, room and user.
            statistics.appId = mAppId;
            statistics.roomId = String.valueOf(roomId);
            statistics.userId = userId;
            statistics.sid = mRootStatistics.sid;
            ERTCDcLogManager.getInstance().submit(statistics);
        }

        @Override
        public void onMainStatistics(ERTCMainStat rtcMainStat) {
            rtcMainStat.appId = mAppId;
            rtcMainStat.roomId = String.valueOf(roomId);
            rtcMainStat.userId = userId;
            rtcMainStat.sid = mRootStatistics.sid;

            // The location fields stay unset until the upload-param thread has stored its reply.
            if (null != uploadParam) {
                rtcMainStat.ip = uploadParam.ip;
                rtcMainStat.isp = uploadParam.isp;
                rtcMainStat.province = uploadParam.province;
            }

            // The OS version, device model and connection type are read again on every report
            // rather than cached.
            rtcMainStat.osVersion = "Android " + Build.VERSION.RELEASE;
            rtcMainStat.devModel = Build.BRAND + " " + Build.MODEL;
            rtcMainStat.netType = ERTCConnectionDetector.getConnectionType(mContext);

            ERTCDcLogManager.getInstance().submit(rtcMainStat);
        }
    };

    /**
     * Measures the name up to the first zero byte and decodes that many bytes from index 0
     * using the platform default charset. A buffer such as 'a','b','c',0,'x' gives "abc", and an
     * all-zero buffer gives "".
     */
    private String byteToString(byte[] b) {
        int nNameLen = 0;
        for (int i = 0; i < b.length && b[i] != 0; ++i) {
            nNameLen++;
        }
        return new String(b, 0, nNameLen);
    }

    /**
     * Filled by initNetInfo: net is 0 for Wi-Fi and 1 for any other named network, and netType
     * holds the name only in the latter case.
     */
    private int net;
    private String netType;

    /**
     * 取得网络类型信息
     */
    private void initNetInfo() {
        String typeName = Utils.getNetTypeName(mContext);
        // The comparison ignores case. An empty type name leaves both fields as they were from any
        // earlier room.
        if ("WIFI".equalsIgnoreCase(typeName)) {
            net = 0;
        } else if (!TextUtils.isEmpty(typeName)) {
            net = 1;
            netType = typeName;
        }
    }

    /**
     * 设置bav日志级别
     *
     * @param bavLevel 日志级别
     */
    public void setBavLevel(ConstVideoMeeting.BavLogLevel bavLevel) {
        // Sets the native log level for the whole SDK, not just this instance.
        EZGlobalSDK.setBavLevel(bavLevel);
    }
}
