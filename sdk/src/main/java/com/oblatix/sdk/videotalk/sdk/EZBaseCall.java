/*
 * Wraps an EZVideoTalk engine and a local camera view into a video call object that checks
 * permissions and parameters, builds a TalkParam and reports events to the caller's
 * EvcMsgCallback. The constructor hides the view, pushes camera and encoder settings to the
 * engine, and starts a private handler thread. startVideoTalk validates the EvcParam, resolves
 * server address and auth token, then configures audio and video and starts the engine. Engine
 * events come back through an inner listener that logs and forwards them, drops some result codes,
 * and for two codes reports a missing permission and stops the talk on the handler thread. The
 * view, callback and handler thread are shared by these paths until release clears them.
 */
package com.oblatix.sdk.videotalk.sdk;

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
import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.EvcLocalWindowView;
import com.oblatix.sdk.videotalk.EvcMsgCallback;
import com.oblatix.sdk.videotalk.EvcParam;
import com.oblatix.sdk.videotalk.EvcParamValueEnum;
import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.common.ServerInfoManager;
import com.oblatix.sdk.videotalk.common.StreamTokenManager;
import com.oblatix.sdk.videotalk.exception.InitRuntimeException;
import com.oblatix.videotalk.EZMessageCallBack;
import com.oblatix.videotalk.EZVideoTalk;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.talk.TalkParam;
import com.videogo.util.LogUtil;

import java.io.File;

/**
 * Public entry point of the call. Its state lives in the fields declared near the end of the
 * class, and the synchronized methods serialize start, stop, audio, video and release on the
 * instance.
 */
public class EZBaseCall {
    private static final String TAG = EZBaseCall.class.getSimpleName();
    /**
     * Private no-argument constructor, so callers can only build the object through the
     * three-argument constructor that sets up the engine and handler thread.
     */
    private EZBaseCall() {
    }

    public void mute(boolean isMute, int clientId) {
        LogUtil.d(TAG, "mute: " + isMute + " clientId: " + clientId);
        mEZVideoTalk.mute(isMute, clientId);
    }

    public void switchCamera() {
        mEZVideoTalk.switchCamera();
    }

    public void refreshWindow(int clientId) {
        mEZVideoTalk.refreshWindow(clientId);
    }

    /**
     * Uses -1 as the client id, the same value setDisplay(Surface) passes.
     */
    public void refreshWindow() {
        mEZVideoTalk.refreshWindow(-1);
    }

    public void setDisplay(Surface surface, int clientId) {
        mEZVideoTalk.setDisplay(surface, clientId);
    }

    public void setDisplay(Surface surface) {
        setDisplay(surface, -1);
    }

    /**
     * Throws InitRuntimeException with FAILED_TO_INIT_VIDEO_CALL_OBJECT when the view or callback
     * is null. vcParams is stored before those checks and is dereferenced below, so it must not be
     * null either.
     */
    public EZBaseCall(EvcLocalWindowView view, VideoCallParams vcParams, EvcMsgCallback evcMsgCallback) throws InitRuntimeException {
        this.vcParams = vcParams;
        if (view == null) {
            throw InitRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code, "EvcLocalWindowView can not be null!");
        }
        if (evcMsgCallback == null) {
            throw InitRuntimeException.create(EvcErrorMessage.FAILED_TO_INIT_VIDEO_CALL_OBJECT.code, "EvcMsgCallback can not be null!");
        }
        mView = view;
        // Posted so the view is hidden on its own UI thread. It stays hidden until startVideo or a
        // start with enableVideo set. After a release in between there is no view left to hide.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                mView.setVisibility(View.INVISIBLE);
            }
        });
        mContext = view.getContext();
        mEZVideoTalk = new EZVideoTalk(view, mContext);
        mEvcMsgCallback = evcMsgCallback;

        // The preview is given cameraHeight first and cameraWidth second. The orientation is fixed
        // to portrait, and the camera uses the same fps as the encoder.
        CameraConfiguration.Builder cameraConfigurationBuilder = new CameraConfiguration.Builder()
                .setFps(vcParams.fps)
                .setPreview(vcParams.cameraHeight, vcParams.cameraWidth)
                .setOrientation(CameraConfiguration.Orientation.PORTRAIT);
        mEZVideoTalk.setCameraConfiguration(cameraConfigurationBuilder.build());

        VideoConfiguration.Builder configurationBuilder = new VideoConfiguration.Builder()
                .setMime(vcParams.mime)
                .setSize(vcParams.encoderWidth, vcParams.encoderHeight)
                .setBps(vcParams.bps, vcParams.maxBps)
                .setFps(vcParams.fps)
                .setIfi(vcParams.IFI);
        mEZVideoTalk.setVideoConfiguration(configurationBuilder.build());

        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());
        // This thread runs the delayed startVideo and stopVideo calls and the stop that follows a
        // permission error reported by the engine. It is started only here and is not recreated
        // after release quits it.
        mHandlerThread = new HandlerThread("video talk thread!");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * The NoLock bodies are kept separate so the handler-thread runnables can stop the talk
     * without taking this object's monitor.
     */
    public synchronized void startVideoTalk(EvcParam evcParam) {
        startVideoTalkNoLock(evcParam);
    }

    public synchronized void stopVideoTalk() {
        stopVideoTalkNoLock();
    }

    /**
     * Mutes only the local capture through muteLocal(true). startAudio reverses it with
     * muteLocal(false).
     */
    public synchronized void stopAudio() {
        mEZVideoTalk.muteLocal(true);
    }

    public synchronized void startAudio() {
        mEZVideoTalk.muteLocal(false);
    }

    /**
     * Shows the view at once, then calls the engine's startVideo 300 ms later on the handler
     * thread. stopVideo does the reverse: it hides the view first and stops the video after 200
     * ms. Both return without effect once release has cleared mView.
     */
    public synchronized void startVideo() {
        if (mView == null) {
            return;
        }
        mView.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEZVideoTalk.startVideo();
            }
        }, 300);
    }

    public synchronized void stopVideo() {
        if (mView == null) {
            return;
        }
        mView.setVisibility(View.INVISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEZVideoTalk.stopVideo();
            }
        }, 200);
    }

    /**
     * Clears the engine listener before nulling mEvcMsgCallback, so no forwarded event runs
     * against a null callback. Looper quit discards pending messages, so a queued startVideo or
     * stopVideo that has not yet run never reaches the released engine.
     */
    public synchronized void release() {
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.release();
        mEvcMsgCallback = null;
        mHandlerThread.quit();
        mView = null;
    }

    /**
     * Aborts silently, apart from the permission message, when audio or camera permission is
     * missing. Strings longer than their native arrays are cut by TalkParam.toJNAParam.
     */
    private void startVideoTalkNoLock(EvcParam evcParam) {
        if (!hasEnoughPermission()) {
            return;
        }

        if (!isValidParam(evcParam)) {
            return;
        }

        // Fields are copied one to one from EvcParam. devStreamType is optional, and TalkParam
        // keeps its own value when it is null.
        TalkParam param = new TalkParam();
        param.m_iCltRole = evcParam.operation.code;

        param.m_iRoomId = evcParam.roomId;

        param.m_iOtherCltType = evcParam.otherClientType.code;
        param.m_iCltType = evcParam.selfClientType.code;

        param.m_iStreamType = evcParam.streamType.code;

        param.m_iClientId = evcParam.clientId;

        param.m_iVcPort = evcParam.m_Port;

        if (null != evcParam.devStreamType) {
            param.m_iDevStreamType = evcParam.devStreamType.value;
        }

        // Address fields stay unset when serverIp is empty or serverPort is not positive, which
        // isValidParam allows only for a CALL to a MEETING_DEVICE or CHILD_WATCH. In the
        // CHILD_WATCH case the address is filled in further down from ServerInfoManager.
        boolean tokenSuccess = setServerInfo(param, evcParam.serverIp, evcParam.serverPort);
        // Applied before the token branch and the operation switch. Those steps do not touch the
        // fields set here.
        setDefaultParams(param);

        // Without token auth, the token is a fixed prefix plus the password. For example, password
        // "abc" gives "test_token&password=abc". A null password becomes the text "null" through
        // string concatenation.
        if (!evcParam.needToken) {
            param.m_szAuthToken = "test_token" + "&password=" + evcParam.password;
        } else {
            param.m_iAuthType = evcParam.authType.code;
            // The token is built as "<stream token>&password=<password or empty>&roomId=<roomId>".
            // For example, an empty password and room 42 give "<token>&password=&roomId=42". A
            // failed lookup is reported and the talk is not started.
            if (evcParam.authType == EvcParamValueEnum.EvcAuthType.ROOM_PASSWORD) {
                String authToken = null;
                try {
                    authToken = StreamTokenManager.getInstance().getToken() + "&password=" + (TextUtils.isEmpty(evcParam.password) ? "" : evcParam.password) + "&roomId=" + evcParam.roomId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (authToken == null) {
                    mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get token");
                    return;
                }
                param.m_szAuthToken = authToken;
            } else {
                // For auth types other than ROOM_PASSWORD, the token is the stream token plus
                // "&password=" and the raw password, with no roomId part.
                tokenSuccess = setStreamToken(param, evcParam);
                if (!tokenSuccess) {
                    mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get token");
                    return;
                }
            }
        }
        // otherId and otherChannelId reach the TalkParam only for CHILD_WATCH and MEETING_DEVICE
        // peers, and only when otherId is non-empty.
        if (!TextUtils.isEmpty(evcParam.otherId)) {
            switch (evcParam.otherClientType) {
                case CHILD_WATCH:
                case MEETING_DEVICE:
                    param.m_iChanel = evcParam.otherChannelId;
                    param.m_szOterId = evcParam.otherId;
                    break;
                default:
                    break;
            }
        }

        if (!TextUtils.isEmpty(evcParam.selfId)) {
            param.m_szSelfId = evcParam.selfId;
        }

        // Only a CALL to a CHILD_WATCH replaces the server address, by looking it up with otherId.
        // REFUSE and NONE_ANSWER carry a reason code to the engine, and every other operation adds
        // nothing here.
        switch (evcParam.operation) {
            case CALL:
                if (evcParam.otherClientType == EvcParamValueEnum.EvcClientType.CHILD_WATCH) {
                    boolean success = setServerInfoForChildWatch(param, evcParam.otherId);
                    if (!success) {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.FAILED_TO_GET_INFO_FROM_PLATFORM.code, "failed to get video call server info");
                        return;
                    }
                }
                break;
            case REFUSE:
                param.m_iReason = EvcErrorMessage.OTHER_REFUSED.code;
                break;
            case NONE_ANSWER:
                param.m_iReason = EvcErrorMessage.OTHER_NONE_ANSWERED.code;
                break;
            default:
                break;
        }

        // After a release in between there is no view left to change.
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

        // configAV runs before start so the engine knows which media to open. The listener is
        // registered again because stopVideoTalk and release clear it.
        mEZVideoTalk.configAV(evcParam.enableAudio, evcParam.enableVideo);
        mEZVideoTalk.setOnTalkStatusChangeListener(new MyEZMessageCallBack());
        mEZVideoTalk.start(param);
    }

    /**
     * Read by setDefaultParams at each start, so a change takes effect on the next startVideoTalk
     * and not on a talk already running.
     */
    private boolean isSaveRtp = false;
    public boolean isSaveRtp() {
        return isSaveRtp;
    }

    public void setSaveRtp(boolean saveRtp) {
        isSaveRtp = saveRtp;
    }

    /**
     * Clears the listener before stopping, so events the engine emits while stopping are not
     * forwarded to the caller.
     */
    private void stopVideoTalkNoLock() {
        mEZVideoTalk.setOnTalkStatusChangeListener(null);
        mEZVideoTalk.stop();
    }

    /**
     * Rules: any operation other than CALL needs roomId > 0. A CALL to a MEETING_DEVICE or
     * CHILD_WATCH needs otherId. Every other case needs a non-empty serverIp and serverPort > 0.
     * Each failure reports INVALID_VIDEO_CALL_PARAM.
     */
    private boolean isValidParam(EvcParam evcParam) {
        if (EvcParamValueEnum.EvcOperationEnum.CALL != evcParam.operation && evcParam.roomId <= 0) {
            mEvcMsgCallback.onMessage(EvcErrorMessage.INVALID_VIDEO_CALL_PARAM.code, "invalid roomId: " + evcParam.roomId);
            return false;
        }

        // Only null is rejected here. An empty otherId passes, but it is then not copied into the
        // TalkParam.
        if (evcParam.operation == EvcParamValueEnum.EvcOperationEnum.CALL &&
                (evcParam.otherClientType == EvcParamValueEnum.EvcClientType.MEETING_DEVICE
                        || evcParam.otherClientType == EvcParamValueEnum.EvcClientType.CHILD_WATCH)) {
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

    /**
     * Below API 23 (Android M), permissions are granted at install time, so no runtime check is
     * made. Audio is checked before camera, so when both are missing only the audio message is
     * reported.
     */
    private boolean hasEnoughPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.code, "lack of record permission");
            return false;
        }
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.code, "lack of camera permission");
            return false;
        }
        return true;
    }

    /**
     * The encoder's bps becomes the minimum bitrate and maxBps the maximum, the same pair given to
     * VideoConfiguration.setBps in the constructor.
     */
    private void setDefaultParams(TalkParam param) {
        param.m_szIsNpq = 1;
        param.m_iType = 31;
        param.m_iAudio = 1;
        param.m_iVideo = 1;
        param.m_iMaxBitrate = vcParams.maxBps;
        param.m_iMinBitrate = vcParams.bps;
        // When enabled, NPQ logs are written under the app's external files directory
        if (isSaveRtp) {
            // mkdir creates only the last directory level, here videoTalk inside the external
            // files directory. If it fails, the path is still passed on.
            String path = mContext.getExternalFilesDir(null).getPath() + "/videoTalk";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
            Log.w(TAG, "open npq log,  log path is " + path);
            param.m_szFilePath = path;
        }
    }

    /**
     * A thrown exception and a missing record both give false. A record with an empty domain or a
     * non-positive port also gives false, through setServerInfo.
     */
    private boolean setServerInfoForChildWatch(TalkParam param, String deviceId) {
        ServerInfo serverInfo = null;
        try {
            serverInfo = ServerInfoManager.getInstance().getServerInfo(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverInfo != null) {
            return setServerInfo(param, serverInfo.domain, serverInfo.port);
        }
        return false;
    }

    /**
     * Leaves param unchanged on bad input, so a false result means the address fields keep
     * whatever they held before.
     */
    private boolean setServerInfo(TalkParam param, String stsAddr, int stsPort) {
        if (TextUtils.isEmpty(stsAddr) || stsPort <= 0) {
            return false;
        }
        param.m_szStsAddr = stsAddr;
        param.m_iStsPort = stsPort;
        return true;
    }

    /**
     * Returns false only when StreamTokenManager throws, because string concatenation never yields
     * null. A null password becomes "&password=null", unlike the ROOM_PASSWORD branch, which
     * substitutes an empty string.
     */
    private boolean setStreamToken(TalkParam param, EvcParam evcParam) {
        String streamToken = null;
        try {
            streamToken = StreamTokenManager.getInstance().getToken() + "&password=" + evcParam.password;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (streamToken != null) {
            param.m_szAuthToken = streamToken;
            return true;
        }
        return false;
    }

    /**
     * Logs each engine event and passes it to mEvcMsgCallback. First-frame display is reported to
     * the caller as onCallEstablished, and onResult adds the code mapping and filtering.
     */
    private class MyEZMessageCallBack implements EZMessageCallBack {
        @Override
        public void onRoomCreated(int roomId) {
            LogUtil.d(TAG, "onRoomCreated: " + roomId);
            mEvcMsgCallback.onRoomCreated(roomId);
        }

        @Override
        public void onJoinRoom(BavClientJoinInfo bavClientJoinInfo) {
            LogUtil.d(TAG, "onJoinRoom: " + bavClientJoinInfo.m_uRoomId + " clientId: " + bavClientJoinInfo.m_uClientId + " username: "
                    + new String(bavClientJoinInfo.m_szUserName));
            mEvcMsgCallback.onJoinRoom(bavClientJoinInfo);
        }

        @Override
        public void onQuitRoom(int roomId, int clientId) {
            LogUtil.d(TAG, "onQuitRoom: " + roomId + " clientId: " + clientId);
            mEvcMsgCallback.onQuitRoom(roomId, clientId);
        }

        @Override
        public void onFirstFrameDisplayed(int streamWidth, int streamHeight, int clientId) {
            LogUtil.d(TAG, "onFirstFrameDisplayed width:" + streamWidth + " height:" + streamHeight + " clientId: " + clientId);
            mEvcMsgCallback.onCallEstablished(streamWidth, streamHeight, clientId);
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
        public void onRcvLucidMsg(final String msg) {
            LogUtil.d(TAG, "onRcvLucidMsg" + msg);
            mEvcMsgCallback.onRcvLucidMsg(msg);
        }

        @Override
        public void onBadNet(int delay) {
            LogUtil.d(TAG, "onBadNet " + delay);
            mEvcMsgCallback.onBadNet(delay);
        }

        @Override
        public void onBadNetStatistics(double delayRate) {
            LogUtil.d(TAG, "onBadNetStatistics" + delayRate);
            mEvcMsgCallback.onBadNetStatistics(delayRate);
        }

        @Override
        public void onClientStat(int clientId, int volume) {
            mEvcMsgCallback.onClientStat(clientId, volume);
        }

        @Override
        public void onClientUpdated(BavClientJoinInfo update) {
            mEvcMsgCallback.onClientUpdated(update);
        }

        /**
         * Filtered codes stop here. Mapped codes raise a specific peer event and then, like every
         * unmapped code, the generic onMessage with the description from EvcErrorMessage.
         */
        @Override
        public void onResult(final int type,final int errorCode) {
            LogUtil.d(TAG, "onResult: " + type + " errorCode : " + errorCode);
            if (hasFilteredBySDK(errorCode)) {
                return;
            }
            switch (errorCode) {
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
            mEvcMsgCallback.onMessage(errorCode, EvcErrorMessage.getMessage(errorCode).desc);

        }
    }

    /**
     * Returns true for codes the caller must not see as raw results. Four codes are only logged.
     * Two are replaced by the audio or camera permission message, after which the talk is stopped
     * on the handler thread instead of on the thread delivering onResult.
     */
    private boolean hasFilteredBySDK(int errorCode) {
        boolean filtered = false;
        switch (errorCode) {
            case 1001:
            case 30251:
            case 60001:
            case 60032:
                filtered = true;
                LogUtil.i(TAG, "filtered message code " + errorCode);
                break;
            case 10151:
                filtered = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.code, EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.desc);
                        stopVideoTalkNoLock();
                    }
                });
                break;
            case 20150:
                filtered = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEvcMsgCallback.onMessage(EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.code, EvcErrorMessage.LACK_OF_CAMERA_PERMISSION.desc);
                        stopVideoTalkNoLock();
                    }
                });
                break;
            default:
                break;
        }
        return filtered;
    }

    /**
     * Engine created in the constructor. Every public call forwards to it.
     */
    protected EZVideoTalk mEZVideoTalk = null;
    /**
     * Set once in the constructor and nulled by release. All validation, token and engine messages
     * go through it.
     */
    private EvcMsgCallback mEvcMsgCallback = null;
    private Context mContext = null;

    protected HandlerThread mHandlerThread = null;
    protected Handler mHandler = null;

    /**
     * Set in the constructor and nulled by release. Posted runnables and startVideo or stopVideo
     * check it for null before touching visibility.
     */
    private CameraLivingView mView;
    /**
     * Supplies camera and encoder settings at construction and the bitrate limits at each start.
     */
    private VideoCallParams vcParams;

    static {
        Log.i("ModuleInfo", "ModuleName:video-talk,ModuleVersion:v1.1.0.20201111.2030");
    }
}
