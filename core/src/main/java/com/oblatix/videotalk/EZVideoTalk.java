/*
 * Wraps one native video-talk session behind a single Java object. The constructor wires a
 * CameraLivingView to a renderer, a camera recorder and a microphone recorder. start then creates
 * the native handle, gives it to both recorders along with a worker Handler, starts capture and
 * finally starts the talk. Native events arrive in onMsg on a native thread; most are decoded
 * there and posted to the TaskManager looper before they reach the app's EZMessageCallBack, and
 * codes that onMsg does not handle go through filteredBySDK and sendEventCodeToApp. The handle in
 * mNative is the state most calls check: it is 0 before start and after stop or release. Screen
 * sharing needs its own permission round trip: startShareScreen, then onActivityResult with the
 * same request code.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.entity.Watermark;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.MyRenderer;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavCmd;
import com.oblatix.videotalk.jna.BavClientVideoTalkVideoSize;
import com.oblatix.videotalk.jna.BavClientVolume;
import com.oblatix.videotalk.talk.TalkParam;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves both as the message callback handed to ez_talk_create and as the static EZMediaRecorder
 * error listener registered in the constructor.
 */
public class EZVideoTalk implements JNAApi.MsgCallback, EZMediaRecorder.OnCaptureAndEncodeErrorListener {

    private static final String TAG = "EZVideoTalk";

    /**
     * Used only for permission checks and AudioManager lookups. A null context turns those checks
     * and setSpeakerOn into no-ops, and isSpeakerphoneOn then reports true.
     */
    private Context mContext;

    private MyRenderer myRenderer;
    private CameraLivingView mView;
    private EZCameraRecorder mVideoRecorder;
    private EZMicPhoneRecorder mAudioRecorder;
    private Surface mSurface = null;

    /**
     * Copied from the talk parameters in start. Value 0 is the only one for which a peer id is
     * tracked, the peer surface is bound on join, and the single-argument mute and refreshWindow
     * act.
     */
    private int mStreamType = 0;

    /**
     * Stays -1 until a client joins while mStreamType is 0. While it is -1, the single-argument
     * display, mute, refresh and remote-recording overloads do nothing or return false. No method
     * here sets it back to -1.
     */
    private int mPeerClientId = -1;             // 对端客户端id
    /**
     * Native talk handle returned by ez_talk_create, where 0 means no session. stopNoLock destroys
     * it and stores 0 again, and the display, refresh and transfer calls check for 0 before
     * calling native code.
     */
    private long mNative = 0;

    /**
     * Worker looper on which all posted event work runs. mHandler is also handed to the camera and
     * microphone recorders in setHandler and to EZScreenRecorder when it is built.
     */
    private TaskManager mTaskManager;
    private Handler mHandler;

    /**
     * Set by setScreenRecordConfiguration and applied only when a share is granted in
     * onActivityResult, so it has to be set before the permission result arrives.
     */
    private VideoConfiguration shareScreenConfig;
    private EZScreenRecorder mEzScreenRecorder;
    /**
     * Request code remembered by startShareScreen and matched in onActivityResult.
     */
    private int requestMediaProjection;

    /**
     * Receives each native log line as a C string at pData and forwards it to the app's
     * EZLogCallback with level 1. Lines are dropped while no callback is set.
     */
    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer pData, int nDataLen, long pUser) {
            String log = pData.getString(0);
            if (log != null && mEZLogCallback != null) {
                mEZLogCallback.onRcvLog(1, log);
            }
        }
    };

    static {
        // Runs once when the class loads. It logs the SDK version and loads NativeAPI by name,
        // which forces that class to initialize before any instance makes native calls. If the
        // class is missing, the exception is only printed, not rethrown.
        Log.w(TAG, "**************** SDK VERSION INFO **************** \n" + getSdkVersionInfo());
        try {
            Class.forName("com.oblatix.videotalk.NativeAPI");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setHardDecodForPlayer(boolean isHard) {
        // Forwarded with the current handle, so calling this before start passes 0.
        JNAApi.sJNAApi.ez_talk_setHardDecodForPlayer(mNative, isHard);
    }

    public static String getSdkVersionInfo() {
        // Concatenates Config.VERSION_INFO with a fixed build suffix; the static block logs the
        // result.
        return Config.VERSION_INFO + "20220422";
    }

    /**
     * @param view CameraLivingView, cannot be null
     */
    public EZVideoTalk(CameraLivingView view, Context context) {
        // A null view throws a RuntimeException, although mContext has already been stored. The
        // worker thread is created first so mHandler exists for later posts. A single renderer,
        // built from the view's context, is shared by the view and the camera recorder.
        mContext = context;
        if (view != null) {
            mView = view;
            mTaskManager = new TaskManager();
            mHandler = new Handler(mTaskManager.getLooper());
            EZMediaRecorder.setOnErrorListener(this);
            myRenderer = new MyRenderer(view.getContext());
            mView.setRenderer(myRenderer);
            mVideoRecorder = new EZCameraRecorder(myRenderer);
            mAudioRecorder = new EZMicPhoneRecorder(mView.getContext(), new NormalAudioController());
        } else
            throw new RuntimeException("CameraLivingView can not be null......");
    }

    /**
     * Reports an encoder or capture error code to the app as a BAV_CLIENT_EVENT_ERROR result. It
     * holds the object lock, unlike onError, which does the same thing.
     */
    public synchronized void handleError(int errorCode) {
        if (mEZMessageCallBack != null) {
            mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, errorCode);
        }
    }

    /**
     * Both flags default to true and are read only in start and startRecodingNoLock, so configAV
     * must be called before start. Video off skips the camera start; audio off sends a mute state
     * to native right after ez_talk_start. Note that configAV takes the audio flag first.
     */
    private boolean configVideo = true ;
    private boolean configAudio = true ;

    public void configAV(boolean audio,boolean video) {
        configVideo = video ;
        configAudio = audio ;
    }


    /**
     * 初始化视频对讲
     *
     * @param ezTalkParam 初始化对讲参数
     * @return 是否成功
     */
    @Deprecated
    public synchronized boolean start(JNAApi.EZ_TALK_PARAM.ByReference ezTalkParam) {
        // Steps run in a fixed order: adjust the reason, report missing permissions without
        // aborting, write the struct to native memory, create the handle, give it to the
        // recorders, start capture, pass the microphone session id to native, then start the talk.
        // write() is what copies Java-side changes such as the adjusted reason into native memory
        // before ez_talk_create reads them.
        LogUtil.i(TAG, "start----EZ_TALK_PARAM is\n" + ezTalkParam.toJson());
        // Reason codes from 50001 to 59999 are shifted down by 50000; for example, 50032 becomes
        // 32. Values outside that range, including 50000 itself, pass through unchanged.
        if (ezTalkParam.m_iReason >= 50001 && ezTalkParam.m_iReason <= 59999) {
            // 去掉 50000 偏移
            ezTalkParam.m_iReason -= 50000;
        }
        mStreamType = ezTalkParam.m_iStreamType;
        // 检查权限
        checkVideoTalkPermissions();

        ezTalkParam.write();
        //创建对讲通道
        mNative = JNAApi.sJNAApi.ez_talk_create(ezTalkParam, this, mLogCallback);

        // If creation fails, start returns false before any recorder has been given a handle or
        // started.
        if (mNative == 0) {
            return false;
        }


        // Both recorders get the new handle and the worker Handler here, before capture starts in
        // startRecoding.
        mVideoRecorder.setHandler(mNative, mHandler, EZStreamDataType.BAV_CLIENT_STREAM_VIDEO);

        mAudioRecorder.setHandler(mNative, mHandler, EZStreamDataType.BAV_CLIENT_STREAM_AUDIO, false);

        //开启视频采集线程
        long time =  System.currentTimeMillis();
        // The capture start is timed and logged in milliseconds.
        startRecoding();
        time = System.currentTimeMillis()-time ;
        LogUtil.i(TAG,"startRecoding = " + time);

        // The microphone session id is read after capture has started and is passed to native with
        // sound mode 0. stopNoLock resets it to -1.
        mAudioSessionId = mAudioRecorder.getSessionId();
        JNAApi.sJNAApi.ez_talk_setSoundMode(mNative, 0 ,mAudioSessionId);

        LogUtil.i(TAG,"mAudioSessionId = " + mAudioSessionId);
        //开启对讲
        JNAApi.sJNAApi.ez_talk_start(mNative);

        // A mute state is sent only when audio is disabled; with audio enabled, native keeps its
        // own default.
        if (!configAudio){
            JNAApi.sJNAApi.ez_talk_syncMuteStat(this.mNative, !configAudio);
        }
        return true;
    }

    /**
     * Converts the higher-level TalkParam to the JNA struct and delegates to the deprecated
     * overload. The nested synchronized call does not block because Java monitors are reentrant.
     */
    public synchronized boolean start(TalkParam param) {
        JNAApi.EZ_TALK_PARAM.ByReference ezTalkParam = param.toJNAParam();
        return start(ezTalkParam);
    }

    /**
     * 开启共享屏幕
     *
     * @param activity    Activity
     * @param requestCode 标志位
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized void startShareScreen(Activity activity, int requestCode, String shareName) {
        // The share recorder is built once per share from the current handle, so calling this
        // before start gives EZScreenRecorder a handle of 0. The request code is stored so
        // onActivityResult can match it.
        if (mEzScreenRecorder == null)
            mEzScreenRecorder = new EZScreenRecorder(mNative, mHandler);

        requestMediaProjection = requestCode;
        mEzScreenRecorder.requestPermission(activity, requestCode, shareName);
    }

    /**
     * 此方法调用前必须要调用 startShareScreen 方法
     *
     * @param requestCode 标志位
     * @param resultCode  结果码
     * @param data        Intent
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the stored request code starts sharing. Any other result for that
        // code drops the recorder, so the next startShareScreen builds a new one. Results for other
        // requests are ignored.
        if (mEzScreenRecorder != null && resultCode == Activity.RESULT_OK && requestCode == requestMediaProjection) {
            mEzScreenRecorder.createMediaProjection(data);
            // Without setScreenRecordConfiguration, the recorder's own configuration is left
            // untouched.
            if (shareScreenConfig != null) {
                mEzScreenRecorder.setVideoConfiguration(shareScreenConfig);
            }
            //开启屏幕共享
            JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mEzScreenRecorder.getShareName(), 1);
            mEzScreenRecorder.setCanPushData(true);
            mEzScreenRecorder.start();
        } else if (requestCode == requestMediaProjection) {
            mEzScreenRecorder = null;
        }
    }

    /**
     * 关闭屏幕共享
     *
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized int stopShareScreen() {
        // Does nothing when no share recorder exists and returns 0 in every case. Because
        // stopNoLock calls it, every stop also ends sharing, and dropping the recorder makes the
        // next share build a new one.
        if (mEzScreenRecorder != null) {
            LogUtil.d(this.getClass().getCanonicalName(), "Stop stopShareScreen");
            mEzScreenRecorder.stop();
            JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mEzScreenRecorder.getShareName(), 0);
            mEzScreenRecorder = null;
        }
        return 0;
    }

    /**
     * Camera and microphone are checked separately, so one call can report both errors. A null
     * context skips both checks.
     */
    private void checkVideoTalkPermissions() {
        if (mContext == null) {
            return;
        }

        if (lackAnPermission(Manifest.permission.CAMERA)) {
            if (mEZMessageCallBack != null) {
                mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, EZErrorCodeConstants.VIDEO_CAPTURE_AUTHORIZE_FAILED);
            }
        }

        if (lackAnPermission(Manifest.permission.RECORD_AUDIO)) {
            if (mEZMessageCallBack != null) {
                mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, EZErrorCodeConstants.AUDIO_CAPTURE_AUTHORIZE_FAILED);
            }
        }
    }

    private boolean lackAnPermission(String permission) {
        // Below API 23 permissions are granted at install time, so nothing counts as lacking;
        // Context.checkSelfPermission exists only from that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tears down in this order: screen share, preview, camera recorder, microphone recorder, then
     * native stop and destroy. mNative is set to 0 afterwards, so a second call skips the native
     * part and later calls see no session.
     */
    private void stopNoLock(int reason) {
        stopShareScreen();
        mView.stop();
        mVideoRecorder.stop();
        mAudioRecorder.stop();
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_talk_stop(mNative, reason);
            JNAApi.sJNAApi.ez_talk_destroy(mNative);
            mNative = 0;
        }
        mAudioSessionId=-1;
    }


    /**
     * Turns camera capture back on, for example after configAV disabled video or after stopVideo.
     * Pushing is enabled before the recorder starts.
     */
    public synchronized void startVideo(){
        mView.startVideo();
        mVideoRecorder.setCanPushData(true);
        mVideoRecorder.start();
    }

    /**
     * Only stops frames from being pushed. The camera recorder and preview are not stopped here.
     */
    public synchronized void stopVideo(){
        mVideoRecorder.setCanPushData(false);
    }

    /**
     * 停止视频对讲通道
     */
    public void stop(){
        // Uses reason 21 as the default, the same value release passes.
        stop(21);
    }

    /**
     * 停止视频对讲通道
     */
    public synchronized void stop(int reason){
        stopNoLock(reason);
    }

    /**
     * 设置对端显示窗口
     *
     * @param surface
     */
    public void setDisplay(Surface surface) {
        // The surface is stored even when no peer is known yet, so a later join in mStreamType 0
        // binds it. The -1 argument is passed to native unchanged.
        mSurface = surface;
        if (mNative != 0 && mPeerClientId != -1) {
            NativeAPI.setDisplay(mNative, surface, mPeerClientId, -1);
        }
    }

    /**
     * 设置远端显示窗口
     *
     * @param surface
     * @param clientId
     */
    public void setDisplay(Surface surface, int clientId) {
        // Binds a surface to any client id immediately without storing it, and does nothing before
        // start.
        if (mNative != 0) {
            NativeAPI.setDisplay(mNative, surface, clientId, -1);
        }
    }

    /**
     * C2C下刷新Surface
     */
    public void refreshWindow() {
        // Acts only when a handle exists, mStreamType is 0 and a peer is known.
        if (mNative != 0 && mStreamType == 0 && mPeerClientId != -1) {
            JNAApi.sJNAApi.ez_talk_refreshWindow(mNative, mPeerClientId);
        }
    }

    public void refreshWindow(int clientId) {
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_talk_refreshWindow(mNative, clientId);
        }
    }

    /**
     * Listener callback from EZMediaRecorder. It forwards the code the same way handleError does,
     * but without taking the object lock.
     */
    public void onError(int errorCode) {
        if (mEZMessageCallBack != null) {
            mEZMessageCallBack.onResult(EZMessageType.BAV_CLIENT_EVENT_ERROR, errorCode);
        }
    }

    volatile boolean mCameraOpen = false;
    Object mWaitForCamera = new Object();
    /**
     * Volatile because start and stopNoLock write it; -1 means there is no microphone session.
     */
    private volatile int mAudioSessionId = -1 ;

    /**
     * 回调中实现各个消息的处理，但回调函数是在c线程中调用的，不能直接涉及ui内容。
     * 处理内容通过mHandler post到工作线程中执行。
     *
     * @param msgType  回调消息类型，0:通用消息; 1:状态消息
     * @param msgCode  回调消息码
     * @param pData    回调数据
     * @param nDataLen 数据长度
     * @param pUser    用户数据
     * @return
     */
    @Override
    public int onMsg(final int msgType, final int msgCode, Pointer pData, int nDataLen, long pUser, int clientId) {

        // Runs on the native thread. Struct payloads are read into Java objects here, before
        // posting, so the posted tasks use those copies rather than pData. Every handled code
        // returns 0 at once and skips the generic forwarding at the end.
        if (msgType == EZMessageType.BAV_CLIENT_EVENT_NOTIFY) {
            switch (msgCode) {
                case EZEventCodeConstants.BAV_CLIENT_EVENT_START_INPUT_DATA:
                    LogUtil.i(TAG,"开始推流");
                    mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            // Pushing for both streams is switched on only when native signals it.
                            // A key frame is requested and a redraw forced so the first pushed
                            // video starts from a sync frame.
                            mVideoRecorder.setCanPushData(true);
                            mAudioRecorder.setCanPushData(true);
                            // 开始推流后请求一下关键帧
                            mVideoRecorder.requestSyncFrame();
                            myRenderer.forceDraw();
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CMD:
                    // BAV_CMD_ENCODE sets the encoder bitrate to m_struEncode.m_iMaxBitRate,
                    // BAV_CMD_FORCE_I_FRAME requests a key frame, and any other type is ignored.
                    final BavClientSBavCmd cmd = new BavClientSBavCmd(pData);
                    cmd.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 0: 调整编码码率; 1: 强制I帧
                            if (cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_ENCODE) {
                                mVideoRecorder.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                LogUtil.i(TAG, "调整编码器参数 m_iMaxBitRate = " + cmd.m_struEncode.m_iMaxBitRate);
                            } else if (cmd.m_enInfoType == EZEventCodeConstants.BAV_CMD_TYPE.BAV_CMD_FORCE_I_FRAME) {
                                LogUtil.i(TAG, "强制I帧");
                                mVideoRecorder.requestSyncFrame();
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CREATE_ROOM_OK:
                    // 向外推送服务器创建成功消息
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                // The room id is fetched from the native status when the task runs
                                // on the worker thread, and only when a callback is set.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mEZMessageCallBack.onRoomCreated(roomId);
                                LogUtil.i(TAG, "onMsg----创建房间成功, 获取到的RoomId是" + roomId);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_JOIN_ROOM:
                    // 客户端加入房间，回调JoinInfo
                    final BavClientJoinInfo joinInfo = new BavClientJoinInfo(pData);
                    joinInfo.read();
                    LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());
                    // The peer id is updated on the native thread before posting, so the posted
                    // surface binding and later mute or refresh calls use the new client. Each
                    // join in mode 0 overwrites it.
                    if (mStreamType == 0) {
                        // 更新对端id
                        mPeerClientId = clientId;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onJoinRoom(joinInfo);
                            }

                            // mStreamType and mSurface are read when the task runs, so a surface
                            // set after the join but before the task runs is still bound.
                            if (mStreamType == 0) {
                                // 客户端加入房间后设置surface进行显示
                                if (mSurface != null) {
                                    NativeAPI.setDisplay(mNative, mSurface, clientId, -1);
                                }
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_QUIT_ROOM:
                    // 有客户端退出房间
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                // Reports the room id from the native status together with the
                                // client that left; mPeerClientId is kept.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mEZMessageCallBack.onQuitRoom(roomId, clientId);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_CLIENT_TRANSFER:
                    // 透传消息
                    if (mEZMessageCallBack != null) {
                        String msg = pData.getString(0);
                        LogUtil.i(TAG, "onMsg----收到透传消息：" + msg);
                        mEZMessageCallBack.onRcvLucidMsg(msg);

                    }
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_INFO:
                    // 客户端信息发生改变
                    final BavClientJoinInfo updateInfo = new BavClientJoinInfo(pData);
                    updateInfo.read();
                    LogUtil.i(TAG, "onMsg----有客户端信息发生改变" + updateInfo.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onClientUpdated(updateInfo);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.BAV_CLIENT_EVENT_BAV_CLIENT_STAT:
                    // Reports one client's volume per event, using the client id from the struct
                    // rather than the clientId argument.
                    final BavClientVolume clientStatInfo = new BavClientVolume(pData);
                    clientStatInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onClientStat(clientStatInfo.m_uClientId, clientStatInfo.m_sVolume);
                            }
                        }
                    });
                    return 0;
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_DISPLAY:
                    LogUtil.i(TAG, "onMsg----首帧显示");
                    final BavClientVideoTalkVideoSize videoInfo = new BavClientVideoTalkVideoSize(pData);
                    videoInfo.read();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // After the remote size is reported, the peer is unmuted through
                            // mute(false), which does nothing unless mStreamType is 0 and a peer
                            // is known.
                            int mVideoWidthRemote = videoInfo.width;
                            int mVideoHeightRemote = videoInfo.height;

                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onFirstFrameDisplayed(mVideoWidthRemote, mVideoHeightRemote, clientId);
                            }
                            LogUtil.i(TAG, "首帧显示:width = " + mVideoWidthRemote + ",height = " + mVideoHeightRemote);
                            mute(false);
                        }
                    });
                    return 0;
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAMDELAY: //网络拥塞
                    // Here nDataLen carries the delay in milliseconds rather than a data length,
                    // and the callback runs on the native thread.
                    if (mEZMessageCallBack != null) {
                        mEZMessageCallBack.onBadNet(nDataLen);
                        LogUtil.w(TAG, "onMsg----onBadNet " + nDataLen  + "ms");
                    }

                    return 0;
                case EZEventCodeConstants.VIDEO_TALK_EVENT_CODE.VIDEO_TALK_EVENT_STREAM_DELAY_STATISTICS: //网络拥塞统计
                {
                    // The payload is a decimal string parsed on the native thread; for example,
                    // "0.25" becomes 0.25 and is passed to onBadNetStatistics. A null pointer or a
                    // null string skips the report.
                    if ((mEZMessageCallBack != null) && (pData != null)) {
                        String delayRateString = pData.getString(0);
                        if (delayRateString != null) {
                            double delayRateDouble = Double.parseDouble(delayRateString);
                            mEZMessageCallBack.onBadNetStatistics(delayRateDouble);
                            LogUtil.w(TAG, "onMsg----onBadNetStatistics " + delayRateDouble);
                        }
                    }
                }
                return 0;

                default:
                    break;
            }
        } else if (msgType == EZMessageType.BAV_CLIENT_EVENT_ERROR) {
            switch (msgCode) {
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_REFUSE_JOIN_ROOM://对方拒绝对讲
                    LogUtil.i(TAG, "onMsg----拒绝加入房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onOtherRefused();
                            }
                        }
                    });
                    return 0;
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_OTHER_DISCONNECT://对端关掉连接
                    LogUtil.i(TAG, "onMsg----对端断开连接");
                    // The app hears about the hang-up first; stop then runs on the worker thread
                    // and takes the object lock.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onOtherHangedUp();
                            }
                            stop();
                        }
                    });
                    return 0;
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_ROOM_INVALID://房间号无效
                    LogUtil.i(TAG, "onMsg----房间号无效");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Here the order is reversed: the session stops first, and
                            // sendEventCodeToApp then posts the error again, so the app is
                            // notified after teardown.
                            stop();
                            sendEventCodeToApp(msgType, msgCode);
                        }
                    });
                    return 0;
                case EZErrorCodeConstants.BAV_CLIENT_EVENT_NO_ONE_ANSWERED:
                    LogUtil.i(TAG, "onMsg----无人接听");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onOtherNoneAnswered();
                            }
                        }
                    });
                    return 0;
                default:
                    break;
            }
        }

        // Codes not handled above reach the app unless filteredBySDK drops them.
        if (!filteredBySDK(msgType, msgCode)) {
            LogUtil.i(TAG,"onMsg----msg type is: "+msgType+", msg code is "+msgCode);
            sendEventCodeToApp(msgType, msgCode);
        }

        return 0;
    }

    /**
     * 根据msgCode 判断是否是业务系统 关注的消息
     * @param msgType
     * @param msgCode
     * @return
     */
    private boolean filteredBySDK(int msgType, int msgCode) {
        // Returns true to drop an event. For the notify type, only the audio and video stat codes
        // are dropped. For every other type, the stream-header code and the codes 50001, 50032 and
        // 60032 are dropped, so an error with code 50032 never reaches onResult.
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

    /**
     * 通知业务系统
     * @param msgType
     * @param msgCode
     */
    private void sendEventCodeToApp(final int msgType, final int msgCode) {
        // The null check is repeated inside the task because the callback can be replaced between
        // posting and running.
        if (mEZMessageCallBack == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEZMessageCallBack != null) {
                    mEZMessageCallBack.onResult(msgType, msgCode);
                }
            }
        });
    }

    /**
     * 开启视频采集线程和采集预览View
     */
    public synchronized void startRecoding() {
        startRecodingNoLock();
    }

    /**
     * Microphone capture always starts regardless of configAudio; disabled audio only takes effect
     * as a native mute in start.
     */
    private void startRecodingNoLock() {
        // configAV(audio, false) leaves the camera off until startVideo.
        if (configVideo) {
            mView.startVideo();
            mVideoRecorder.start();
        }
        mAudioRecorder.start();
    }

    /**
     * 停止视频采集线程和采集预览View
     */
    public synchronized void stopRecoding(){
        stopRecodingNoLock();
    }

    /**
     * Ends any local recording first, then stops the preview and camera capture, then resets the
     * shared CameraHolder. The microphone and the native session keep running.
     */
    private void stopRecodingNoLock() {
        mVideoRecorder.stopLocalVideoRecord();//关闭视频录像---防止直接调用stopRecoding时，未调用stopLocalVideoRecord
        mView.stop();
        mVideoRecorder.stop();

        CameraHolder cameraHolder = CameraHolder.instance();
        if (cameraHolder != null) {
            cameraHolder.reset();
        }
    }

    /**
     * 切换摄像头
     */
    public synchronized void switchCamera(){
        // The view is told to switch only when CameraHolder reports that the switch happened.
        boolean change = CameraHolder.instance().switchCamera();
        if (change) {
            if (mView != null){
                mView.switchCamera();
            }
        }
    }

    /**
     * 设置扬声器
     */
    public void setSpeakerOn(boolean on) {
        // Changes the speakerphone route through the system AudioManager rather than a setting of
        // this session, and does nothing without a context.
        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * 查看声音播放模式
     * @return
     */
    public boolean isSpeakerphoneOn() {
        // Reports true when there is no context to ask.
        boolean ret = true;
        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            ret = audioManager.isSpeakerphoneOn();
        }
        return ret;
    }

    /**
     * 对端静音设置
     *
     * @param isMute
     */
    public void mute(boolean isMute) {
        // Targets the peer only in mStreamType 0 with a known peer; otherwise it does nothing. The
        // two-argument form calls native even when mNative is 0.
        if (mStreamType == 0 && mPeerClientId != -1)
            mute(isMute, mPeerClientId);
    }

    public void mute(boolean isMute, int clientId) {
        JNAApi.sJNAApi.ez_talk_mute(mNative, isMute, clientId);
    }


    /**
     * 本地静音设置
     *
     * @param mute
     */
    public void muteLocal(boolean mute) {
        // Mutes the microphone recorder and passes the same state to native; both happen even
        // before start.
        mAudioRecorder.mute(mute);
        JNAApi.sJNAApi.ez_talk_syncMuteStat(this.mNative, mute);
    }

    /**
     * 是否已经启动
     *
     * @return
     */
    public boolean isStarted() {
        // True if either recorder reports started, so audio-only capture counts;
        // startRemoteVideoRecord depends on this.
        return (mVideoRecorder.isStarted() || mAudioRecorder.isStarted());
    }

    /**
     * 释放
     */
    public synchronized void release(){
        // Stops capture and then the session, detaches the static error listener, releases the
        // view, clears the renderer's preview size, surface and recorder, and finally quits the
        // worker looper.
        stopRecodingNoLock();
        stopNoLock(21);
        EZMediaRecorder.setOnErrorListener(null);
        if (mView != null) {
            mView.release();
        }

        myRenderer.setPreviewSize(0,0);
        myRenderer.setPreviewSurface(null);
        myRenderer.setRecorder(null);
        mTaskManager.quit();
    }

    /**
     * 设置自定义视频配置
     *
     * @param videoConfiguration
     */
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        // Handed straight to the camera recorder, which applies it.
        mVideoRecorder.setVideoConfiguration(videoConfiguration);
    }

    /**
     * 设置自定义相机参数
     *
     * @param cameraConfiguration
     */
    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        // Stored on the process-wide CameraHolder instance rather than on this object.
        CameraHolder.instance().setConfiguration(cameraConfiguration);
    }

    /**
     * 设置自定义录屏视频参数
     *
     * @param videoConfiguration
     */
    public void setScreenRecordConfiguration(VideoConfiguration videoConfiguration) {
        shareScreenConfig = videoConfiguration;
    }

    public void setCameraOpenListener(CameraListener cameraOpenListener) {
        // mView is declared as CameraLivingView, so this test is false only when mView is null.
        if (mView instanceof CameraLivingView) {
            mView.setCameraOpenListener(cameraOpenListener);
        }
    }

    /**
     * 设置水印
     * @param watermark
     */
    public void setWatermark(Watermark watermark){
        myRenderer.setWatermark(watermark);
    }

    /**
     * 设置日志
     *
     * @param enable
     */
    public void setLogPrintEnable(boolean enable) {
        LogUtil.setLogPrintEnable(enable);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);
    }

    /**
     * 本地截图
     *
     * @param fileNameWithPath 含路径的截图名
     * @return
     */
    public synchronized boolean localScreenshot(String fileNameWithPath) {
        if (!(mView instanceof CameraLivingView)) {
            return false;
        }
        // Missing parent folders are created first, and failure to create them returns false. The
        // captured bitmap is written as JPEG at quality 100, and a file that cannot be opened also
        // returns false.
        File picFile = new File(fileNameWithPath);
        File folderFile = picFile.getParentFile();
        if (!folderFile.exists()) {
            boolean isSuccess = folderFile.mkdirs();
            if (!isSuccess) {
                return false;
            }
        }
        Bitmap mTmpBitmap = mView.capturePicture();
        int picQuality = 100;

        FileOutputStream picFOS = null;
        try {
            picFOS = new FileOutputStream(picFile);
            mTmpBitmap.compress(Bitmap.CompressFormat.JPEG, picQuality, picFOS);
            picFOS.flush();
            picFOS.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                picFOS.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * 开始本地录像
     *
     * @param fileNameWithPath
     * @return
     */
    public synchronized boolean startLocalVideoRecord(String fileNameWithPath){
        // Uses the same folder-creation rule as the screenshot; the camera recorder does the
        // recording and supplies the return value.
        File file = new File(fileNameWithPath);
        File path = file.getParentFile();
        if (!path.exists()) {
            boolean bCreateResult = path.mkdirs();
            if (bCreateResult == false) {
                return false;
            }
        }
        return mVideoRecorder.startLocalVideoRecord(fileNameWithPath);
    }

    /**
     * 开始本地屏幕录像(共享屏幕)
     *
     * @param fileNameWithPath
     */
    public synchronized void startScreenRecord(String fileNameWithPath) {

        File file = new File(fileNameWithPath);
        File path = file.getParentFile();

        // Below API 21 the folder is still created but nothing records. A share recorder created
        // by startShareScreen must exist first.
        if (!path.exists()) {
            boolean bCreateResult = path.mkdirs();
            if (bCreateResult == false) {
                return;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mEzScreenRecorder.startLocalVideoRecord(fileNameWithPath);
    }

    public synchronized void stopScreenRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mEzScreenRecorder.stopLocalVideoRecord();
    }

    /**
     * 停止本地录像
     *
     * @return
     */
    public synchronized boolean stopLocalVideoRecord(){
        // Returns true in every case, whatever the recorder did.
        mVideoRecorder.stopLocalVideoRecord();
        return true;
    }

    /**
     * 启动远端视频录像
     *
     * @param fileNameWithPath 含路径的录像文件名
     * @return
     */
    public boolean startRemoteVideoRecord(String fileNameWithPath) {
        // Uses the tracked peer, so it returns false until a client has joined in mStreamType 0.
        if (mPeerClientId != -1)
            return startRemoteVideoRecord(fileNameWithPath, mPeerClientId);
        return false;
    }

    /**
     * 启动远端视频录像
     *
     * @param fileNameWithPath 含路径的录像文件名
     * @param clientId         对端Id
     * @return
     */
    public synchronized boolean startRemoteVideoRecord(String fileNameWithPath, int clientId) {
        File file = new File(fileNameWithPath);
        File path = file.getParentFile();
        if (!path.exists()) {
            boolean bCreateResult = path.mkdirs();
            if (bCreateResult == false) {
                return false;
            }
        }

        // Recording starts only while capture is running according to isStarted; the && skips the
        // native call otherwise. The folder is created in either case.
        return isStarted() && JNAApi.sJNAApi.ez_talk_startRecordingRemote(mNative, fileNameWithPath, clientId);
    }

    /**
     * 关闭远端视频录像
     *
     * @return
     */
    public boolean stopRemoteVideoRecord() {
        if (mPeerClientId != -1) {
            return stopRemoteVideoRecord(mPeerClientId);
        }

        return false;
    }

    /**
     * 关闭远端视频录像
     *
     * @param clientId 对端id
     * @return
     */
    public synchronized boolean stopRemoteVideoRecord(int clientId) {
        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative, clientId);
    }

    /**
     * Read on both the native thread and the worker thread at the moment each event is handled, so
     * setting it after start still affects later events.
     */
    private EZMessageCallBack mEZMessageCallBack;

    //设置视频对讲状态回调
    public void setOnTalkStatusChangeListener(EZMessageCallBack callBack) {
        this.mEZMessageCallBack = callBack;
    }

    private EZLogCallback mEZLogCallback;
    public void setLogCallBack(EZLogCallback callBack) {
        // Registers the callback globally through EZGlobalSDK and also keeps it here for the
        // native log lines delivered through mLogCallback.
        EZGlobalSDK.setLogCallback(callBack);
        this.mEZLogCallback = callBack;
    }

    /**
     * 发送透传字符串
     *
     * @param msg 字符串
     * @return 发送结果，未初始化时返回-1
     */
    public int sendTransferData(String msg) {
        // Encodes the string with the platform default charset, and returns -1 when there is no
        // session.
        if (mNative == 0) return -1;
        byte[] data = msg.getBytes();
        return NativeAPI.sendTransferData(mNative, data, data.length);
    }

    /**
     * 发送透传字节
     *
     * @param data byte数组
     * @param len  字节长度
     * @return 发送结果，未初始化时返回-1
     */
    public int sendTransferData(byte[] data, int len) {
        if (mNative == 0) return -1;
        // Clamps len to the array size; for example, len 100 with a 40-byte array sends 40 bytes.
        return NativeAPI.sendTransferData(mNative, data, Math.min(len, data.length));
    }

    /**
     * Trusts the codec key-frame flag first. Otherwise it checks for an H.264 start code, either
     * four bytes 00 00 00 01 or three bytes 00 00 01, followed by a NAL header whose low five bits
     * equal 5, an IDR slice. For example, bytes 00 00 00 01 65 match, because 0x65 & 31 is 5. The
     * four-byte check reads five bytes from offset.
     */
    boolean isKeyFrame(byte[] data, int offset, MediaCodec.BufferInfo info) {
        boolean ret = false;
        if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
            return true;
        }
        if ((data[offset] == 0 && data[offset + 1] == 0 && data[offset + 2] == 0 && data[offset + 3] == 1 && (data[offset + 4] & 31) == 5)) {
            return true;
        }
        if ((data[offset] == 0 && data[offset + 1] == 0 && data[offset + 2] == 1 && (data[offset + 3] & 31) == 5)) {
            return true;
        }
        return ret;
    }

}
