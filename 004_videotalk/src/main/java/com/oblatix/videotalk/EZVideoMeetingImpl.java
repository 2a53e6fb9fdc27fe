package com.oblatix.videotalk;

import android.app.Activity;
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
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientMoveOut;
import com.oblatix.videotalk.jna.BavClientNetQuality;
import com.oblatix.videotalk.jna.BavClientOpenMic;
import com.oblatix.videotalk.jna.BavClientScreenShare;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.jna.StructureConfluenceParam;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;
import com.sun.jna.Pointer;

import java.io.File;
import java.util.Locale;

public class EZVideoMeetingImpl implements JNAApi.MsgCallback {

    static {
        // Runs once when the class loads, before any constructor creates a native handle.
        EZVideoTalk.getSdkVersionInfo();
    }

    private MyRenderer myRenderer;
    private long mNative;
    private CameraLivingView mView;
    private VideoConfiguration videoConfiguration;
    private VideoConfiguration smallVideoConfiguration;
    private VideoConfiguration shareScreenConfig;
    private AudioConfiguration mAudioConfiguration;
    private int mSelfId;
    private int mRoomId = 0;
    private int mShareId = -1;
    private ConstVideoMeeting.NetQuality mSelfNetQuality = ConstVideoMeeting.NetQuality.BAV_NETWORK_QUALITY_UNKNOWN;
    private EZVideoMeetingCallBack mCallBack;
    private EZLogCallback mEZLogCallback;
    private Handler mHandler;
    private EZMicPhoneRecorder mAudioRecorder; // 麦克风录音数据采集模块
    private EZScreenRecorder mEzScreenRecorder;
    private EZCameraRecorder mVideoRecorder;   // 摄像头视频数据采集模块（大流）
    private EZCameraRecorder mSmallVideoRecorder; //摄像头小流视频数据采集模块
    private boolean canPushData = true;
    private ConstVideoMeeting.StreamState mStreamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
    private static final String TAG = "EZVideoMeetingImpl";

    private TaskManager mTaskManager;

    private EZVideoMeeting.OnAudioStartListener onAudioStartListener;
    private EZVideoMeeting.OnScreenStartListener onScreenStartListener;

    private final Object applyLock = new Object();

    void setLogPrintEnable(boolean enabled) {
        LogUtil.setLogPrintEnable(enabled);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enabled);
    }

    EZVideoMeetingImpl() {
        mTaskManager = new TaskManager();
        // All posted work runs one item at a time on the TaskManager looper thread, in the order
        // it was posted.
        mHandler = new Handler(mTaskManager.getLooper());
        // mLogCallback is a field initializer, so it has already run and is non-null here. This
        // object becomes the native message sink, so onMsg can be called on native threads from
        // now on.
        mNative = JNAApi.sJNAApi.ez_meeting_create(this, mLogCallback);
    }

    void setCameraLivingView(CameraLivingView view) {
        if (view != null) {
            // The renderer is built from the application context so it holds no reference to the
            // view's Activity. A null view also clears the renderer.
            myRenderer = new MyRenderer(view.getContext().getApplicationContext());
            view.setRenderer(myRenderer);
        } else {
            myRenderer = null;
        }
        mView = view;
    }

    synchronized int enterMeeting(VideoMeetingParam videoMeetingParam) {
        LogUtil.d(TAG, "enterConfluence");
        // A zero handle means ez_meeting_create gave no meeting, so entry is refused with -1.
        if (mNative == 0) {
            return -1;
        }

        // The ids are stored before the native call and stay set even if entry fails.
        mRoomId = videoMeetingParam.roomId;
        mSelfId = videoMeetingParam.clientId;

        StructureConfluenceParam.ByReference param = new StructureConfluenceParam.ByReference();
        param.m_iCltType = 3;
        param.m_iRoomId = videoMeetingParam.roomId;
        param.m_uClientId = videoMeetingParam.clientId;
        System.arraycopy(videoMeetingParam.password.getBytes(), 0, param.m_szPassword, 0, videoMeetingParam.password.length());
        System.arraycopy(videoMeetingParam.customerId.getBytes(), 0, param.m_szCustomId, 0, videoMeetingParam.customerId.length());

        System.arraycopy(videoMeetingParam.stsServer.getBytes(), 0, param.m_szStsAddr, 0, videoMeetingParam.stsServer.length());
        System.arraycopy(videoMeetingParam.vcServer.getBytes(), 0, param.m_szVcAddr, 0, videoMeetingParam.vcServer.length());
        // The cast keeps the low 16 bits: port 50000 is stored as -15536 with the same bit
        // pattern.
        param.m_iStsPort = (short) videoMeetingParam.stsPort;
        param.m_iVcPort = (short) videoMeetingParam.vcPort;
        System.arraycopy(videoMeetingParam.extensions.getBytes(), 0, param.m_szExtensionParas, 0, videoMeetingParam.extensions.length());
        System.arraycopy(videoMeetingParam.debugFilePath.getBytes(), 0, param.m_szFilePath, 0, videoMeetingParam.debugFilePath.length());

        // write() copies the Java fields into the structure's native memory. Fields changed after
        // this line would not reach ez_meeting_enter.
        param.write();
        LogUtil.d(TAG, "enterConfluence" + param.toJson());
        return JNAApi.sJNAApi.ez_meeting_enter(mNative, param);

    }

    synchronized void exitMeeting() {
        JNAApi.sJNAApi.ez_meeting_exit(mNative, 0);
    }

    synchronized void dissolveMeeting() {
        JNAApi.sJNAApi.ez_meeting_dissolve(mNative);
    }

    synchronized int startVideo() {
        // The recorder is built once and reused. A configuration set after it is built is not
        // applied to it.
        if (mVideoRecorder == null) {
            mVideoRecorder = new EZCameraRecorder(myRenderer);
            mVideoRecorder.setHandler(mNative, mHandler, 1);
            if (videoConfiguration != null) {
                mVideoRecorder.setVideoConfiguration(videoConfiguration);
            }
        }
        mVideoRecorder.setCanPushData(canPushData);
        mVideoRecorder.start();
        // This replaces any earlier state, including BOTH_VIDEO.
        mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
        return JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
    }

    synchronized int stopVideo() {
        // Stopping video stops the small stream too. The state is reset and synced only if the big
        // recorder was ever created.
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
        }
        if (mVideoRecorder != null) {
            mVideoRecorder.stop();
            mStreamState = ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
        return 0;
    }

    void setPreviewConfig(CameraConfiguration cameraConfiguration) {
        // CameraHolder is a process-wide instance, so this configuration applies to every user of
        // it.
        CameraHolder.instance().setConfiguration(cameraConfiguration);
    }

    void setVideoConfig(VideoConfiguration videoConfig) {
        this.videoConfiguration = videoConfig;
    }

    void setSmallVideoConfig(VideoConfiguration videoConfig) {
        this.smallVideoConfiguration = videoConfig;
    }

    void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        this.mAudioConfiguration = audioConfiguration;
    }

    synchronized int startSmallVideo() {
        // Same reuse rule as startVideo. The second constructor argument marks this recorder as
        // the small stream.
        if (mSmallVideoRecorder == null) {
            mSmallVideoRecorder = new EZCameraRecorder(myRenderer, true);
            mSmallVideoRecorder.setHandler(mNative, mHandler, 11);
            if (smallVideoConfiguration != null) {
                mSmallVideoRecorder.setVideoConfiguration(smallVideoConfiguration);
            }
        }
        mSmallVideoRecorder.setCanPushData(canPushData);
        mSmallVideoRecorder.start();
        mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO;
        return JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
    }

    int stopSmallVideo() {
        if (mSmallVideoRecorder != null) {
            mSmallVideoRecorder.stop();
            // Only BOTH_VIDEO drops back to BIG_VIDEO. Any other state is kept but still synced
            // again.
            if (mStreamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BOTH_VIDEO) {
                mStreamState = ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO;
            }
            JNAApi.sJNAApi.ez_meeting_sync_stream_state(mNative, mStreamState.getValue());
        }
        return 0;
    }

    /**
     * Only asks for the mute state to be lifted; the microphone is not started here. It starts in
     * event 18 when the result is 1, and the listener receives that result.
     */
    void startAudio(EZVideoMeeting.OnAudioStartListener onAudioStartListener) {
        synchronized (applyLock) {
            this.onAudioStartListener = onAudioStartListener;
            //send sync mute command, mute = false
            JNAApi.sJNAApi.ez_talk_syncMuteStat(mNative, false);
        }
    }

    private int startAudioInner() {
        if (mAudioRecorder == null) {
            // Requires setCameraLivingView with a non-null view, because the Context comes from
            // mView.
            mAudioRecorder = new EZMicPhoneRecorder(mView.getContext(), new NormalAudioController());
            mAudioRecorder.setHandler(mNative, mHandler, 2);
            if (mAudioConfiguration != null) {
                mAudioRecorder.setAudioConfig(mAudioConfiguration);
            }
        }
        mAudioRecorder.setCanPushData(canPushData);
        return mAudioRecorder.start();
    }

    void stopAudio() {
        synchronized (applyLock) {
            // Cleared under applyLock before anything else, so a pending event-18 runnable finds
            // no listener and never starts the microphone after this call.
            onAudioStartListener = null;
            JNAApi.sJNAApi.ez_talk_syncMuteStat(mNative, true);
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
            }
        }
    }

    void muteLocal(boolean mute) {
        // Valid only after the microphone recorder exists, which means after an event 18 with
        // result 1.
        mAudioRecorder.mute(mute);
    }

    boolean isVideoStarted() {
        // True for any state other than INVALID, whether big only or both streams.
        return mStreamState != ConstVideoMeeting.StreamState.BAV_STREAM_INVALID;
    }

    synchronized boolean startLocalVideoRecord(String fileNameWithPath) {

        // The parent directory is created if it is missing; if creation fails, recording is not
        // attempted.
        File file = new File(fileNameWithPath);
        File path = file.getParentFile();
        if (!path.exists()) {
            boolean bCreateResult = path.mkdirs();
            if (!bCreateResult) {
                return false;
            }
        }
        // Requires startVideo to have created the big recorder.
        return mVideoRecorder.startLocalVideoRecord(fileNameWithPath);
    }

    synchronized boolean stopLocalVideoRecord() {
        mVideoRecorder.stopLocalVideoRecord();
        return true;
    }

    synchronized boolean startRemoteVideoRecord(String fileNameWithPath, int clientId) {

        File file = new File(fileNameWithPath);
        File path = file.getParentFile();
        if (!path.exists()) {
            boolean bCreateResult = path.mkdirs();
            if (!bCreateResult) {
                return false;
            }
        }
        return JNAApi.sJNAApi.ez_talk_startRecordingRemote(mNative, fileNameWithPath, clientId);
    }

    synchronized boolean stopRemoteVideoRecord(int clientId) {

        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative, clientId);
    }

    void setShareScreenConfig(VideoConfiguration videoConfiguration) {
        this.shareScreenConfig = videoConfiguration;
    }

    /**
     * Screen sharing runs in steps: applyShare, then event 17, then requestPermission, then
     * onActivityResult, then start. The recorder is created once and reused until a refusal
     * discards it.
     */
    void startShareScreen(Activity activity, int requestCode, String shareName, EZVideoMeeting.OnScreenStartListener onScreenStartListener) {
        synchronized (applyLock) {
            this.onScreenStartListener = onScreenStartListener;
            if (mEzScreenRecorder == null) {
                mEzScreenRecorder = new EZScreenRecorder(mNative, mHandler);
            }
            mEzScreenRecorder.applyShare(activity, requestCode, shareName);
        }
    }

    /**
     * The host Activity must forward its results here. If the recorder does not accept a result,
     * share state 0 is sent and the recorder is dropped.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mEzScreenRecorder != null && mEzScreenRecorder.onActivityResult(requestCode, resultCode, data)) {
            if (shareScreenConfig != null) {
                mEzScreenRecorder.setVideoConfiguration(shareScreenConfig);
            }
            // Screen data is always pushed, regardless of the camera and mic canPushData flag.
            mEzScreenRecorder.setCanPushData(true);
            mEzScreenRecorder.start();
        } else if (mEzScreenRecorder != null) {
            JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mEzScreenRecorder.getShareName(), 0);
            mEzScreenRecorder = null;
        }
    }

    void stopShareScreen() {
        synchronized (applyLock) {
            onScreenStartListener = null;
            if (mEzScreenRecorder != null) {
                mEzScreenRecorder.stop();
                // The recorder is kept after stopping, so a later startShareScreen reuses it.
                JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mEzScreenRecorder.getShareName(), 0);
            }
        }
    }

    int setRemoteWindow(Surface surface, int clientId, ConstVideoMeeting.StreamState streamType) {
        // A null stream type returns -1 without calling native code.
        if (streamType == null) return -1;
        return NativeAPI.setDisplay(mNative, surface, clientId, streamType.getValue());
    }

    void setMsgCallBack(EZVideoMeetingCallBack callBack) {
        this.mCallBack = callBack;
    }

    void setLogCallback(EZLogCallback callback) {
        this.mEZLogCallback = callback;
    }

    /**
     * Runs on the native caller's thread. Each case copies its payload with read() before posting,
     * so the posted runnable only touches Java fields. Codes not handled here fall through to
     * filteredBySDK.
     */
    @Override
    public int onMsg(final int eventType, final int eventCode, Pointer pData, final int nDataLen, final long pUser, final int clientId) {

        // eventType 0: notification, 1: error
        if (eventType == 0) {
            switch (eventCode) {
                case 1: { // 开始推流
                    LogUtil.i(TAG, "开始推流");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the field as well as on the recorders, so recorders created
                            // later also push data.
                            canPushData = true;
                            if (mVideoRecorder != null) {
                                mVideoRecorder.setCanPushData(true);
                                // Requests a sync frame so receivers can decode from the first
                                // pushed frame.
                                mVideoRecorder.requestSyncFrame();
                            }
                            if (mAudioRecorder != null) {
                                mAudioRecorder.setCanPushData(true);
                            }
                            // Requires myRenderer, so setCameraLivingView must have been given a
                            // non-null view.
                            myRenderer.forceDraw();
                        }
                    });
                    return 0;
                }
                case 21: {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onJoinSucceed();
                            }
                        }
                    });
                    return 0;
                }
                case 4: {
                    final JNAApi.BavJoinInfo joinInfo = new JNAApi.BavJoinInfo(pData);
                    joinInfo.read();
                    LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onJoinRoom(joinInfo);
                            }
                        }
                    });
                    return 0;
                }
                case 5: {
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                // The room id is read from native status when the runnable runs,
                                // not when the event arrives.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mCallBack.onQuitRoom(roomId, clientId);
                            }
                        }
                    });
                    return 0;
                }
                case 12: {
                    final BavClientVideoAvailable videoAvailable = new BavClientVideoAvailable(pData);
                    videoAvailable.read();
                    LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "视频状态变更[用户%d][%d]", videoAvailable.m_uClientId, videoAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientVideoAvailable(videoAvailable);
                            }
                        }
                    });
                    return 0;
                }
                case 11: {
                    final BavClientAudioAvailable audioAvailable = new BavClientAudioAvailable(pData);
                    audioAvailable.read();
                    LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "音频状态变更[用户%d][%d]", audioAvailable.m_uClientId, audioAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientAudioAvailable(audioAvailable);
                            }
                        }
                    });
                    return 0;
                }
                case 13: {
                    final BavClientShareAvailable shareAvailable = new BavClientShareAvailable(pData);
                    shareAvailable.read();
                    LogUtil.i(TAG, "onMsg----" + String.format(Locale.CHINA, "分享状态变更[用户%d][%d]", shareAvailable.m_uClientId, shareAvailable.m_sAvailable));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onShareStateChange(shareAvailable);
                            }
                        }
                    });
                    // Updated on the native thread, not posted. An available value of 0 means no
                    // one is sharing, which is stored as -1.
                    mShareId = shareAvailable.m_sAvailable == 0 ? -1 : shareAvailable.m_uClientId;
                    return 0;
                }
                case 17: {
                    final BavClientScreenShare screenShare = new BavClientScreenShare(pData);
                    screenShare.read();
                    // The outer check only avoids posting. The check is repeated under applyLock
                    // because stopShareScreen may clear the listener before the runnable runs.
                    if (onScreenStartListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (applyLock) {
                                    if(onScreenStartListener != null) {
                                        // A result of 1 moves on to the capture permission
                                        // request; any other result discards the recorder, so the
                                        // next startShareScreen builds a new one.
                                        if (screenShare.m_sResult == 1 && mEzScreenRecorder != null) {
                                            mEzScreenRecorder.requestPermission();
                                        } else {
                                            mEzScreenRecorder = null;
                                        }
                                        onScreenStartListener.onScreenShareResult(screenShare.m_sResult);
                                    }
                                }
                            }
                        });
                    }
                    return 0;
                }
                case 18: {
                    final BavClientOpenMic openMic = new BavClientOpenMic(pData);
                    openMic.read();
                    if (onAudioStartListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (applyLock) {
                                    if(onAudioStartListener != null) {
                                        LogUtil.i(TAG, "onMsg----openMic.m_sResult " + openMic.m_sResult);

                                        if (openMic.m_sResult == 1) {
                                            // Needs mView to be set, because startAudioInner takes
                                            // its Context from the view.
                                            startAudioInner();
                                        }

                                        onAudioStartListener.onAudioStartResult(openMic.m_sResult);
                                    }
                                }
                            }
                        });
                    }
                    return 0;
                }
                case 2: {
                    final JNAApi.SBavCmd sBavCmd = new JNAApi.SBavCmd(pData);
                    sBavCmd.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Type 0 changes the bitrate of the big camera stream only. Type 1
                            // forces a sync frame on both the camera and the screen encoders.
                            if (sBavCmd.m_enInfoType == 0) {// 调整编码器参数
                                if (mVideoRecorder != null) {
                                    mVideoRecorder.setVideoBps(sBavCmd.m_struEncode.m_iMaxBitRate);
                                }
                                LogUtil.i(TAG, "调整编码器参数 m_iMaxBitRate = " + sBavCmd.m_struEncode.m_iMaxBitRate);
                            } else if (sBavCmd.m_enInfoType == 1) {//强制I帧
                                LogUtil.i(TAG, "强制I帧");
                                if (mVideoRecorder != null) {
                                    mVideoRecorder.requestSyncFrame();
                                }
                                if (mEzScreenRecorder != null){
                                    mEzScreenRecorder.requestSyncFrame();
                                }
                            }
                        }
                    });
                    return 0;
                }
                case 19: {
                    final BavClientNetQuality netQuality = new BavClientNetQuality(pData);
                    netQuality.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientNetQuality(netQuality.m_uClientId, ConstVideoMeeting.NetQuality.make(netQuality.m_sType));
                            }
                        }
                    });
                    // Only reports about this client update the value returned by getNetQuality;
                    // the callback receives reports for every client.
                    if(mSelfId == netQuality.m_uClientId) {
                        mSelfNetQuality = ConstVideoMeeting.NetQuality.make(netQuality.m_sType);
                    }
                    return 0;
                }
                case 9: {
                    final JNAApi.BavJoinInfo updateInfo = new JNAApi.BavJoinInfo(pData);
                    updateInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientUpdated(updateInfo);
                            }
                        }
                    });
                    return 0;
                }
                case 10: {
                    final JNAApi.BavClientVolume clientVolume = new JNAApi.BavClientVolume(pData);
                    clientVolume.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onClientVolume(clientVolume.m_uClientId, clientVolume.m_sVolume);
                            }
                        }
                    });
                    return 0;
                }
                case 22: { //移除房间
                    final BavClientMoveOut bavClientMoveOut = new BavClientMoveOut(pData);
                    bavClientMoveOut.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallBack != null) {
                                mCallBack.onMoveOut(ConstVideoMeeting.MoveRoomReason.make(bavClientMoveOut.m_sReason));
                            }
                        }
                    });
                    return 0;
                }
                case 1003: { // 首帧显示
                    LogUtil.i(TAG, "onMsg----首帧显示");
                    final JNAApi.VIDEO_TALK_VIDEO_SIZE videoInfo = new JNAApi.VIDEO_TALK_VIDEO_SIZE(pData);
                    videoInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            int mVideoWidthRemote = videoInfo.width;
                            int mVideoHeightRemote = videoInfo.height;
                            if (mCallBack != null) {
                                mCallBack.onFirstFrameDisplayed(mVideoWidthRemote, mVideoHeightRemote, clientId);
                            }
                            LogUtil.i(TAG, "首帧显示:width = " + mVideoWidthRemote + ",height = " + mVideoHeightRemote);
                        }
                    });
                    return 0;
                }
                case 1004://弱网
                    // Runs directly on the native thread without posting. nDataLen carries the
                    // value, which the log prints as milliseconds.
                    if (mCallBack != null) {
                        mCallBack.onBadNet(nDataLen, clientId);
                        LogUtil.w(TAG, "onMsg----onBadNet " + nDataLen + "ms");
                    }
                    return 0;
                default:
                    break;
            }
        } else if (eventType == 1) {
            switch (eventCode) {
                case 50011:
                    LogUtil.i(TAG, "onMsg----房间号无效");
                    // Returns early so the code skips the filter. sendEventCodeToApp posts again,
                    // so the app is notified on a later turn of the same looper.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendEventCodeToApp(eventType, eventCode);
                        }
                    });
                    return 0;
                default:
                    break;
            }
        }

        if (!filteredBySDK(eventType, eventCode)) {

            LogUtil.i(TAG, "onMsg----msg type is: " + eventType + ", msg code is " + eventCode);
            sendEventCodeToApp(eventType, eventCode);
        }

        return 0;
    }

    /**
     * Only types 0 and 1 reach the app. The callback is checked again inside the runnable because
     * it may be replaced or cleared before the runnable runs.
     */
    private void sendEventCodeToApp(final int eventType, final int eventCode) {

        if (mCallBack == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    if (eventType == 0) {
                        mCallBack.onNotify(eventCode);
                    } else if (eventType == 1) {
                        mCallBack.onError(eventCode);
                    }
                }
            }
        });
    }

    /**
     * Returns true to swallow an event. For type 0 the swallowed codes are 7 and 8; for any other
     * type they are 1001, 50001, 50032 and 60032. Everything else reaches the app.
     */
    private boolean filteredBySDK(int msgType, int msgCode) {
        boolean isNeedFilter = true;
        if (msgType == 0) {
            switch (msgCode) {
                case 7:
                case 8:
                    break;
                default:
                    isNeedFilter = false;
                    break;
            }
        } else {
            switch (msgCode) {
                case 1001:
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

    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {

        /**
         * 日志打印回调
         * @param pData：日志内容
         * @param nDataLen：pData的长度（char*）
         * @param pUser：用户数据指针
         */
        @Override
        public void onLog(Pointer pData, int nDataLen, long pUser) {
            // Reads up to the first NUL byte, so nDataLen is not used.
            String log = pData.getString(0);
            if (log != null && mEZLogCallback != null) {
                // Every native log line is passed on with level 1.
                mEZLogCallback.onRcvLog(1, log);
            }
        }
    };

    int getRoomId() {
        return mRoomId;
    }

    int getSelfId() {
        return mSelfId;
    }

    int getShareId() {
        // -1 while no client is sharing.
        return mShareId;
    }

    ConstVideoMeeting.NetQuality getNetQuality(){
        return mSelfNetQuality;
    }
}
