/*
 * Wraps an EZVideoTalk engine behind a call-control API for one view and one EvcMsgCallback. The
 * constructor checks both, applies camera and encoder settings from VideoCallParams, registers the
 * status listener and starts a background handler thread. startVideoTalk checks permissions and
 * the EvcParam, turns it into a TalkParam (server address, fixed defaults, auth token, peer ids,
 * reason code) and starts the engine; the call, answer and refuse helpers only fill an EvcParam
 * first. Engine events come back through the inner listener, which tracks the current client id
 * and forwards to the callback, swallowing or rerouting some result codes. release nulls the
 * callback and view and quits the handler thread.
 */
package com.oblatix.sdk.videotalk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.common.ServerInfoManager;
import com.oblatix.sdk.videotalk.common.StreamTokenManager;
import com.oblatix.sdk.videotalk.exception.InitRuntimeException;
import com.oblatix.sdk.videotalk.sdk.VideoCallParams;
import com.oblatix.videotalk.EZMessageCallBack;
import com.oblatix.videotalk.EZVideoTalk;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.talk.TalkParam;
import com.videogo.util.LogUtil;

import java.io.File;

/**
 * video call实现类
 */
public class OblatixVideoCall {
    private static final String TAG = OblatixVideoCall.class.getSimpleName();

    static {
        Log.i("ModuleInfo", "ModuleName:video-talk,ModuleVersion:v1.1.0.20201111.2030");
    }

    /**
     * Camera and encoder settings; setDefaultParams also reads its bps and maxBps on every start,
     * as the min and max bitrate.
     */
    private VideoCallParams vcParams;

    /**
     * -1 means no current peer. onJoinRoom sets it and onQuitRoom resets it to -1.
     * setDisplay(Surface) acts only when it is above 0, while refreshWindow() passes it through as
     * is.
     */
    private int currentClientId = -1;
    private EZVideoTalk mEZVideoTalk = null;
    private EvcMsgCallback mEvcMsgCallback = null;
    private Context mContext = null;
    /**
     * Quit only in release; its handler runs the permission-failure reactions posted from
     * hasFilteredBySDK.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    /**
     * Set to null by release; the runnables posted to the view check it and do nothing afterwards.
     */
    private CameraLivingView mView;


    /**
     * Keeps the class from being built without a view and a callback.
     */
    private OblatixVideoCall() {
    }

    /**
     * 构造方法
     * @param view 展示通话界面组件
     * @param callback video call SDK回调
     */
    public OblatixVideoCall(EvcLocalWindowView view, EvcMsgCallback callback) throws InitRuntimeException {
        // Uses VideoCallParams(15) as the default camera and encoder settings.
        this(view, new VideoCallParams(15), callback);
    }

    /**
     * 构造方法
     * @param view 展示通话界面组件
     * @param callback video call SDK回调
     * @param vcParams 相机与编码参数
     */
    public OblatixVideoCall(EvcLocalWindowView view,VideoCallParams vcParams, EvcMsgCallback callback) throws InitRuntimeException {
        this.vcParams = vcParams;
        // Both checks run before the engine or the thread is created, so a failed construction
        // leaves nothing to release.
        if (view == null) {
            throw InitRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code,
                    "EvcLocalWindowView can not be null!");
        }

        if (callback == null) {
            throw InitRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code,
                    "EvcMsgCallback can not be null!");
        }

        mView = view;
        mContext = view.getContext();
        mEZVideoTalk = new EZVideoTalk(view, mContext);
        mEvcMsgCallback = callback;

        // cameraHeight is passed before cameraWidth, with portrait orientation; the same fps also
        // goes to the encoder below.
        CameraConfiguration.Builder cameraCfgBld = new CameraConfiguration.Builder()
                .setFps(vcParams.fps)
                .setPreview(vcParams.cameraHeight, vcParams.cameraWidth)
                .setOrientation(CameraConfiguration.Orientation.PORTRAIT);
        mEZVideoTalk.setCameraConfiguration(cameraCfgBld.build());

        // The bps and maxBps given to the encoder are the same values setDefaultParams later
        // copies into TalkParam as min and max bitrate.
        VideoConfiguration.Builder encoderCfgBld=new VideoConfiguration.Builder()
                .setMime(vcParams.mime)
                .setSize(vcParams.encoderWidth,vcParams.encoderHeight)
                .setBps(vcParams.bps,vcParams.maxBps)
                .setFps(vcParams.fps)
                .setIfi(vcParams.IFI);
        mEZVideoTalk.setVideoConfiguration(encoderCfgBld.build());

        // Registered here so events arrive from construction on; startVideoTalkNoLock registers a
        // new one each time, because stopVideoTalk and release clear it.
        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());

        mHandlerThread = new HandlerThread("video talk thread!");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }


    /**
     * 是否关闭本端音频
     * @param isMute true：禁麦，false：开启麦克风
     * @param clientId 各客户端id
     */
    public void mute(boolean isMute, int clientId) {
        mEZVideoTalk.mute(isMute, clientId);
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        mEZVideoTalk.switchCamera();
    }

    /**
     * 刷新画面，不重新走通话流程
     * @param clientId 各客户端id
     */
    public void refreshWindow(int clientId) {
        mEZVideoTalk.refreshWindow(clientId);
    }

    /**
     * 刷新当前客户端画面，不重新走通话流程
     * {@link #currentClientId}
     */
    public void refreshWindow() {
        // When no peer has joined this passes -1 and leaves that case to the engine.
        LogUtil.d(TAG, "refreshWindow currentClientId:" + currentClientId);
        mEZVideoTalk.refreshWindow(currentClientId);
    }

    /**
     * 设置显示画面的surface
     * @param surface openGL渲染
     * @param clientId 各客户端id
     */
    public void setDisplay(Surface surface, int clientId){
        mEZVideoTalk.setDisplay(surface, clientId);
    }

    /**
     * 为当前客户端设置显示画面的surface，无当前客户端时不处理
     * {@link #currentClientId}
     * @param surface openGL渲染
     */
    public void setDisplay(Surface surface){
        // Ids of 0 or below, including the -1 before any join, are ignored.
        if (currentClientId>0) {
            LogUtil.d(TAG, "setDisplay currentClientId:" + currentClientId);
            setDisplay(surface, currentClientId);
        }
    }

    /**
     * 设置RTC log开关
     * @param enable 是否开启RTC log
     */
    public void setLogPrintEnable(boolean enable) {
        mEZVideoTalk.setLogPrintEnable(enable);
    }

    /**
     * video call入口, 此函数不建议使用，建议使用startVideoTalk(final EvcParam evcParam)，以获得更灵活的控制。
     * @param otherDevSerial 目标设备序列号
     * @param selfId 申请房间时的大应用自定义id
     */
    public void callVideoTalk(String otherDevSerial, String selfId) {
        // Builds a CALL from an ANDROID_PHONE to a CHILD_WATCH over VIDEO_TALK. For this
        // combination isValidParam needs only otherId, and the fixed server address set here is
        // replaced by the one looked up for otherDevSerial, or the call is not started if that
        // lookup fails.
        EvcParam param = new EvcParam();
        param.operation = EvcParamValueEnum.EvcOperationEnum.CALL;

        param.serverIp = "vtm.talkserver.example";
        param.serverPort = 8554;
        param.selfClientType = EvcParamValueEnum.EvcClientType.ANDROID_PHONE;
        param.otherClientType = EvcParamValueEnum.EvcClientType.CHILD_WATCH;
        param.streamType = EvcParamValueEnum.EvcStreamType.VIDEO_TALK;
        param.otherId = otherDevSerial;
        param.selfId = selfId; // 自定义，没有的话，自己手机唯一id就行

        startVideoTalk(param);
    }

    /**
     * 接受video talk呼叫, 此函数不建议使用，建议使用startVideoTalk(final EvcParam evcParam)，以获得更灵活的控制。
     * @param otherDevSerial 目标设备序列号
     * @param selfId 申请房间时的大应用自定义id
     * @param roomId 房间id
     */
    public void answerVideoTalk(String otherDevSerial, String selfId, int roomId) {
        // Same fixed fields as callVideoTalk but with ANSWER and the given roomId. A roomId of 0
        // or below is rejected with INVALID_VIDEO_CALL_PARAM, and the fixed server address is used
        // as is.
        EvcParam answer = new EvcParam();
        answer.operation = EvcParamValueEnum.EvcOperationEnum.ANSWER;
        answer.roomId = roomId;


        answer.serverIp = "vtm.talkserver.example";
        answer.serverPort = 8554;
        answer.selfClientType = EvcParamValueEnum.EvcClientType.ANDROID_PHONE;
        answer.otherClientType = EvcParamValueEnum.EvcClientType.CHILD_WATCH;
        answer.streamType = EvcParamValueEnum.EvcStreamType.VIDEO_TALK;
        answer.otherId = otherDevSerial;
        answer.selfId = selfId;

        startVideoTalk(answer);

    }

    /**
     * 拒绝video talk呼叫, 此函数不建议使用，建议使用startVideoTalk(final EvcParam evcParam)，以获得更灵活的控制。
     * @param otherDevSerial 目标设备序列号
     * @param selfId 申请房间时的大应用自定义id
     * @param roomId 房间id
     */
    public void refuseVideoTalk(String otherDevSerial, String selfId, int roomId) {
        //拒绝
        EvcParam refuse = new EvcParam();
        // REFUSE makes startVideoTalkNoLock set m_iReason to OTHER_REFUSED before starting the
        // engine; roomId must be above 0, as for ANSWER.
        refuse.operation = EvcParamValueEnum.EvcOperationEnum.REFUSE;
        refuse.roomId = roomId;

        refuse.serverIp = "vtm.talkserver.example";
        refuse.serverPort = 8554;
        refuse.selfClientType = EvcParamValueEnum.EvcClientType.ANDROID_PHONE;
        refuse.otherClientType = EvcParamValueEnum.EvcClientType.CHILD_WATCH;
        refuse.streamType = EvcParamValueEnum.EvcStreamType.VIDEO_TALK;
        refuse.otherId = otherDevSerial;
        refuse.selfId = selfId;

        startVideoTalk(refuse);
    }

    /**
     * call talk
     * @param evcParam EvcParam
     */
    public synchronized void startVideoTalk(final EvcParam evcParam) {
        // All checks and the engine start run under this instance's lock, so they cannot
        // interleave with the other synchronized methods.
        startVideoTalkNoLock(evcParam);
    }

    /**
     * stop talk
     */
    public synchronized void stopVideoTalk() {
        stopVideoTalkNoLock();
    }

    /**
     * 暂停语音
     */
    public synchronized void stopAudio() {
        // Mutes only the local side through muteLocal, leaving the call and the view as they are;
        // startAudio undoes it.
        mEZVideoTalk.muteLocal(true);
    }

    /**
     * 启动语音
     */
    public synchronized void startAudio() {
        mEZVideoTalk.muteLocal(false);
    }

    /**
     * 开启视频
     */
    public synchronized void startVideo() {
        mView.setVisibility(View.VISIBLE);
        // The delay gives the view time to become visible before video starts, so startVideo runs
        // 300 ms after this call returns, unless release has come in between.
        mView.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  if (mView == null) {
                                      return;
                                  }
                                  mEZVideoTalk.startVideo();
                              }
                          },300);
    }

    /**
     * 关闭视频预览和发送
     */
    public synchronized void stopVideo() {
        // It needs mView, so it has to be called before release.
        mEZVideoTalk.stopVideo();
        mView.setVisibility(View.INVISIBLE);
    }

    /**
     * 释放资源，push/pull
     */
    public synchronized void release() {
        // The listener is cleared before the engine is released so no late event reaches the
        // callback, which is nulled right after. The runnables posted to the view then find mView
        // null and skip.
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.release();
        mEvcMsgCallback = null;
        mHandlerThread.quit();
        mView=null;
    }
    private void startVideoTalkNoLock(EvcParam evcParam) {
        // Every failed check reports through onMessage and returns before the engine is touched.
        if (!hasEnoughPermission()) {
            return;
        }

        if (!isValidParam(evcParam)) {
            return;
        }


        TalkParam params =new TalkParam();
        // Enum codes are copied as ints; operation.code becomes the client role: CALL 0, ANSWER 1,
        // REFUSE and NONE_ANSWER both 2.
        params.m_iCltRole = evcParam.operation.code;
        params.m_iRoomId = evcParam.roomId;
        params.m_iOtherCltType = evcParam.otherClientType.code;
        params.m_iCltType = evcParam.selfClientType.code;
        params.m_iStreamType = evcParam.streamType.code;
        // devStreamType is optional; when it is null, m_iDevStreamType is left unset.
        if (evcParam.devStreamType != null) {
            params.m_iDevStreamType = evcParam.devStreamType.value;
        }

        // The boolean result is not checked here. isValidParam has already rejected an empty
        // serverIp and a non-positive port, except for a CALL to a CHILD_WATCH, which is resolved
        // below.
        setServerInfo(params, evcParam.serverIp, evcParam.serverPort);

        // Applied after the server info and before the token, and writes neither of them.
        setDefaultParams(params);

        // With needToken false no platform request is made; otherwise a missing token aborts the
        // start with FAILED_TO_GET_INFO_FROM_PLATFORM.
        if (!evcParam.needToken) {
            params.m_szAuthToken = "test_token";
        } else {
            if (!setStreamToken(params)) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get token");
                return;
            }
        }

        // Peer id and channel are sent only for CHILD_WATCH and MEETING_DEVICE peers and only when
        // otherId is non-empty; other peer types get no m_szOterId.
        if (!TextUtils.isEmpty(evcParam.otherId)) {
            switch (evcParam.otherClientType) {
                case CHILD_WATCH:
                case MEETING_DEVICE:
                    params.m_iChanel = evcParam.otherChannelId;
                    params.m_szOterId = evcParam.otherId;
                    break;
                default:
                    break;
            }
        }

        // An empty selfId leaves m_szSelfId unset.
        if (!TextUtils.isEmpty(evcParam.selfId)) {
            params.m_szSelfId = evcParam.selfId;
        }

        // A CALL to a CHILD_WATCH swaps in the server found by otherId and aborts with
        // FAILED_TO_GET_INFO_FROM_PLATFORM if none is found. REFUSE and NONE_ANSWER attach a
        // reason code. ANSWER and any other CALL add nothing.
        switch (evcParam.operation) {
            case CALL:
                if (evcParam.otherClientType == EvcParamValueEnum.EvcClientType.CHILD_WATCH) {
                    if (!setServerInfoForChildWatch(params, evcParam.otherId)) {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get video call server info");
                        return;
                    }
                }
                break;
            case REFUSE:
                params.m_iReason = EvcErrorMessage.OTHER_REFUSED.code;
                break;
            case NONE_ANSWER:
                // 50102 : 未接听
                params.m_iReason = EvcErrorMessage.OTHER_NONE_ANSWERED.code;
                break;
            default:
                break;
        }
        // The visibility change is posted to the view's thread because startVideoTalk may be
        // called from any thread. After a release in between there is no view left to change.
        mView.post(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                if (evcParam.enableVideo) {
                    mView.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.INVISIBLE);
                }
            }
        });


        // The audio and video flags and a new listener are set before start, because stopVideoTalk
        // and release remove the listener.
        mEZVideoTalk.configAV(evcParam.enableAudio, evcParam.enableVideo);
        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());
        mEZVideoTalk.start(params);

    }

    /**
     * When true, setDefaultParams creates a videoTalk folder under the app's external files dir
     * and passes it as m_szFilePath. It is read at each start, so changing it affects only later
     * starts.
     */
    private boolean isSaveRtp=true;

    public boolean isSaveRtp() {
        return isSaveRtp;
    }

    public void setSaveRtp(boolean saveRtp) {
        isSaveRtp = saveRtp;
    }

    private void stopVideoTalkNoLock() {
        // The listener is removed first so that events raised while the engine stops are not
        // forwarded.
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.stop();
    }

    private boolean isValidParam(EvcParam evcParam) {
        // Only CALL may go without a room; every other operation needs roomId above 0, so an
        // ANSWER with roomId 0 fails here.
        if (EvcParamValueEnum.EvcOperationEnum.CALL != evcParam.operation && evcParam.roomId <= 0) {
            mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "invalid roomId: " + evcParam.roomId);
            return false;
        }
        // A CALL to a CHILD_WATCH needs only a non-null otherId, because its server is looked up
        // later; an empty but non-null otherId passes. Every other case needs a non-empty serverIp
        // and a port above 0.
        if (evcParam.operation == EvcParamValueEnum.EvcOperationEnum.CALL
                && evcParam.otherClientType == EvcParamValueEnum.EvcClientType.CHILD_WATCH) {
            if (evcParam.otherId == null) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "otherId can not be null, when call a child watch.");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(evcParam.serverIp)) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "empty serverIp");
                return false;
            }

            if (evcParam.serverPort <= 0) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "invalid serverPort: " + evcParam.serverPort);
                return false;
            }
        }

        return true;
    }

    private boolean hasEnoughPermission() {
        // Runtime permissions start at Android 6.0, so earlier versions skip the checks. From 6.0
        // on, the microphone is checked before the camera and only the first missing one is
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.code, "lack of record permission");
                return false;
            }

            permission = mContext.checkSelfPermission(Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.code, "lack of camera permission");
                return false;
            }
        }

        return true;
    }

    private void setDefaultParams(TalkParam params) {
        // Fixed engine settings. m_iType sets bits 0 to 4, that is 0x1F = 31. m_iAudio and
        // m_iVideo are always 1 here; enableAudio and enableVideo take effect through configAV
        // instead.
        params.m_szIsNpq = 1;
        params.m_iType = (0x01 << 0) | (0x01 << 1)| (0x01 << 2)| (0x01 << 3)| (0x01 << 4);
        params.m_iAudio=1;
        params.m_iVideo=1;
        params.m_iMaxBitrate=vcParams.maxBps;
        params.m_iMinBitrate=vcParams.bps;

        if (isSaveRtp) {
            // The folder is created if it is missing, and the path is handed to the engine as
            // m_szFilePath.
            String logPath = mContext.getExternalFilesDir(null).getPath() + "/videoTalk";
            File logPathDir = new File(logPath);
            if (!logPathDir.exists()) {
                logPathDir.mkdir();
            }

            Log.w(TAG, "open npq log,  log path is " + logPath);
            params.m_szFilePath = logPath;
        }
    }


    /**
     * Looks up the peer's server by serial. An exception is printed and treated like a null
     * result, so the method returns false and the caller aborts the call. An entry that is found
     * still fails if its domain is empty or its port is 0 or below.
     */
    private boolean setServerInfoForChildWatch(TalkParam param, String otherDevSerial) {
        ServerInfo serverInfo = null;
        try {
            serverInfo = ServerInfoManager.getInstance().getServerInfo(otherDevSerial);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverInfo != null) {
            return setServerInfo(param, serverInfo.domain, serverInfo.port);
        }
        return false;
    }

    /**
     * Writes the address and port only when both are usable; otherwise it leaves m_szStsAddr and
     * m_iStsPort unchanged and returns false.
     */
    private boolean setServerInfo(TalkParam param, String ip, int port) {
        if (TextUtils.isEmpty(ip) || port <= 0) {
            return false;
        } else {
            param.m_szStsAddr= ip;
            param.m_iStsPort=port;
            return  true;
        }
    }

    /**
     * An exception from the token manager is printed and treated as no token, so the caller
     * reports failure.
     */
    private boolean setStreamToken(TalkParam params) {
        String token = null;
        try {
            token = StreamTokenManager.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (token != null) {
            params.m_szAuthToken = token;
            return true;
        } else {
            return false;
        }
    }



    /**
     * Forwards engine events to mEvcMsgCallback, logging most of them, and keeps currentClientId
     * in step with join and quit.
     */
    private class MyEZMessageCallBack implements EZMessageCallBack {

        @Override
        public void onRoomCreated(int roomId) {
            LogUtil.d(TAG, "onRoomCreated: " + roomId);
            mEvcMsgCallback.onRoomCreated(roomId);

        }

        @Override
        public void onJoinRoom(BavClientJoinInfo bavClientJoinInfo) {
            LogUtil.d(TAG, "onJoinRoom: " + bavClientJoinInfo.m_uRoomId + " clientId: " + bavClientJoinInfo.m_uClientId);
            // The peer that joined becomes the current client for setDisplay(Surface) and
            // refreshWindow().
            currentClientId = bavClientJoinInfo.m_uClientId;
            mEvcMsgCallback.onJoinRoom(bavClientJoinInfo);
        }

        @Override
        public void onQuitRoom(int roomId, int clientId) {
            LogUtil.d(TAG, "onQuitRoom: " + roomId + " clientId: " + clientId);
            // Any client quitting resets the current client, even one other than the current one,
            // so setDisplay(Surface) is skipped until the next join.
            currentClientId=-1;
            mEvcMsgCallback.onQuitRoom(roomId, clientId);
        }

        @Override
        public void onFirstFrameDisplayed(int width, int height, int clientId) {
            LogUtil.d(TAG, "onFirstFrameDisplayed width:" + width + " height:" + height + " clientId: " + clientId);
            // The first displayed frame is reported to the app as the call being established, with
            // its size and client id.
            mEvcMsgCallback.onCallEstablished(width,height,clientId);

        }

        @Override
        public void onOtherRefused() {
            LogUtil.d(TAG, "onOtherRefused");
            mEvcMsgCallback.onOtherRefused();

        }

        @Override
        public void onOtherHangedUp() {
            LogUtil.d(TAG, "onOtherHangedUp");
            mEvcMsgCallback.onOtherHangedUp();

        }

        @Override
        public void onOtherNoneAnswered() {
            LogUtil.d(TAG, "onOtherNoneAnswered");
            mEvcMsgCallback.onOtherNoneAnswered();

        }

        @Override
        public void onRcvLucidMsg(String lucidMsg) {
            LogUtil.d(TAG, "onRcvLucidMsg" +lucidMsg);
            mEvcMsgCallback.onRcvLucidMsg(lucidMsg);
        }

        @Override
        public void onClientStat(int clientId, int volume) {
            mEvcMsgCallback.onClientStat(clientId, volume);
        }

        @Override
        public void onClientUpdated(BavClientJoinInfo bavClientJoinInfo) {
            mEvcMsgCallback.onClientUpdated(bavClientJoinInfo);
        }

        @Override
        public void onResult(int type, int result) {
            LogUtil.d(TAG, "onResult: " + result);
            // Filtered codes stop here, so neither the event callbacks below nor onMessage receive
            // them.
            if (hasFilteredBySDK(result)) {
                return;
            }

            // Some results are also raised as call-state events: 50016 and 50102 as no answer,
            // 50021 and 50201 as hang-up, 50101 as refused. onMessage then follows for every
            // unfiltered code, so these codes reach the app twice.
            switch (result) {
                case 50016:
                case 50102:
                    mEvcMsgCallback.onOtherNoneAnswered();
                    break;
                case 50021:
                case 50201:
                    mEvcMsgCallback.onOtherHangedUp();
                    break;
                case 50101:
                    mEvcMsgCallback.onOtherRefused();
                    break;
                default:
                    break;
            }

            mEvcMsgCallback.onMessage(result, EvcErrorMessage.getMessage(result).desc);

        }

        @Override
        public void onBadNet(int delayTimeMs) {
            LogUtil.d(TAG, "onBadNet " +delayTimeMs);
            mEvcMsgCallback.onBadNet(delayTimeMs);
        }

        @Override
        public void onBadNetStatistics(double delayRate) {
            LogUtil.d(TAG, "onBadNetStatistics" +delayRate);
            mEvcMsgCallback.onBadNetStatistics(delayRate);
        }
    }

    /**
     * 过滤特定错误码
     * @param code 错误码
     * @return 是否已被SDK处理
     */
    private boolean hasFilteredBySDK(int code) {
        // Starts as true so that each listed case counts as handled; only the default branch sets
        // false.
        boolean result = true;
        switch (code) {
            // These codes are only logged and then swallowed.
            case 60032:
            case 60001:
            case 1001:
            case 30251:
                LogUtil.i(TAG,"filtered message code " + code);
                break;
            case 10151:
                // Posted to the handler thread so that the report and the stop run apart from the
                // engine callback. The stop clears the listener, so later engine events are not
                // forwarded.
                mHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.code, EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.desc);
                        stopVideoTalkNoLock();
                    }
                });
                break;
            case 20150:
                // Same handling as above, reporting the missing camera permission instead.
                mHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.code, EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.desc);
                        stopVideoTalkNoLock();
                    }
                });
                break;
            default:
                result = false;
        }
        return result;
    }



}
