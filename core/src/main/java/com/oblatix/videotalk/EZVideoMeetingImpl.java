/*
 * Connects an app-facing video meeting API to a native library called through JNA. The constructor
 * creates a native handle and a task-queue thread, and later calls pass that handle back to the
 * native side. Local capture uses separate recorder objects for the big camera stream, the small
 * camera stream, the microphone and the screen; each is created lazily and then told to push data.
 * mStreamState records which camera streams are being sent and is synced to the native side after
 * each change. Native events reach onMsg on the caller's thread, where the native struct is read
 * into Java fields and most app callbacks are then posted to the task-queue handler. Microphone
 * and screen share start in two steps: a start call asks the native side, capture begins only when
 * the matching result event arrives, and applyLock guards the listener and recorder shared by the
 * two steps.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.bean.RemoteViewData;
import com.oblatix.videotalk.custom.SoftAudioController;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientMoveOut;
import com.oblatix.videotalk.jna.BavClientNetQuality;
import com.oblatix.videotalk.jna.BavClientOpenMic;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientSBavLocalAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavLocalVideoStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientScreenShare;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStatistics;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.BavClientVolume;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.MoveRoomReason;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.NetQuality;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting.StreamState;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements MsgCallback so the instance itself can be handed to ez_meeting_create and receive
 * every native event through onMsg.
 */
public class EZVideoMeetingImpl implements JNAApi.MsgCallback {
    private final static String TAG = "EZVideoMeetingImpl";
    //c库传过来的指针
    private long mNative;
    //任务管理
    private TaskManager mTaskManager;
    //运行在任务队列线程上的handler，用于将底层线程回调的数据转移到该线程执行
    private Handler mHandler;
    //全局sdk的上下文
    private Context mContext;
    //大流视频
    private EZCameraRecorder mVideoRecorder;
    //小流视频
    private EZCameraRecorder mSmallVideoRecorder;
    //预览显示的view
    private MyRenderer myRenderer;
    /**
     * Set by setCameraLivingView together with a new renderer attached to that view; passing null
     * clears both.
     */
    private CameraLivingView mView;
    //流状态
    private StreamState mStreamState = StreamState.BAV_STREAM_INVALID;
    //回调接口
    private EZVideoMeetingCallBack mCallBack;
    /**
     * Target for native log lines forwarded by mLogCallback; while it is null those lines are
     * dropped.
     */
    private EZLogCallback mEZLogCallback;
    //麦克风推流
    private EZMicPhoneRecorder mAudioRecorder;
    //屏幕推流
    private EZScreenRecorder mEzScreenRecorder;
    //屏幕分享结果回调
    private EZVideoMeeting.OnScreenStartListener onScreenStartListener;
    //打开麦克风结果回调
    private EZVideoMeeting.OnAudioStartListener onAudioStartListener;
    //申请权限锁
    private final Object applyLock = new Object();
    //请求MediaProjection返回的code
    private int requestMediaProjection;
    //相机参数配置
    private VideoConfiguration videoConfiguration;
    /**
     * Starts as 320x240 with a bitrate range of 200*1024 to 800*1024 (204800 to 819200). It
     * configures the small recorder when that is built and supplies the width and height reported
     * in small-stream local stats.
     */
    private VideoConfiguration smallVideoConfiguration;
    /**
     * Stays null until setAudioConfiguration is called. While null, enterMeeting sends audio type
     * 0, startAudioInner builds the normal controller, and startAudio reports the default
     * configuration's bitrate.
     */
    private AudioConfiguration mAudioConfiguration;
    /**
     * Replaced by the configuration the screen recorder returns once permission is granted, so
     * share-stream stats report the size actually captured.
     */
    private VideoConfiguration shareScreenConfig;

    //远端画面信息
    private Map<String, RemoteViewData> remoteViewDataMap = new HashMap<>();

    /**
     * Set in enterMeeting and compared with network-quality events to decide which event describes
     * this client.
     */
    private int mSelfId;
    /**
     * Copied from the meeting parameters in enterMeeting and returned by getRoomId; it is not
     * cleared on exit.
     */
    private int mRoomId = 0;
    /**
     * -1 means nobody is sharing; otherwise it holds the id of the sharing client, taken from
     * share-availability events.
     */
    private int mShareId = -1;
    /**
     * Cached from network-quality events whose client id equals mSelfId; it stays UNKNOWN until
     * the first such event.
     */
    private NetQuality mSelfNetQuality = NetQuality.BAV_NETWORK_QUALITY_UNKNOWN;

    /**
     * Kept in a field because the native side keeps calling it after ez_meeting_create, and a JNA
     * callback object that has been garbage collected can no longer be invoked.
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        // Called on a native thread. The text is read as a NUL-terminated string starting at
        // offset 0 of pData.
        @Override
        public void onLog(Pointer pData, int nDataLen, long pUser) {
            //读取到日志信息
            String log = pData.getString(0);
            // Forwarded at level 1 only when both the text and a log listener are present.
            if (log != null && mEZLogCallback != null) {
                mEZLogCallback.onRcvLog(1,log);
            }
        }
    };

    static {
        // Runs once, when the class is loaded and before any instance creates a native handle; it
        // also sets the native log level to INFO.
        EZVideoTalk.getSdkVersionInfo();
        EZGlobalSDK.setBavLevel(ConstVideoMeeting.BavLogLevel.BAV_LOG_LEVEL_INFO);
    }

    /**
     * The steps run in order: TaskManager first, because the handler is bound to its looper, and
     * the handler before any recorder that is given it. If ez_meeting_create returns 0,
     * enterMeeting later refuses with -1.
     */
    EZVideoMeetingImpl(Context context) {
        this.mContext = context;
        //初始化任务队列
        mTaskManager = new TaskManager();
        //在任务队列的looper上创建handler
        mHandler = new Handler(mTaskManager.getLooper());
        //创建C的资源指针，通过JNA技术相互调用
        mNative = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
        // A renderer on the application context exists from the start so setLocalView works
        // without a view; setCameraLivingView replaces it.
        myRenderer = new MyRenderer(context.getApplicationContext());
        // The big-stream and screen configurations start from builder defaults, changing only
        // setIfi to 2.
        videoConfiguration = new VideoConfiguration.Builder().setIfi(2).build();
        smallVideoConfiguration = new VideoConfiguration.Builder()
                .setSize(320, 240)
                .setBps(200 * 1024, 800 * 1024)
                .setIfi(2).build();
        shareScreenConfig =  new VideoConfiguration.Builder().setIfi(2).build();
    }

    /**
     * Turns logging on or off on both the Java side and the native side together.
     */
    void setLogPrintEnable(boolean enabled) {
        LogUtil.setLogPrintEnable(enabled);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enabled);
    }

    /**
     * Call this before any camera recorder is built: recorders receive the renderer current at
     * their construction, and replacing the field afterwards does not change what they were given.
     */
    void setCameraLivingView(CameraLivingView view) {
        if (view != null) {
            myRenderer = new MyRenderer(view.getContext().getApplicationContext());
            view.setRenderer(myRenderer);
        } else {
            myRenderer = null;
        }
        mView = view;
    }

    /**
     * 设置本地显示画面
     *
     * @param widthLcdPort  本地显示画面长度 单位：像素
     * @param heightLcdPort 本地显示画面高度 单位：像素
     */
    void setLocalView(Surface surface, int widthLcdPort, int heightLcdPort) {
        // The preview size is set first. A non-null surface then starts the big camera recorder
        // (nothing happens if it already exists), and only after that is the surface handed to the
        // renderer. A null surface, as release passes, clears the renderer's surface and leaves
        // the recorders alone.
        this.myRenderer.setPreviewSize(widthLcdPort, heightLcdPort);
        if (surface != null) startVideoDefault();
        this.myRenderer.setPreviewSurface(surface);
    }

    /**
     * 开窗
     *
     * @param clientId   远端的UID
     * @param streamType 流的类型
     * @return 0成功，-1失败
     */
    int setRemoteWindow(Surface surface, int clientId, StreamState streamType) {
        // A null stream type returns -1 without calling the native side; otherwise the result of
        // NativeAPI.setDisplay is returned.
        if (streamType == null) {
            return -1;
        }
        return NativeAPI.setDisplay(mNative, surface, clientId, streamType.getValue());
    }

    /**
     * 开启视频通话
     *
     * @param videoMeetingParam 参数
     * @return 0成功，-1失败
     */
    synchronized int enterMeeting(final VideoMeetingParam videoMeetingParam) {
        // Synchronized with the other meeting calls, so it cannot overlap exit, dissolve or
        // stream-state changes made through this instance.
        LogUtil.d(TAG, "enterConfluence");
        if (mNative == 0) {
            return -1;
        }

        // Room and self ids are stored before the native call, so getRoomId and getSelfId report
        // them even when the enter attempt fails.
        mRoomId = videoMeetingParam.roomId;
        mSelfId = videoMeetingParam.clientId;

        BavClientStructureConfluenceParam.ByReference param = new BavClientStructureConfluenceParam.ByReference();
        // Client type is narrowed to a byte, so only its low 8 bits reach the native struct.
        param.m_iCltType = (byte) videoMeetingParam.clientType;
        param.m_iRoomId = videoMeetingParam.roomId;
        param.m_uClientId = videoMeetingParam.clientId;
        // Each string is copied as bytes in the platform default charset into the start of a fixed
        // native buffer; the rest of the buffer is left as it was allocated.
        System.arraycopy(videoMeetingParam.password.getBytes(), 0, param.m_szPassword, 0, videoMeetingParam.password.getBytes().length);
        System.arraycopy(videoMeetingParam.customerId.getBytes(), 0, param.m_szCustomId, 0, videoMeetingParam.customerId.getBytes().length);
        System.arraycopy(videoMeetingParam.stsServer.getBytes(), 0, param.m_szStsAddr, 0, videoMeetingParam.stsServer.getBytes().length);
        System.arraycopy(videoMeetingParam.vcServer.getBytes(), 0, param.m_szVcAddr, 0, videoMeetingParam.vcServer.getBytes().length);
        // Ports are narrowed to short, which keeps the same 16 bits, so 50000 is stored as -15536
        // and reads back as 50000 when treated as unsigned.
        param.m_iStsPort = (short) videoMeetingParam.stsPort;
        param.m_iVcPort = (short) videoMeetingParam.vcPort;
        System.arraycopy(videoMeetingParam.extensions.getBytes(), 0, param.m_szExtensionParas, 0, videoMeetingParam.extensions.getBytes().length);
        System.arraycopy(videoMeetingParam.debugFilePath.getBytes(), 0, param.m_szFilePath, 0, videoMeetingParam.debugFilePath.getBytes().length);
        param.m_audioType = mAudioConfiguration == null ? 0 : mAudioConfiguration.audioType;
        // write() copies the Java field values into the struct's native memory; without it the
        // native side would not see the values assigned above.
        param.write();

        LogUtil.d(TAG, "enterConfluence" + param.toJson());
        return JNAApi.sJNAApi.ez_meeting_enter(mNative, param);
    }

    /**
     * 获取当前质量统计信息
     */
    synchronized String getStatistics() {
        // Returns the native side's statistics string as JNA converts it.
        return JNAApi.sJNAApi.ez_get_statistics(mNative);
    }

    /**
     * 退出音视频通话
     */
    synchronized void exitMeeting() {
        // Leaves the meeting with argument 0. The local recorders are not stopped here; release
        // does that.
        JNAApi.sJNAApi.ez_meeting_exit(mNative, 0);
    }

    /**
     * 解散房间
     */

    synchronized void dissolveMeeting() {
        // Asks the native side to dissolve the room.
        JNAApi.sJNAApi.ez_meeting_dissolve(mNative);
    }

    /**
     * 开启本地大流视频
     */
    synchronized int startVideo() {
        // The first call creates and starts the big recorder. Later calls ask the existing
        // recorder for a sync frame instead, so receivers get a frame they can decode as soon as
        // pushing resumes.
        if (mVideoRecorder == null) {
            startVideoDefault();
        } else {
            mVideoRecorder.requestSyncFrame();
        }

        mVideoRecorder.setCanPushData(true);
        // The state is set to big-only even when the small stream is running, so a BOTH state is
        // downgraded here.
        mStreamState = StreamState.BAV_SUB_STREAM_BIG_VIDEO;
        int code = JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        // Reports the big configuration's bitrate to the native side. Only the result of the state
        // sync is returned.
        JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, mStreamState.getValue(), videoConfiguration.bps);
        return code;
    }

    /**
     * Not synchronized. It starts camera capture into the renderer but does not enable pushing;
     * startVideo does that. setLocalView uses it to show a preview before video is sent.
     */
    void startVideoDefault() {
        if (mVideoRecorder == null) {
            this.mVideoRecorder = new EZCameraRecorder(this.myRenderer);
            // The recorder sends its data through the native handle and the task-queue handler
            // under the video stream type.
            this.mVideoRecorder.setHandler(mNative, mHandler, EZStreamDataType.BAV_CLIENT_STREAM_VIDEO);
            if (videoConfiguration != null) {
                this.mVideoRecorder.setVideoConfiguration(videoConfiguration);
            }
            this.mVideoRecorder.start();
        }
    }

    /**
     * 关闭本地视频推流，同时停止小流
     */
    synchronized int stopVideo() {
        // The small recorder is fully stopped, but the big one only stops pushing, so the camera
        // and preview keep running.
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.setCanPushData(false);
            // The invalid state is synced only when a big recorder exists; the method returns 0 in
            // every case.
            mStreamState = StreamState.BAV_STREAM_INVALID;
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
        return 0;
    }

    /**
     * 预览参数配置 size和Fps
     *
     * @param cameraConfiguration
     */
    void setPreviewConfig(CameraConfiguration cameraConfiguration) {
        if (cameraConfiguration != null) {
            // Goes to the shared CameraHolder instance, so it affects every preview that uses it;
            // null is ignored.
            CameraHolder.instance().setConfiguration(cameraConfiguration);
        }
    }

    /**
     * 大流配置
     *
     * @param videoConfig
     */
    void setVideoConfig(VideoConfiguration videoConfig) {
        if (videoConfig != null) {
            // Null is ignored. The stored configuration is used when the big recorder is next
            // built and for bitrate reports and stats sizes, but a recorder that already exists is
            // not reconfigured here.
            this.videoConfiguration = videoConfig;
        }
    }

    /**
     * 小流配置
     *
     * @param videoConfig
     */
    void setSmallVideoConfig(VideoConfiguration videoConfig) {
        // Null is ignored; the same rule applies to the small recorder, which takes this
        // configuration only when it is first built.
        if (videoConfig != null) {
            this.smallVideoConfiguration = videoConfig;
        }
    }

    /**
     * 音频配置
     *
     * @param audioConfiguration 音频配置
     */
    void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        // Null is ignored. It must be set before enterMeeting for the audio type to reach the
        // native side, and before the microphone recorder is first built for it to take effect
        // there.
        if (audioConfiguration != null) {
            this.mAudioConfiguration = audioConfiguration;
        }
    }

    /**
     * 小流推流
     */
    synchronized int startSmallVideo() {
        // The small recorder is built once, with the second constructor argument true and stream
        // type 11, and is kept across stop and start.
        if (mSmallVideoRecorder == null) {
            this.mSmallVideoRecorder = new EZCameraRecorder(this.myRenderer, true);
            this.mSmallVideoRecorder.setHandler(mNative, mHandler, 11);
            if (smallVideoConfiguration != null) {
                this.mSmallVideoRecorder.setVideoConfiguration(smallVideoConfiguration);
            }
        }
        //设置可以发数据
        this.mSmallVideoRecorder.setCanPushData(true);
        // start runs on every call, which restarts the recorder after stopSmallVideo has stopped
        // it.
        this.mSmallVideoRecorder.start();
        // The state becomes BOTH whether or not the big stream is pushing at that moment.
        mStreamState = StreamState.BAV_SUB_STREAM_BOTH_VIDEO;
        int code = JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, mStreamState.getValue(), smallVideoConfiguration.bps);
        return code;
    }

    /**
     * 暂停小流推流
     */
    int stopSmallVideo() {
        // Not synchronized. Nothing is done, and 0 is still returned, when the small recorder was
        // never built.
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            if (mStreamState == StreamState.BAV_SUB_STREAM_BOTH_VIDEO) {
                //大小流同时推时退回到只推大流
                mStreamState = StreamState.BAV_SUB_STREAM_BIG_VIDEO;
            }

            // The state is synced after every stop, even when it was not BOTH and therefore did
            // not change.
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
        return 0;
    }


    /**
     * 申请打开麦克风，结果通过回调返回
     */
    void startAudio(EZVideoMeeting.OnAudioStartListener onAudioStartListener) {
        // Asks the native side to open the microphone by syncing an unmuted state. No capture
        // starts here; it begins only when the OPEN_MIC result event arrives and this listener is
        // still set.
        synchronized (applyLock) {
            this.onAudioStartListener = onAudioStartListener;
            JNAApi.sJNAApi.ez_talk_syncMuteStat(mNative, false);
            // Without an audio configuration the default one's bitrate is reported, as capture then
            // runs with the default configuration.
            AudioConfiguration audioConfiguration = mAudioConfiguration != null ? mAudioConfiguration : AudioConfiguration.createDefault();
            JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, StreamState.BAV_SUB_STREAM_AUDIO.getValue(), audioConfiguration.bps);
        }
    }

    /**
     * 启动音频采集
     *
     * @return
     */
    private int startAudioInner() {
        // Called only from the OPEN_MIC handler, with applyLock held. The recorder is built once,
        // with SoftAudioController when the audio type is 1 and NormalAudioController otherwise,
        // and later configuration changes do not reach an existing recorder.
        if (mAudioRecorder == null) {
            if (mAudioConfiguration != null && mAudioConfiguration.audioType == 1) {
                mAudioRecorder =
                        new EZMicPhoneRecorder(mContext, new SoftAudioController(mContext));
            } else {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new NormalAudioController());
            }

            this.mAudioRecorder.setHandler(mNative, mHandler, EZStreamDataType.BAV_CLIENT_STREAM_AUDIO, true);
            if (mAudioConfiguration != null) {
                this.mAudioRecorder.setAudioConfig(mAudioConfiguration);
            }
        }
        this.mAudioRecorder.setCanPushData(true);
        // The result of start is returned; any nonzero value is treated as a failure by the
        // caller.
        return this.mAudioRecorder.start();
    }

    /**
     * 停止音频采集
     */
    void stopAudio() {
        // The listener is cleared first, so an OPEN_MIC result still queued on the handler finds
        // no listener and starts no capture.
        synchronized (applyLock) {
            onAudioStartListener = null;
            JNAApi.sJNAApi.ez_talk_syncMuteStat(mNative, true);
            if (this.mAudioRecorder != null) {
                // The recorder is stopped but kept, so the next opened microphone reuses it along
                // with its controller.
                this.mAudioRecorder.stop();
            }
        }
    }

    /**
     * 麦克风静音
     *
     * @param mute true or false
     */
    void muteLocal(boolean mute) {
        // Has no effect until the microphone has been opened at least once and a recorder exists.
        if (this.mAudioRecorder != null) {
            this.mAudioRecorder.mute(mute);
        }
    }

    /**
     * 本地大流或者小流是否在推流
     *
     * @return true表示正在推视频流，false 未推流
     */
    boolean isVideoStarted() {
        // True for any stream state except invalid, so a big-only or a both-streams state counts
        // as started.
        return mStreamState != StreamState.BAV_STREAM_INVALID;
    }


    /**
     * 开启本地录制
     *
     * @param fileNameWithPath 文件名
     * @return
     */
    synchronized boolean startLocalVideoRecord(String fileNameWithPath) {
        // Missing parent directories are created first; if mkdirs fails, false is returned and
        // recording is not attempted.
        File file = new File(fileNameWithPath);
        File path = file.getParentFile();
        if (!path.exists()) {
            boolean bCreateResult = path.mkdirs();
            if (!bCreateResult) return false;
        }

        // Records from the big camera recorder, so startVideo or setLocalView must have built it
        // first.
        return this.mVideoRecorder.startLocalVideoRecord(fileNameWithPath);
    }

    /**
     * 停止本地录制
     */
    synchronized boolean stopLocalVideoRecord() {
        // Returns true without checking whether a recording was running.
        mVideoRecorder.stopLocalVideoRecord();
        return true;
    }

    /**
     * 开启远端录制
     *
     * @param fileNameWithPath 文件名
     * @param clientId         uid
     * @return
     */
    synchronized boolean startRemoteVideoRecord(String fileNameWithPath, int clientId) {
        // Same directory preparation as local recording; the native side then records the stream
        // of the given client.
        File file = new File(fileNameWithPath);
        File path = file.getParentFile();
        if (!path.exists()) {
            boolean bCreateResult = path.mkdirs();
            if (!bCreateResult) return false;
        }

        return JNAApi.sJNAApi.ez_talk_startRecordingRemote(
                mNative,
                fileNameWithPath,
                clientId);
    }

    /**
     * 停止远端录制
     *
     * @param clientId 会话唯一标识
     * @return
     */
    synchronized boolean stopRemoteVideoRecord(int clientId) {
        // Returns the native side's result for that client's recording.
        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative, clientId);
    }


//====================================分享屏幕

    /**
     * 分享大流参数配置
     *
     * @param videoConfiguration
     */
    void setShareScreenConfig(VideoConfiguration videoConfiguration) {
        // Null is ignored. The configuration is passed to the screen recorder only when permission
        // is granted in onActivityResult.
        if (videoConfiguration != null) {
            this.shareScreenConfig = videoConfiguration;
        }
    }

    /**
     * 请求用户授权开启屏幕分享
     *
     * @param activity             上下文，判断权限授权，接收用户授权结果
     * @param mediaProjectionCode  requestCode唯一标识，用于判断授权结果
     * @param shareName            开启后在流会话中的唯一标识符
     * @param onScreenStartListener 回调用户设置真正是否开启屏幕分享成功
     */
    void startShareScreen(Activity activity, int mediaProjectionCode, String shareName, EZVideoMeeting.OnScreenStartListener onScreenStartListener) {
        // The listener is stored without applyLock. The recorder is built once and reused, and the
        // request code is stored so onActivityResult can match the permission result to this
        // request.
        this.onScreenStartListener = onScreenStartListener;
        if (mEzScreenRecorder == null) {
            mEzScreenRecorder = new EZScreenRecorder(mNative, mHandler);
        }
        this.requestMediaProjection = mediaProjectionCode;
        mEzScreenRecorder.requestPermission(activity, mediaProjectionCode, shareName);
    }

    /**
     * 用户授权结果回调;
     *
     * @param requestCode 唯一标识，用于判断权限操作是否成功
     * @param resultCode  授权结果
     * @param data        授权结果需要传到录屏里面
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for the stored request code that is not RESULT_OK discards the screen recorder,
        // so the next startShareScreen builds a new one. Results for other requests are ignored.
        synchronized (applyLock) {
            // All three checks must pass: a recorder exists, the user granted permission, and the
            // result belongs to the stored request code.
            if (this.mEzScreenRecorder != null && resultCode == Activity.RESULT_OK && requestCode == requestMediaProjection) {
                // The permission intent becomes the media projection; the recorder then returns a
                // possibly adjusted configuration, which replaces the stored one.
                this.mEzScreenRecorder.createMediaProjection(data);
                //使用录屏器调整后的配置
                if (shareScreenConfig != null) {
                    shareScreenConfig = this.mEzScreenRecorder.setVideoConfiguration(shareScreenConfig);
                }

                // Announces the share to the native side with flag 1. Pushing starts only when the
                // SCREEN_SHARE_INFO event reports success.
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mEzScreenRecorder.getShareName(), 1);

                JNAApi.sJNAApi.ez_meeting_send_transport_bitrate(mNative, StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue(), shareScreenConfig.bps);

                return;
            }
            if (requestCode == requestMediaProjection) mEzScreenRecorder = null;
        }
    }

    void stopShareScreen() {
        // Clearing the listener under applyLock stops a pending share result from starting
        // capture. The recorder is stopped and the end of the share is announced with flag 0, but
        // the recorder is kept for reuse.
        synchronized (applyLock) {
            this.onScreenStartListener = null;
            if (this.mEzScreenRecorder != null) {
                this.mEzScreenRecorder.stop();
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mEzScreenRecorder.getShareName(), 0);
            }
        }
    }

    /**
     * 设置接收消息通知
     *
     * @param callBack 回调接口
     */
    void setMsgCallBack(EZVideoMeetingCallBack callBack) {
        // The callback is read again when each posted task runs, so replacing or clearing it also
        // affects events already queued.
        mCallBack = callBack;
    }

    void setLogCallback(EZLogCallback callback) {
        // Sets both the SDK-wide log callback and the one this instance uses for native log lines.
        EZGlobalSDK.setLogCallback(callback);
        this.mEZLogCallback = callback;
    }


    //===============================================消息回调======================================================

    @Override
    public int onMsg(int msgType, int msgCode, final Pointer pData, int dataLen, long pUser, final int clientId) {
        // Runs on the native thread that raised the event. Handled codes return 0 from their own
        // case, and every other code falls through to the filter at the end.
        if (msgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            //session消息
            LogUtil.i(TAG, "meeting onMsg eventCode = " + msgCode);
            switch (msgCode) {
                // The start-of-input notification is only logged and is never passed to the app.
                case EZEventCodeConstants.BAV_CLIENT_EVENT_START_INPUT_DATA:
                    LogUtil.i(TAG, "\u5f00\u59cb\u63a8\u6d41");
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CMD:
                    // The struct is read into Java fields here, before posting, so the posted task
                    // works on those copied values rather than on the native pointer.
                    final BavClientSBavCmd cmd = new BavClientSBavCmd(pData);
                    cmd.read();
                    //调整视频码率、I帧
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i(TAG, "meeting onMsg m_enInfoType = "+cmd.m_enInfoType);
                            // An encode command sets the new maximum bitrate on the recorder that
                            // matches the stream type; a recorder that was never built is skipped.
                            if(cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_ENCODE) {
                                //调整编码器参数
                                if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                    if(mVideoRecorder != null) mVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                } else if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                    if(mSmallVideoRecorder != null) mSmallVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                } else if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                    if(mEzScreenRecorder != null) mEzScreenRecorder.setScreenBps(cmd.m_struEncode.m_iMaxBitRate);
                                }
                                LogUtil.i(TAG, "\u8c03\u6574\u7f16\u7801\u5668\u53c2\u6570 m_iMaxBitRate = "+cmd.m_struEncode.m_iMaxBitRate);
                            } else if(cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_FORCE_I_FRAME) {
                                //强制I帧
                                LogUtil.i(TAG, "\u5f3a\u5236I\u5e27 m_eStreamType ="+cmd.m_eStreamType);
                                // A force-I-frame command asks the matching recorder for a sync
                                // frame; a stream type with no recorder is ignored.
                                if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
                                    if(mVideoRecorder != null) mVideoRecorder.requestSyncFrame();
                                } else if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
                                    if(mSmallVideoRecorder != null) mSmallVideoRecorder.requestSyncFrame();
                                } else if (cmd.m_eStreamType == StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                    if(mEzScreenRecorder != null) mEzScreenRecorder.requestSyncFrame();
                                }
                            }

                        }
                    });


                    return 0;
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DISPLAY:
                    LogUtil.i(TAG, "onMsg----\u9996\u5e27\u663e\u793a");
                    // The first displayed frame gives a client's video size. It is stored by
                    // client id so later remote video stats can report width and height; the map
                    // is only touched on the handler thread.
                    final BavClientVideoTalkVideoSize videoInfo = new BavClientVideoTalkVideoSize(pData);
                    videoInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //首帧
                            RemoteViewData remoteViewData = new RemoteViewData();
                            remoteViewData.clientId = clientId;
                            remoteViewData.height = videoInfo.height;
                            remoteViewData.width = videoInfo.width;
                            remoteViewDataMap.put(String.valueOf(clientId), remoteViewData);
                            if (mCallBack != null)
                                mCallBack.onFirstFrameDisplayed(remoteViewData.width, remoteViewData.height, clientId);
                            LogUtil.i(TAG, "\u9996\u5e27\u663e\u793a:width = " + remoteViewData.width + ",height = " + remoteViewData.height);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM:
                    //有客户端加入房间
                    final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pData);
                    joinInfo.read();
                    LogUtil.i(TAG, "onMsg----\u6709\u5ba2\u6237\u7aef\u52a0\u5165\u623f\u95f4" + joinInfo.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Join, update, volume and availability events are delivered unchanged
                            // to the app on the handler thread.
                            if (mCallBack != null) mCallBack.onJoinRoom(joinInfo);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM:
                    LogUtil.i(TAG, "onMsg----\u6709\u5ba2\u6237\u7aef\u9000\u51fa\u623f\u95f4");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                // The room id is read from the native status when the task runs,
                                // not from mRoomId.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mCallBack.onQuitRoom(roomId, clientId);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_INFO:
                    //有客户端更新
                    final BavClientJoinInfo updateInfo = new BavClientJoinInfo(pData);
                    updateInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) mCallBack.onClientUpdated(updateInfo);
                        }
                    });
                    return 0;
                case 10:
                    // The event's client id and volume are passed on as separate arguments.
                    final BavClientVolume clientVolume = new BavClientVolume(pData);
                    clientVolume.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null)
                                mCallBack.onClientVolume(clientVolume.m_uClientId, clientVolume.m_sVolume);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_AUDIO_AVAILABLE:
                    //音频状态变更
                    final BavClientAudioAvailable audioAvailable = new BavClientAudioAvailable(pData);
                    audioAvailable.read();
                    LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "\u97f3\u9891\u72b6\u6001\u53d8\u66f4[\u7528\u6237%d][%d]", audioAvailable.m_uClientId, audioAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) mCallBack.onClientAudioAvailable(audioAvailable);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_VIDEO_AVAILABLE:
                    //视频状态变更
                    final BavClientVideoAvailable videoAvailable = new BavClientVideoAvailable(pData);
                    videoAvailable.read();
                    LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "\u89c6\u9891\u72b6\u6001\u53d8\u66f4[\u7528\u6237%d][%d]", videoAvailable.m_uClientId, videoAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) mCallBack.onClientVideoAvailable(videoAvailable);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_SCREEN_SHARE_AVAILABLE:
                    //分享状态变更
                    final BavClientShareAvailable shareAvailable = new BavClientShareAvailable(pData);
                    shareAvailable.read();
                    LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "\u5206\u4eab\u72b6\u6001\u53d8\u66f4[\u7528\u6237%d][%d]", shareAvailable.m_uClientId, shareAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) mCallBack.onShareStateChange(shareAvailable);
                        }
                    });
                    // Updated on the native thread as soon as the event arrives, before the app
                    // sees it. For example, availability 1 from client 42 sets 42, and
                    // availability 0 sets -1.
                    mShareId = shareAvailable.m_sAvailable == 0 ? -1 : shareAvailable.m_uClientId;
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_NETWORK_QUALITY:
                    //更新网络质量
                    final BavClientNetQuality netQuality = new BavClientNetQuality(pData);
                    netQuality.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null)
                                mCallBack.onClientNetQuality(netQuality.m_uClientId, NetQuality.make(netQuality.m_sType));
                        }
                    });
                    // Own quality is cached right away, so getNetQuality reflects it before the
                    // app callback runs.
                    if (mSelfId == netQuality.m_uClientId) {
                        mSelfNetQuality = NetQuality.make(netQuality.m_sType);
                    }
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_STATISTICS:
                    //网络统计信息
                    final BavClientStatistics statistics = new BavClientStatistics(pData);
                    statistics.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) mCallBack.onNetStatistics(statistics);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_JOIN_ROOM_OK:
                    //加入成功
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) mCallBack.onJoinSucceed();
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_MOVE_OUT:
                    //被移出房间
                    final BavClientMoveOut bavClientMoveOut = new BavClientMoveOut(pData);
                    bavClientMoveOut.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null)
                                mCallBack.onMoveOut(MoveRoomReason.make(bavClientMoveOut.m_sReason));
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_LOCAL_VIDEO_STATS:
                    //本地视频流统计信息
                    final BavClientSBavLocalVideoStats bavLocalVideoStats = new BavClientSBavLocalVideoStats(pData);
                    bavLocalVideoStats.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                int width = 0;
                                int height = 0;
                                // Local stats sizes come from the stored configurations, not from
                                // the encoder. A stream type matching none of the three branches
                                // is reported as 0x0.
                                if (bavLocalVideoStats.streamType == StreamState.BAV_SUB_STREAM_BIG_VIDEO
                                        .getValue()) {
                                    width = videoConfiguration.width;
                                    height = videoConfiguration.height;
                                } else if (bavLocalVideoStats.streamType == StreamState.BAV_SUB_STREAM_MIN_VIDEO
                                        .getValue()) {
                                    width = smallVideoConfiguration.width;
                                    height = smallVideoConfiguration.height;
                                } else if (bavLocalVideoStats.streamType == StreamState.BAV_SUB_STREAM_SHARE_VEDIO
                                        .getValue()) {
                                    width = shareScreenConfig.width;
                                    height = shareScreenConfig.height;
                                }
                                mCallBack.onLocalVideoStats(bavLocalVideoStats, width, height);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_LOCAL_AUDIO_STATS:
                    //本地音频流统计信息
                    final BavClientSBavLocalAudioStats bavLocalAudioStats =
                            new BavClientSBavLocalAudioStats(pData);
                    bavLocalAudioStats.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null)
                                mCallBack.onLocalAudioStats(bavLocalAudioStats);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_REMOTE_VIDEO_STATS:
                    //远端视频流统计信息
                    final BavClientSBavRemoteVideoStats bavRemoteVideoStats =
                            new BavClientSBavRemoteVideoStats(pData);
                    bavRemoteVideoStats.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                //区分分享
                                RemoteViewData remoteViewData;
                                // Share streams look up the entry stored under client id 0; other
                                // streams use the stats' own client id.
                                if (bavRemoteVideoStats.streamType == StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
                                    remoteViewData = remoteViewDataMap.get(String.valueOf(0));
                                } else {
                                    remoteViewData = remoteViewDataMap.get(String.valueOf(bavRemoteVideoStats.clientId));
                                }

                                // Stats are dropped when no first frame has been recorded for that
                                // key or when the received frame rate is 0.
                                if (remoteViewData != null && bavRemoteVideoStats.receivedFrameRate != 0)
                                    mCallBack.onRemoteVideoStats(bavRemoteVideoStats,
                                            remoteViewData.width, remoteViewData.height);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_REMOTE_AUDIO_STATS:
                    //远端音频流统计信息
                    final BavClientSBavRemoteAudioStats bavRemoteAudioStats =
                            new BavClientSBavRemoteAudioStats(pData);
                    bavRemoteAudioStats.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Remote audio stats with a received bitrate of 0 are not passed on.
                            if (mCallBack != null && bavRemoteAudioStats.receivedBitrate != 0)
                                mCallBack.onRemoteAudioStats(bavRemoteAudioStats);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAMDELAY:
                    // Unlike most events, this one is delivered directly on the native thread.
                    // dataLen carries the delay value, which the log prints in milliseconds.
                    if (mCallBack != null) {
                        mCallBack.onBadNet(dataLen, clientId);
                        LogUtil.w(TAG, "onMsg----onBadNet " + dataLen + "ms");
                    }
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_SCREEN_SHARE_INFO:

                    final BavClientScreenShare screenShare = new BavClientScreenShare(pData);
                    screenShare.read();
                    // Nothing is posted when no share is pending. The posted task checks the
                    // listener again under applyLock, because stopShareScreen may clear it in the
                    // meantime.
                    if (onScreenStartListener != null)
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (applyLock) {
                                    //结果成功
                                    if (screenShare.m_sResult == 1) {
                                        // Only a result of 1 enables pushing and starts screen
                                        // capture; any other result is just passed to the
                                        // listener.
                                        mEzScreenRecorder.setCanPushData(true);
                                        mEzScreenRecorder.start();
                                    }

                                    if (onScreenStartListener != null)
                                        onScreenStartListener.onScreenShareResult(screenShare.m_sResult);
                                }
                            }
                        });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_OPEN_MIC_INFO:
                    //回调麦克风申请状态
                    final BavClientOpenMic openMic = new BavClientOpenMic(pData);
                    openMic.read();
                    // Same pattern as screen share: post only while a request is pending, then
                    // check again under applyLock before acting.
                    if (onAudioStartListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (applyLock) {
                                    if (onAudioStartListener != null) {
                                        LogUtil.i(TAG, "onMsg----openMic.m_sResult " + openMic.m_sResult);
                                        int result = openMic.m_sResult;
                                        if (result == 1) {
                                            // Capture must start first. startAudioInner creates
                                            // mAudioRecorder, and getSessionId is read from it on
                                            // the next line. A capture that fails to start is
                                            // reported as not opened (0).
                                            if (startAudioInner() != 0) result = 0;
                                            // Sound mode 0 is set with the session id of the
                                            // microphone recorder that was just started.
                                            JNAApi.sJNAApi.ez_talk_setSoundMode(mNative, 0, mAudioRecorder.getSessionId());
                                        }
                                        onAudioStartListener.onAudioStartResult(result);
                                    }
                                }
                            }
                        });
                    }
                    return 0;
                default:
                    break;
            }
        } else if (msgType == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
            //程序异常消息以及其他消息
            switch (msgCode) {
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_ROOM_INVALID:
                    LogUtil.i(TAG, "onMsg----\u623f\u95f4\u53f7\u65e0\u6548");
                    // An invalid room is delivered through sendEventCodeToApp, which posts again,
                    // so onError arrives two handler hops after the event.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendEventCodeToApp(msgType, msgCode);
                        }
                    });
                    return 0;
                default:
                    break;
            }
        }
        // Codes not handled above reach the app unless the filter swallows them: notifications
        // through onNotify and errors through onError.
        if (!filteredBySDK(msgType, msgCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + msgType + ", msg code is " + msgCode);
            sendEventCodeToApp(msgType, msgCode);
        }
        return 0;
    }

    //把消息转发给app层：通知码走onNotify，错误码走onError
    private void sendEventCodeToApp(final int msgType, final int msgCode) {
        // The callback is checked before posting and again when the task runs, because
        // setMsgCallBack may change it in between.
        if (mCallBack == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack == null)
                    return;
                if (msgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY)
                    mCallBack.onNotify(msgCode);
                else if (msgType == EZMessageType.BAV_CLIENT_EVENT_ERROR)
                    mCallBack.onError(msgCode);
            }
        });
    }

    //SDK层过滤不关心的回调
    private boolean filteredBySDK(int msgType, int msgCode) {
        // Returns true for codes the app never sees: two stat notifications and a fixed set of
        // error codes, one of which is logged. Any other notification or error code is forwarded.
        boolean isNeedFilter = true;
        if (msgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            switch (msgCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_AUDIO_STAT:
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_VEDIO_STAT:
                    break;
                default:
                    isNeedFilter = false;
                    break;
            }
        } else {
            switch (msgCode) {
                case 1001:
                    LogUtil.i(TAG, "\u6d41\u5934\u8fbe\u5230");
                    break;
                case 50001:
                case 50032:
                case 60032:
                    break;
                default:
                    isNeedFilter = false;
                    break;
            }
        }
        return isNeedFilter;
    }


    /**
     * Has no effect until a screen share has created the recorder.
     */
    public void setPortrait(boolean portrait) {
        if (mEzScreenRecorder != null) {
            mEzScreenRecorder.setPortrait(portrait);
        }
    }

    /**
     * The preview is cleared first, then small, big and audio recorders are stopped and nulled so
     * later starts build new ones, and a running screen share is ended as stopShareScreen does. The
     * meeting itself is left to exitMeeting.
     */
    public synchronized void release() {
        //清空本地预览
        setLocalView(null, 0, 0);
        // The small recorder is stopped before the big one, matching stopVideo, and each field is
        // nulled so the next start builds a new recorder.
        if (this.mSmallVideoRecorder != null) {
            this.mSmallVideoRecorder.stop();
            this.mSmallVideoRecorder = null;
        }
        if (this.mVideoRecorder != null) {
            this.mVideoRecorder.stop();
            this.mVideoRecorder = null;
        }
        if (this.mAudioRecorder != null) {
            this.mAudioRecorder.stop();
            this.mAudioRecorder = null;
        }
        // stopShareScreen stops the screen recorder but keeps it, so a later startShareScreen
        // reuses it.
        stopShareScreen();
    }

    int getRoomId() {
        return mRoomId;
    }

    int getSelfId() {
        return mSelfId;
    }

    /**
     * -1 while nobody is sharing, as set by share-availability events.
     */
    int getShareId() {
        return mShareId;
    }

    /**
     * Own network quality from the latest event about mSelfId, or UNKNOWN if none has arrived.
     */
    NetQuality getNetQuality() {
        return mSelfNetQuality;
    }
}
