/*
 * Runs one peer-to-peer talk session over a native library reached through JNA. The constructor
 * creates the native handle and a task thread, `start` fills a native parameter structure and
 * opens the session, and native events arrive in `onMsg` on the native caller's thread. `onMsg`
 * reads any payload at once and posts most follow-up work to `mHandler`. That work either starts
 * camera and microphone push through `startAV` or forwards join, quit, first-frame and error
 * events to `mCallBack`. Most native calls are skipped while `mNativeHandle` is zero, which is how
 * `release` leaves it.
 */
package com.oblatix.videotalk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.StructureRtcP2PParam;
import com.oblatix.videotalk.p2ptalk.ByteArrayByReference;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.File;

/**
 * Implementing `MsgCallback` lets the constructor hand this instance to `ez_meeting_create` as the
 * sink for native messages, which land in `onMsg`.
 */
public class EZRtcP2PImpl implements JNAApi.MsgCallback {
    private static final String TAG = "EZRtcP2PImpl";
    private Context mContext;
    private EZEZRtcP2PCallback mCallBack;

    //推流对象
    private MyRenderer myRenderer; //视频渲染
    private EZMicPhoneRecorder mAudioRecorder;//音频推流
    private EZCameraRecorder mVideoRecorder;//视频推流

    /**
     * Zero means there is no native session. The constructor sets it and `release` resets it to
     * zero, and most methods check it before calling native code.
     */
    private long mNativeHandle;//native句柄
    /**
     * Bound to the `TaskManager` looper, so posted callbacks and `startAV` run on that thread
     * rather than on the native thread that calls `onMsg`.
     */
    private Handler mHandler;
    private TaskManager mTaskManager;
    private Surface mLocalSurface; //本地预览
    private Surface mRemoteSurface;//远端渲染
    private EZLogCallback mEZLogCallback;

    /**
     * Taken from the latest join event and used by `setRemoteWindow` to choose whose stream is
     * drawn. It stays 0 until a join arrives.
     */
    private int mPeerClientId;//对端Id

    /**
     * Both flags default to true and are read on every `startAV`, so `configAV` has to run before
     * the start-input event to change what gets pushed.
     */
    private boolean videoEnable = true;
    private boolean audioEnable = true;
    private VideoConfiguration videoConfiguration;

    //EZVideoTalk 静态初始化。
    static {
        // Runs once, when the class loads, before any instance creates a native handle.
        EZVideoTalk.getSdkVersionInfo();
        EZGlobalSDK.setBavLevel(ConstVideoMeeting.BavLogLevel.BAV_LOG_LEVEL_INFO);
    }

    /**
     * 构造函数
     */
    EZRtcP2PImpl(Context context) {
        // Only the application context is stored, although the renderer below still receives the
        // context that was passed in.
        mContext = context.getApplicationContext();
        mTaskManager = new TaskManager();
        mHandler = new Handler(mTaskManager.getLooper());
        // Field initializers run before the constructor body, so `mLogCallback` is already built
        // when it is passed here.
        mNativeHandle = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
        myRenderer = new MyRenderer(context);
    }

    /**
     * 设置本地渲染
     */
    void setLocalWindow(Surface localWindow, int width, int height) {
        mLocalSurface = localWindow;
        myRenderer.setPreviewSize(width, height);
        myRenderer.setPreviewSurface(localWindow);
    }

    /**
     * 设置远端渲染
     */
    synchronized void setRemoteWindow(Surface remoteWindow) {
        mRemoteSurface = remoteWindow;
        // `mPeerClientId` is 0 if no join has arrived yet. The surface is still stored while the
        // handle is zero and is not re-applied later.
        if (0 != mNativeHandle) {
            NativeAPI.setDisplay(mNativeHandle, mRemoteSurface, mPeerClientId, 0);
        }
    }

    /**
     * 设置本地IP
     */
    void setLocalIP(String localIp) {
        if (mNativeHandle != 0) {
            JNAApi.sJNAApi.ez_p2p_set_local_ip(mNativeHandle, localIp);
        }
    }

    /**
     * 开始P2P直播
     *
     * @param params 开启P2P直播需要的参数
     * @return 设置参数是否成功
     */
    int start(P2PTalkParam params) {
        LogUtil.d(TAG, "p2pTalk Start");
        if (mNativeHandle == 0) {
            return -1;
        }

        //StructureRtcP2PParam
        StructureRtcP2PParam.ByReference p2pParams = new StructureRtcP2PParam.ByReference();
        p2pParams.m_iCltType = 3;
        p2pParams.m_iRoomId = params.roomId;
        p2pParams.m_uClientId = params.clientId;

        // Each string is copied as its default-charset bytes into the front of a fixed array in
        // the structure. A string longer than its array makes `arraycopy` throw.
        System.arraycopy(params.password.getBytes(), 0, p2pParams.m_szPassword, 0, params.password.getBytes().length);
        // Exactly `STREAM_SECRETKEY_LEN` bytes are copied, so the encoded key must be at least
        // that long.
        System.arraycopy(params.secretKey.getBytes(), 0, p2pParams.m_szSecretKey, 0, JNAApi.STREAM_SECRETKEY_LEN);
        System.arraycopy(params.customerId.getBytes(), 0, p2pParams.m_szCustomId, 0, params.customerId.getBytes().length);
        System.arraycopy(params.extensions.getBytes(), 0, p2pParams.m_szExtensionParas, 0, params.extensions.getBytes().length);

        // The directory is made before the native side gets the path. An empty path skips this,
        // and zero bytes are copied below.
        if (!TextUtils.isEmpty(params.debugFilePath)) {
            File file = new File(params.debugFilePath);
            file.mkdirs();
        }
        System.arraycopy(params.debugFilePath.getBytes(), 0, p2pParams.m_szFilePath, 0, params.debugFilePath.getBytes().length);

        // `write` copies the Java field values into the native memory behind the structure;
        // without it the native call would not see them.
        p2pParams.write();
        LogUtil.d(TAG, "enterConfluence" + p2pParams.toJson());

        // Returns the native result, or -1 earlier when there is no handle.
        return JNAApi.sJNAApi.ez_p2p_start(mNativeHandle, p2pParams);
    }

    /**
     * 结束
     */
    void stop(int stopReason) {
        //释放推流对象
        stopAV();
        // Capture is stopped first, so recorders stop pushing before the session they push into is
        // stopped.
        if (0 != mNativeHandle) {
            JNAApi.sJNAApi.ez_p2p_stop(mNativeHandle, stopReason);
        }
    }

    /**
     * 开始推流
     */
    void startAV() {//开启推流
        if (videoEnable) {
            // Each recorder is built once and reused. `videoConfiguration` is applied only here,
            // so a later `setVideoConfiguration` does not reach an existing recorder.
            if (mVideoRecorder == null) {
                mVideoRecorder = new EZCameraRecorder(myRenderer);
                // The recorder keeps the handle value from this moment and posts its work on
                // `mHandler`.
                mVideoRecorder.setHandler(mNativeHandle, mHandler, EZStreamDataType.BAV_CLIENT_STREAM_VIDEO);
                if (videoConfiguration != null) {
                    mVideoRecorder.setVideoConfiguration(videoConfiguration);
                }
            }
            // Push is re-enabled on every start, because the same recorder objects are restarted
            // after `stopAV`.
            mVideoRecorder.setCanPushData(true);
            mVideoRecorder.start();
        }

        if (audioEnable) {
            if (mAudioRecorder == null) {
                mAudioRecorder = new EZMicPhoneRecorder(mContext, new NormalAudioController());
                mAudioRecorder.setHandler(mNativeHandle, mHandler, EZStreamDataType.BAV_CLIENT_STREAM_AUDIO, false);
            }
            mAudioRecorder.setCanPushData(true);
            mAudioRecorder.start();
        }
    }

    /**
     * Stops capture but keeps both recorders, so a later `startAV` restarts the same objects.
     */
    void stopAV() {//取消推流
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
        }
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
        }
    }

    /**
     * 获取P2P打洞信息
     */
    P2PPunchInfoResp getPunchInfo(EZRtcP2P.EZ_P2P_ROLE role) {
        P2PPunchInfoResp resp = new P2PPunchInfoResp();
        // Native code gets a 128-byte buffer and an in/out length of 128, and writes the real
        // length back.
        ByteArrayByReference byteArrayByReference = new ByteArrayByReference(128);
        IntByReference intByReference = new IntByReference(128);
        resp.ret = JNAApi.sJNAApi.ez_p2p_getPunchInfo(mNativeHandle, role.ordinal(), byteArrayByReference, intByReference);
        resp.len = intByReference.getValue();
        // `data` stays null on a nonzero return or a zero length, so callers check `ret` and `len`
        // first.
        if (resp.ret == 0 && resp.len > 0) {
            resp.data = byteArrayByReference.getPointer().getByteArray(0, resp.len);
        }
        return resp;
    }

    int setPeerConnection(byte[] data) {
        if (mNativeHandle != 0) {
            // The bytes are copied into native memory sized to the array. JNA's `Memory` rejects a
            // size of zero, so `data` must be non-empty.
            Pointer pointer = new Memory(data.length);
            pointer.write(0, data, 0, data.length);
            LogUtil.d(TAG, "setPeerConnection " + new String(data));
            return JNAApi.sJNAApi.ez_p2p_setPeerConnectInfo(mNativeHandle, pointer, data.length);
        }
        return -1;
    }

    void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        // `CameraHolder` is a process-wide instance, so this setting and `switchCamera` affect
        // every user of the camera.
        CameraHolder.instance().setConfiguration(cameraConfiguration);
    }

    void switchCamera() {
        CameraHolder.instance().switchCamera();
    }

    void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        this.videoConfiguration = videoConfiguration;
    }

    void configAV(boolean audioEnable, boolean videoEnable) {
        this.audioEnable = audioEnable;
        this.videoEnable = videoEnable;
    }

    /**
     * 设置log回调
     */
    void setLogCallback(EZLogCallback callback) {
        // The callback is registered globally and also kept here for `mLogCallback`, which
        // forwards this session's native log lines.
        EZGlobalSDK.setLogCallback(callback);
        mEZLogCallback = callback;
    }

    /**
     * 回调
     */
    void setMsgCallBack(EZEZRtcP2PCallback callback) {
        this.mCallBack = callback;
    }

    void startLocalVideoRecord(String fileNameWithPath) {
        // Does nothing until `startAV` has created the video recorder.
        if (mVideoRecorder != null) {
            mVideoRecorder.startLocalVideoRecord(fileNameWithPath);
        }
    }

    void stopLocalVideoRecord() {
        if (mVideoRecorder != null) {
            mVideoRecorder.stopLocalVideoRecord();
        }
    }

    void release() {
        // Capture is stopped and the recorders dropped, the native handle destroyed, then the task
        // thread is quit. Tasks posted after this are not run.
        stopAV();
        mVideoRecorder = null;
        mAudioRecorder = null;
        if (0 != mNativeHandle) {
            JNAApi.sJNAApi.ez_talk_destroy(mNativeHandle);
            mNativeHandle = 0;
        }
        mTaskManager.quit();
    }


    /**
     * log回调
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer msg, int msgLen, long context) {
            // Reads a NUL-terminated string from offset 0, and forwards it with a fixed level of
            // 1. `msgLen` and `context` are not used.
            String message = msg.getString(0);
            if (message != null && mEZLogCallback != null) {
                mEZLogCallback.onRcvLog(1, message);
            }
        }
    };

    /**
     * Called by native code. Payload structures are read into Java objects before posting, so
     * queued tasks never touch pData. Unhandled codes fall through to filteredBySDK.
     */
    @Override
    public int onMsg(final int type, final int eventCode, Pointer pData, final int dataLen, long pUser, final int clientId) {
        //过滤响应的消息
        // type 0: 通知消息
        if (type == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            // Each case that returns 0 skips the generic filter-and-forward path at the end.
            switch (eventCode) {
                // 收到业务方开始推流回调
                case EZEventCodeConstants.BAV_CLIENT_EVENT_START_INPUT_DATA:
                    LogUtil.i(TAG, "开始推流");
                    // Posted so recorder startup runs on the task thread instead of blocking the
                    // native thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startAV();
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CMD:
                    return 0;
                // 节点加入房间回调
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM:
                    final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pData);
                    // `read` copies the native fields into the Java structure before the runnable
                    // captures it.
                    joinInfo.read();
                    LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onJoinRoom(joinInfo.toInfo());
                            }
                        }
                    });
                    // Set on the native thread right away, possibly before the posted join
                    // callback runs, so a later `setRemoteWindow` already targets this client.
                    mPeerClientId = joinInfo.m_uClientId;
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM:
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                // The room id is queried from native status when the task runs,
                                // not when the event arrived. The quitting client is the
                                // `clientId` given to `onMsg`.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNativeHandle).iRoomId;
                                mCallBack.onQuitRoom(roomId, clientId);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DISPLAY:
                    LogUtil.i(TAG, "onMsg----首帧显示");
                    // The display event's payload is a width and height structure, copied by
                    // `read` below.
                    final BavClientVideoTalkVideoSize videoSize = new BavClientVideoTalkVideoSize(pData);
                    videoSize.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int remoteWidth = videoSize.width;
                            int remoteHeight = videoSize.height;
                            if (mCallBack != null) {
                                mCallBack.onFirstFrameDisplayed(remoteWidth, remoteHeight, clientId);
                            }
                            LogUtil.i(TAG, "首帧显示:" + "width = " + remoteWidth + ",height = " + remoteHeight);
                        }
                    });
                    return 0;
                // 卡顿时长由数据长度参数带出
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAMDELAY:
                    // Unlike the other cases, this one calls the callback directly on the native
                    // thread, without posting.
                    if (mCallBack != null) {
                        mCallBack.onBadNet(dataLen, clientId);
                        LogUtil.w(TAG, "onMsg----onBadNet " + dataLen + "ms");
                    }
                    return 0;
                default:
                    break;
            }
        } else if (type == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
            // type 1: 错误消息
            switch (eventCode) {
                // 房间号无效
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_ROOM_INVALID:
                    LogUtil.i(TAG, "onMsg----房间号无效");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // `sendEventCodeToApp` posts again, so `onError` runs after two hops
                            // through the task queue.
                            sendEventCodeToApp(type, eventCode);
                        }
                    });
                    return 0;
                default:
                    break;
            }
        }

        // Codes with no case above reach here; codes that `filteredBySDK` matches are dropped
        // without any callback.
        if (!filteredBySDK(type, eventCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + type + ", msg code is " + eventCode);
            sendEventCodeToApp(type, eventCode);
        }

        return 0;
    }

    private void sendEventCodeToApp(final int msgType, final int msgCode) {
        // Skipping early avoids posting when nobody listens. The check is repeated inside the task
        // because the callback can be cleared in between.
        if (mCallBack == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    // 通知消息
                    if (msgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
                        mCallBack.onNotify(msgCode);
                    }

                    //错误消息
                    if (msgType == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
                        mCallBack.onError(msgCode);
                    }
                }
            }
        });

    }

    /**
     * Returns true when the event should be dropped. For notify messages only the audio and video
     * stat codes are dropped. For any other type, header-come and the three listed codes are
     * dropped. For example, notify `BAV_AUDIO_STAT` gives true and is dropped, while error code
     * 50032 gives true and is also dropped.
     */
    private boolean filteredBySDK(int msgType, int msgCode) {
        boolean isNeedFilter = true;

        if (msgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            switch (msgCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_AUDIO_STAT:
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_VEDIO_STAT:
                    break;
                default:
                    isNeedFilter = false;
            }
        } else {
            switch (msgCode) {
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_HEADER_COME:
                    LogUtil.i(TAG, "流头达到");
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
}
