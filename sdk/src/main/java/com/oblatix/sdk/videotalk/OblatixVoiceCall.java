/*
 * Runs a one-to-one voice talk session on an EZPlayer whose QoS endpoint is looked up per device
 * serial. Player status messages arrive on the main thread through VoiceHandler and are turned
 * into the call-outcome callbacks on msgCallback. Callers construct the object, call
 * startVideoTalk, may toggle the microphone or stop the talk, and finish with release. Every
 * public method is synchronized on the instance because they all share mEZPlayer.
 */
package com.oblatix.sdk.videotalk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.common.ServerInfoManager;
import com.oblatix.sdk.videotalk.exception.InitRuntimeException;
import com.videogo.exception.BaseSdkRuntimeException;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZQosParams;
import com.videogo.util.LogUtil;

/**
 * Holds one EZPlayer voice talk session. Each startVideoTalk call creates a new player and
 * releases the previous one; events go to msgCallback until release clears it.
 */
public class OblatixVoiceCall {

    private EvcMsgCallback msgCallback;
    private EZPlayer mEZPlayer;
    /**
     * Set at the start of each startVideoTalk, before hasEnoughPermission runs, because that check
     * reads it.
     */
    private Context mContext;

    private ServerInfo mServerInfo;

    public OblatixVoiceCall(EvcMsgCallback msgCallback) throws InitRuntimeException {
        this.msgCallback = msgCallback;
    }

    /**
     * A missing RECORD_AUDIO permission returns quietly after reporting through onMessage. A
     * failed server lookup throws BaseSdkRuntimeException before the old player is touched, so the
     * previous session stays as it was.
     */
    public synchronized void startVideoTalk(Context context, String deviceSerial) {
        mContext = context;
        if (!hasEnoughPermission())
            return;
        EZQosParams ezQosParams = new EZQosParams();
        // Any lookup exception is swallowed in getServerInfoForDevice and shows up here as null.
        mServerInfo = getServerInfoForDevice(deviceSerial);
        if (mServerInfo != null) {
            // The talk port and IP come from the looked-up server; the version and report timeout
            // are fixed.
            ezQosParams.iQosTakPort = mServerInfo.port;
            ezQosParams.szQosTaklIP = mServerInfo.domain;
            ezQosParams.iQosTalkVersion = 1;
            ezQosParams.qosRepTimeout = 60;
            if (mEZPlayer != null) {
                mEZPlayer.release();
            }
            // The old player is released before this assignment, so the instance holds one player
            // at a time.
            mEZPlayer = EzvizAPI.getInstance().createPlayer(deviceSerial, 1, ezQosParams);
            mEZPlayer.openSound();
            mEZPlayer.setSpeakerphoneOn(true);
            // The handler is attached before startVoiceTalk so that status messages from the start
            // reach VoiceHandler.
            mEZPlayer.setHandler(new VoiceHandler(context));
            mEZPlayer.startVoiceTalk();
        } else {
            throw new BaseSdkRuntimeException("获取 Qos Server 失败");
        }

    }

    /**
     * Does nothing until a player exists; it ends the talk but keeps the player, so release is
     * still needed.
     */
    public synchronized void stopVoiceTalk() {
        if (mEZPlayer != null) {
            mEZPlayer.stopVoiceTalk();
        }
    }

    /**
     * Mutes only the talk microphone; the session and the player stay open, and openAudio reverses
     * it.
     */
    public synchronized void stopAudio() {
        if (mEZPlayer != null) {
            mEZPlayer.closeVoiceTalkMicrophone();
        }
    }

    public synchronized void openAudio() {
        if (mEZPlayer != null) {
            mEZPlayer.openVoiceTalkMicrophone();
        }
    }

    /**
     * Once msgCallback is cleared, VoiceHandler still logs later messages but dispatches none of
     * them.
     */
    public synchronized void release() {
        if (mEZPlayer != null) {
            mEZPlayer.release();
            msgCallback = null;
        }
    }

    /**
     * Returns null rather than throwing when the manager fails; the stack trace is printed.
     */
    private ServerInfo getServerInfoForDevice(String deviceSerial) {
        ServerInfo serverInfo = null;
        try {
            serverInfo = ServerInfoManager.getInstance().getServerInfo(deviceSerial);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverInfo;
    }

    /**
     * As an inner class it reads the outer msgCallback on every message, so release takes effect
     * at once.
     */
    class VoiceHandler extends Handler {
        private Context mContext;

        public VoiceHandler(Context context) {
            // Bound to the main looper, so callbacks and the Toast run on the UI thread.
            super(context.getMainLooper());
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // For example, what=114 with arg1=320015 gives onOtherNoneAnswered, and what=114 with
            // any other arg1 gives onOtherHangedUp. 113 calls onCallEstablished with all zeros,
            // 115 calls onOtherRefused, and other codes are ignored.
            if (msgCallback != null)
                switch (msg.what) {
                    case 113:
                        msgCallback.onCallEstablished(0, 0, 0);
                        break;
                    case 114:
                        // 320015: the other side did not answer
                        if (msg.arg1 == 320015) {
                            msgCallback.onOtherNoneAnswered();
                        } else {
                            msgCallback.onOtherHangedUp();
                        }
                        break;
                    case 115:
                        msgCallback.onOtherRefused();
                        break;
                    default:
                        break;
                }
            // Runs for every message, whether or not a callback is set.
            LogUtil.d("VoiceHandler", msg.what + "   " + msg.arg1);
            Toast.makeText(mContext, msg.what + "   " + msg.arg1, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below API 23 this returns true without checking, since runtime permission checks only exist
     * from Android 6.0 on. Otherwise a missing permission is reported with the
     * LACK_OF_RECORD_AUDIO_PERMISSION code.
     */
    private boolean hasEnoughPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                msgCallback.onMessage(EvcErrorMessage.LACK_OF_RECORD_AUDIO_PERMISSION.code,
                        "lack of record permission");
                return false;
            }
        }
        return true;
    }

}
