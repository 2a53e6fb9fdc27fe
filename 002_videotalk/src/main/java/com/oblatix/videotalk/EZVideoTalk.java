package com.oblatix.videotalk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecoder;
import com.oblatix.mediarecoder.entity.Watermark;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("SpellCheckingInspection")
public class EZVideoTalk implements JNAApi.MsgCallback,
        EZMediaRecoder.OnCaptureAndEncodeErrorListener {

    private static final String TAG = "EZVideoTalk";
    private CameraLivingView mView;
    private ScreenRecorder mScreenRecorder;
    private long mNative = 0;
    private MediaProcessor mCameraProcessor;
    private MediaProcessor mScreenProcessor;
    private TaskManager mTaskManager;
    private Handler mHandler;

    private EZLogCallback mEZLogCallback;
    private EZMessageCallBack mEZMessageCallBack;
    private Context mContext;
    private String mScreenName;

    private volatile int mAudioSessionId = -1;//音频会话ID

    public EZVideoTalk(CameraLivingView view, Context context) {
        mContext = context;
        if (view == null) {
            throw new RuntimeException("CameraLivingView can not be null......");
        }
        mView = view;
        mTaskManager = new TaskManager();
        // All posted message handling and app callbacks run on this looper, not on the native
        // thread.
        mHandler = new Handler(mTaskManager.getLooper());
        // 0 here and 1 for the screen processor in shareScreen.
        mCameraProcessor = new MediaProcessor(0, mHandler);
        mView.setOnCodecListener(mCameraProcessor);
        mView.setCameraOpenListener(mCameraOpenListener);
        // Registered through a static method on EZMediaRecoder rather than on the view.
        EZMediaRecoder.setOnErrorListener(this);
    }

    @Override
    public synchronized void handleError(int errcode) {
        if (mEZMessageCallBack != null) {
            mEZMessageCallBack.onResult(1, errcode);
        }
    }

    public void configAV(boolean recordAudio, boolean recordVideo) {
        // Read only by the next startRecoding. A session that is already running is not changed.
        configVideo = recordVideo;

        // recordAudio false mutes the view rather than dropping the audio track.
        mView.mute(!recordAudio);
    }

    private boolean configVideo = true;

    public synchronized boolean start(JNAApi.EZ_TALK_PARAM.ByReference param) {
        LogUtil.i(TAG, "start----EZ_TALK_PARAM is\n" + param.toJson());
        // Reasons from 50001 to 59999 are brought down by 50000 (for example 50021 becomes 21).
        // Other values pass through unchanged. This must happen before param.write().
        if (param.m_iReason >= 50001 && param.m_iReason <= 59999) {
            param.m_iReason -= 50000;
        }

        checkVideoTalkPermissions();//对视频录制Camera和audio权限进行检测，如果未获取，则报错提示
        // Copies the Java fields into the native struct memory, so it has to come after every
        // field change and before ez_talk_create reads it.
        param.write();
        // The camera does not push frames while the native session is being created. Pushing is
        // switched on only when a type 0, code 1 message arrives.
        mCameraProcessor.setCanPushData(false);
        mCameraProcessor.onStartBefore();
        mNative = JNAApi.sJNAApi.ez_talk_create(param, this, mLogCallback);
        // If creation fails, mNative stays 0, pushing stays off, and recording is never started.
        if (mNative == 0) {//创建失败直接返回
            return false;
        }
        mCameraProcessor.setTalkHandle(mNative);
        // Waits at most 1000 ms for onOpenSuccess to notify, then carries on whether or not the
        // camera opened.
        if (!mCameraOpen) {
            synchronized (mWaitForCamera) {
                try {
                    mWaitForCamera.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        long t = System.currentTimeMillis();
        startRecoding();
        t = System.currentTimeMillis() - t;
        LogUtil.i(TAG, "startRecoding = " + t);

        // Read after startRecoding and passed to the native sound mode. stopNoLock resets it to
        // -1.
        mAudioSessionId = mView.getSessionId();
        JNAApi.sJNAApi.ez_talk_setSoundMode(mNative, 0, mAudioSessionId);
        LogUtil.i(TAG, "mAudioSessionId = " + mAudioSessionId);
        JNAApi.sJNAApi.ez_talk_start(mNative);
        mCameraProcessor.onStartOver();

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized boolean shareScreen(ScreenRecorder screenRecorder, String shareSource) {

        // Only one screen share can run at a time. Further calls return false until
        // stopShareScreen clears mScreenProcessor.
        if (mScreenProcessor != null) {
            return false;
        }

        mScreenRecorder = screenRecorder;
        mScreenName = shareSource;

        mScreenProcessor = new MediaProcessor(1, mHandler);
        mScreenRecorder.setOnCodecListener(mScreenProcessor);

        // Takes the handle that is current now. A later start() does not update this processor.
        mScreenProcessor.setTalkHandle(mNative);
        mScreenProcessor.onStartBefore();
        mScreenRecorder.start(false, true);
        // Screen frames are pushed straight away, unlike camera frames, which wait for the
        // peer-ready message.
        mScreenProcessor.setCanPushData(true);
        mScreenProcessor.onStartOver();

        // The last argument is 0 when sharing starts and 1 when it stops (see stopShareScreen).
        JNAApi.sJNAApi.ez_talk_shareScreen(mNative, shareSource, 0);

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public synchronized void stopShareScreen() {
        if (mScreenRecorder != null && mScreenRecorder.isStarted()) {
            mScreenProcessor.setCanPushData(false);
            mScreenRecorder.stop();
            mScreenProcessor.onStop();
            JNAApi.sJNAApi.ez_talk_shareScreen(mNative, mScreenName,1);
        }

        // The fields are cleared even if the recorder was not started, so shareScreen can be
        // called again.
        mScreenRecorder = null;
        mScreenProcessor = null;
    }

    /**
     * 检查对视频通话所需要的权限
     */
    private void checkVideoTalkPermissions() {
        if (mContext == null) {
            return;
        }
        // Missing permissions are only reported to the app. start() continues either way.
        if (lackAnPermission(Manifest.permission.CAMERA) && mEZMessageCallBack != null) {
            mEZMessageCallBack.onResult(1, 20153);
        }
        if (lackAnPermission(Manifest.permission.RECORD_AUDIO) && mEZMessageCallBack != null) {
            mEZMessageCallBack.onResult(1, 10152);
        }
    }

    private boolean lackAnPermission(String permission) {
        // Below API 23 permissions are granted at install time, so they are treated as present.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return false;
        }
        return mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The caller must hold this object's monitor. Zeroing mNative makes repeated calls skip the
     * native stop/destroy, and it makes the other mNative != 0 guards skip.
     */
    private void stopNoLock(int reason) {
        mView.stop();
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_talk_stop(mNative, reason);
            JNAApi.sJNAApi.ez_talk_destroy(mNative);
            mNative = 0;
        }
        mAudioSessionId = -1;
    }

    public synchronized void startVideo() {
        // Like start(), waits at most 1000 ms for the camera and then proceeds.
        if (mView instanceof CameraLivingView && !mCameraOpen) {
            synchronized (mWaitForCamera) {
                try {
                    mWaitForCamera.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mView.startVideo();
    }

    public synchronized void stopVideo(){
        mView.stopVideo();
    }

    /**
     * The synchronized stop(21) runs first. onStop then runs outside the lock.
     */
    public void stop() {
        stop(21);
        /*停止，设置不接收媒体数据*/
        mCameraProcessor.onStop();
    }

    public synchronized void stop(int reason) {
        /*停止，设置不接收媒体数据*/
        mCameraProcessor.setCanPushData(false);
        stopNoLock(reason);
    }

    public void setDisplay(Surface surface, int main) {
        // Ignored when there is no native session.
        if (mNative != 0) {
            NativeAPI.setDisplay(mNative, surface, main);
        }
    }

    public void refreshWindow(int bIsMain) {
        if (mNative != 0) {
            JNAApi.sJNAApi.ez_talk_refreshWindow(mNative, bIsMain);
        }
    }

    public void onError(int errCode) {
        if (mEZMessageCallBack != null) {
            mEZMessageCallBack.onResult(1, errCode);
        }
    }

    @Override
    public int onMsg(final int msgType, int msgCode, Pointer pData, int bufferLen, long pUserData, final int nUserdata) {
        // Called from the native side through JNA. Most cases copy what they need and post the
        // work to mHandler, so the app callbacks and stop() run on the TaskManager looper. Every
        // path returns 0.
        if (msgType == 1) {
            switch (msgCode) {
                case 50010:    //对端请求结束联系

                    LogUtil.i(TAG, "onMsg----\u5bf9\u7aef\u65ad\u5f00\u8fde\u63a5");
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
                case 50011:
                    LogUtil.i(TAG, "onMsg----\u623f\u95f4\u53f7\u65e0\u6548");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            stop();
                            sendEventCodeToApp(msgType, msgCode);

                        }
                    });
                    return 0;
                case 50009:
                    LogUtil.i(TAG, "onMsg----\u62d2\u7edd\u52a0\u5165\u623f\u95f4");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onOtherRefused();
                            }

                        }
                    });
                    return 0;
                case 50023:
                    LogUtil.i(TAG, "onMsg----\u65e0\u4eba\u63a5\u542c");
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
        } else if (msgType == 0) {
            switch (msgCode) {
                case 1003:
                    LogUtil.i(TAG, "onMsg----\u9996\u5e27\u663e\u793a");
                    // The struct is copied out of pData here, before posting, so the runnable
                    // reads only the Java copy.
                    JNAApi.VIDEO_TALK_VIDEO_SIZE talk_video_size = new JNAApi.VIDEO_TALK_VIDEO_SIZE(pData);
                    talk_video_size.read();
                    final JNAApi.VIDEO_TALK_VIDEO_SIZE videoInfo = talk_video_size;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int mVideoWidthRemote = videoInfo.width;
                            int mVideoHeightRemote = videoInfo.height;
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onFirstFrameDisplayed(mVideoWidthRemote, mVideoHeightRemote, nUserdata);
                            }
                            LogUtil.i(TAG, "首帧显示" + ":width = " + mVideoWidthRemote + ",height = " + mVideoHeightRemote);
                        }
                    });

                    return 0;


                // This is the only place that enables camera pushing. A sync frame is requested so
                // the first frame sent can be decoded on its own.
                case 1:    //对端就绪，开始推流
                    LogUtil.i(TAG, "onMsg----\u5f00\u59cb\u63a8\u6d41");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraProcessor.setCanPushData(true);
                            mView.requestSyncFrame();
                            mView.forceDraw();
                        }
                    });
                    return 0;

                case 3:    //房间创建成功
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                // The room id is fetched when the runnable runs, using whatever
                                // mNative holds at that time.
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mEZMessageCallBack.onRoomCreated(roomId);
                                LogUtil.i(TAG, "onMsg----创建房间成功, 获取到的RoomId是" + roomId);
                            }
                        }
                    });
                    return 0;

                case 2:    //编码参数调整或强制I帧

                    JNAApi.SBavCmd sBavCmd = new JNAApi.SBavCmd(pData);
                    sBavCmd.read();
                    final JNAApi.SBavCmd cmd = sBavCmd;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // m_enInfoType 0 changes the camera bitrate. 1 forces a key frame from
                            // the camera and, on API 21+, from the screen recorder.
                            if (cmd.m_enInfoType == 0) {
                                mView.setVideoBps(cmd.m_struEncode.m_iMaxBitRate);
                                LogUtil.i(TAG, "调整编码器参数 m_iMaxBitRate = " + cmd.m_struEncode.m_iMaxBitRate);
                            } else if (cmd.m_enInfoType == 1) {
                                LogUtil.i(TAG, "强制I帧");
                                mView.requestSyncFrame();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (mScreenRecorder != null) {
                                        mScreenRecorder.requestSyncFrame();
                                    }
                                }
                            }
                        }
                    });
                    return 0;
                /**
                 * 收到新的客户端加入房间
                 */
                case 4:
                    final JNAApi.BavJoinInfo joinInfo = new JNAApi.BavJoinInfo(pData);
                    joinInfo.read();
                    LogUtil.i(TAG, "onMsg----有客户端加入房间" + joinInfo.toString());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                mEZMessageCallBack.onJoinRoom(joinInfo.m_uRoomId, joinInfo.m_uClientId, new String(joinInfo.m_szUserName));
                            }
                        }
                    });
                    return 0;

                /**
                 * 有一个客户端离开房间
                 */
                case 5:
                    LogUtil.i(TAG, "onMsg----有客户端退出房间");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mEZMessageCallBack != null) {
                                int roomId = JNAApi.sJNAApi.ez_talk_getStatusParam(mNative).iRoomId;
                                mEZMessageCallBack.onQuitRoom(roomId, nUserdata);
                            }
                        }
                    });
                    return 0;

                /***
                 * 收到透传数据
                 */
                case 6:
                    // Codes 6, 1004 and 1005 are not posted: the app callback runs on the native
                    // calling thread.
                    if (mEZMessageCallBack != null) {
                        String transferData = pData.getString(0);
                        LogUtil.i(TAG, "onMsg----收到透传消息：" + transferData);
                        mEZMessageCallBack.onRcvLucidMsg(transferData);
                    }
                    return 0;

                case 1004:    //网络差，bufferLen为延时毫秒数

                    if (mEZMessageCallBack != null) {
                        mEZMessageCallBack.onBadNet(bufferLen);
                        LogUtil.w(TAG, "onMsg----onBadNet " + bufferLen + "ms");
                    }

                    return 0;
                case 1005: {
                    if (mEZMessageCallBack != null && pData != null) {
                        String delayArray = pData.getString(0);
                        if (delayArray != null) {
                            // A string that is not a number throws NumberFormatException here.
                            double delay = Double.parseDouble(delayArray);
                            mEZMessageCallBack.onBadNetStatistics(delay);
                            LogUtil.w(TAG, "onMsg----onBadNetStatistics " + delay);
                        }
                    }

                    return 0;
                }

                default:
                    break;
            }
        }

        // Anything not handled above ends up here. It reaches the app unless filteredBySDK
        // swallows it.
        if (!filteredBySDK(msgType, msgCode)) {
            LogUtil.i(TAG, "onMsg----msg type is: " + msgType + ", msg code is " + msgCode);
            sendEventCodeToApp(msgType, msgCode);
        }
        return 0;
    }

    /**
     * 如果消息已经在SDK内部过滤，则说明此消息正常，过滤掉此消息，不上抛。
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

    /**
     * The null check happens before posting, and the listener is read again when the runnable
     * runs.
     */
    private void sendEventCodeToApp(final int msgType, final int msgCode) {
        if (mEZMessageCallBack == null){
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEZMessageCallBack.onResult(msgType, msgCode);
            }
        });
    }

    public synchronized void startRecoding() {

        startRecodingNoLock();
    }

    private void startRecodingNoLock() {
        mView.start(true, configVideo);
    }

    public synchronized void stopRecoding() {
        stopRecodingNoLock();
    }

    private void stopRecodingNoLock() {
        mCameraProcessor.stopLocalVideoRecord();
        mView.stop();
    }

    public synchronized void switchCamera() {
        if (mView instanceof CameraLivingView) {
            mView.switchCamera();
        }
    }

    public void setSpeakerphoneOn(boolean on) {

        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public boolean isSpeakerphoneOn() {
        // Without a context this reports true.
        boolean ret = true;
        if (mContext != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            ret = audioManager.isSpeakerphoneOn();
        }
        return ret;
    }

    public void mute(boolean mute, int main) {
        JNAApi.sJNAApi.ez_talk_mute(mNative, mute, main);
    }

    public void muteLocal(boolean mute) {
        mView.mute(mute);
    }

    public boolean isStarted() {
        return mView.isStarted();
    }

    private void pause() {
        mView.pause();
    }

    private void resume() {
        mView.resume();
    }

    /**
     * Order matters: recording stops, then the native session, then the view is released, and the
     * looper quits last. After quit, posted runnables no longer run, and this object cannot be
     * started again.
     */
    public synchronized void release() {
        stopRecodingNoLock();
        stopNoLock(21);
        if (mView instanceof CameraLivingView) {
            mView.release();
        }
        mTaskManager.quit();
    }

    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {

        mView.setVideoConfiguration(videoConfiguration);
    }

    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {

        mView.setCameraConfiguration(cameraConfiguration);
    }

    public void setScreenRecordConfiguration(VideoConfiguration videoConfiguration) {

        if (mScreenRecorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScreenRecorder.setVideoConfiguration(videoConfiguration);
        }
    }

    public void setWatermark(Watermark watermark) {
        if (mView instanceof CameraLivingView) {
            mView.setWatermark(watermark);
        }
    }

    public void setLogPrintEnable(boolean enable) {
        LogUtil.setLogPrintEnable(enable);
        JNAApi.sJNAApi.ez_talk_setLogPrintEnable(enable);

    }

    private JNAApi.LogCallback mLogCallback = new JNAApi.LogCallback() {
        @Override
        public void onLog(Pointer pData, int dataLen, long pUserData) {

            // Native logs reach the app with type 1, and Java logs through LogUtil with type 0.
            String log = pData.getString(0);
            if (log != null && mEZLogCallback != null) {

                mEZLogCallback.onRcvLog(1, log);
            }
        }
    };

    public synchronized boolean localScreenshot(String absolutePath){
        if (!(mView instanceof CameraLivingView)){
            return false;
        }

        File picFile = new File(absolutePath);
        File folderFile = picFile.getParentFile();

        if (!folderFile.exists()) {
            boolean isSuccess = folderFile.mkdirs();
            if (!isSuccess){
                return false;
            }
        }

        Bitmap mTmpBitmap = mView.capturePicture();
        // 100 is the highest JPEG quality.
        int picQuality = 100; //jpg图片质量

        FileOutputStream picFOS;
        try {
            picFOS = new FileOutputStream(picFile);
            mTmpBitmap.compress(Bitmap.CompressFormat.JPEG, picQuality, picFOS);
            picFOS.flush();
            picFOS.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public synchronized boolean startLocalVideoRecord(String absolutePath){
        File file = new File(absolutePath);
        File path= file.getParentFile();
        if(!path.exists()){
            boolean bCreateResult=path.mkdirs();
            if(!bCreateResult)
                return false;
        }

        return mCameraProcessor.startLocalVideoRecord(mView, absolutePath);
    }

    public synchronized boolean stopLocalVideoRecord(){

        mCameraProcessor.stopLocalVideoRecord();

        return true;
    }

    public synchronized boolean startRemoteVideoRecord(String absolutePath, int index){

        File file = new File(absolutePath);
        File path= file.getParentFile();
        if(!path.exists()){
            boolean bCreateResult=path.mkdirs();
            if(!bCreateResult)
                return false;
        }

        return !isStarted() || JNAApi.sJNAApi.ez_talk_startRecordingRemote(mNative, absolutePath, index);
    }

    public synchronized boolean stopRemoteVideoRecord(int index){

        return JNAApi.sJNAApi.ez_talk_stopRecordingRemote(mNative, index);
    }

    public void setOnTalkStatusChangeListener(EZMessageCallBack callBack) {
        mEZMessageCallBack = callBack;
    }

    public void setLogCallBack(EZLogCallback callBack) {

        mEZLogCallback = callBack;
        // LogUtil holds a single callback shared by all users of LogUtil, so this replaces any
        // earlier one.
        LogUtil.setLogCallback(new LogUtil.LogCallback() {
            @Override
            public void onRcvLog(String log) {
                if (mEZLogCallback != null){
                    mEZLogCallback.onRcvLog(0, log);
                }
            }
        });
    }

    public int sendTransferData(String data) {

        if (mNative == 0) {
            return -1;
        }

        byte[] msg;

        // Encoded with the platform default charset.
        msg = data.getBytes();

        return NativeAPI.sendTransferData(mNative, msg, msg.length);
    }

    public int sendTransferData(byte[] data, int iDataLen){

        if (mNative == 0) {
            return -1;
        }
        // The length is capped at the array size, so the native side is never told of more bytes
        // than data holds.
        return NativeAPI.sendTransferData(mNative, data, Math.min(iDataLen, data.length));
    }

    /**
     * Returns true if the codec flags equal BUFFER_FLAG_KEY_FRAME exactly, or if the data at index
     * starts with an H.264 start code whose NAL type (low 5 bits) is 5. Because the flag test uses
     * ==, a buffer with other flags set as well is judged by its bytes. The caller must make sure
     * index+4 lies inside data.
     */
    boolean isKeyFrame(byte[] data, int index, MediaCodec.BufferInfo info){
        boolean ret = false;

        if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            return true;
        }

        // Four-byte start code 00 00 00 01. For example, a following byte 0x65 gives 0x65 & 0x1F =
        // 5, so it is a key frame.
        if (data[index] == 0 && data[index + 1] == 0 && data[index + 2] == 0 && data[index + 3] == 1) {
            if ((data[index + 4] & 0x1F) == 0x5) {
                return true;
            }
        }

        // Three-byte start code 00 00 01, with the NAL header one byte earlier than in the
        // four-byte case.
        if (data[index] == 0 && data[index + 1] == 0 && data[index + 2] == 1) {
            if ((data[index + 3] & 0x1F) == 0x5) {
                return true;
            }
        }

        return ret;
    }

    /**
     * Set by the camera listener and cleared on close. mWaitForCamera is the monitor that start()
     * and startVideo() wait on.
     */
    volatile boolean mCameraOpen = false;
    Object mWaitForCamera = new Object();
    CameraListener mCameraOpenListener = new CameraListener() {
        @Override
        public void onOpenSuccess() {

            mCameraOpen = true;
            synchronized (mWaitForCamera) {
                mWaitForCamera.notify();
            }
            LogUtil.i("haha", "camera onOpenSuccess");
        }

        @Override
        public void onOpenFail(int error) {
            LogUtil.i("haha", "camera onOpenFail ret = " + error);
        }

        @Override
        public void onCameraChange() {

            LogUtil.i("haha", "camera onCameraChange");
        }

        @Override
        public void onClosed() {
            LogUtil.i("haha", "camera onClosed");
            mCameraOpen = false;
        }
    };

    public void setCameraOpenListener(CameraListener cameraOpenListener) {
        if (mView instanceof CameraLivingView) {
            mView.setCameraOpenListener(cameraOpenListener);
        }
    }

    static {
        // Class loading is forced so NativeAPI's static setup runs when this class loads. A
        // failure is only printed.
        Log.w(TAG, "**************** SDK VERSION INFO **************** \n" + getSdkVersionInfo());

        try {
            Class.forName("com.oblatix.videotalk.NativeAPI");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setHardDecodForPlayer(boolean isHardDecod){
        JNAApi.sJNAApi.ez_talk_setHardDecodForPlayer(mNative, isHardDecod);
    }

    public static String getSdkVersionInfo() {
        return "videoTalk: ver_trunk20210401";
    }
}
