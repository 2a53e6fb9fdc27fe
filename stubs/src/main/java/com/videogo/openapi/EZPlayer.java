// Stand-in for the platform SDK: a device's voice talk; it keeps its state and tells its handler when the talk starts.
package com.videogo.openapi;

import android.os.Handler;

import com.videogo.openapi.bean.EZQosParams;
import com.videogo.util.LogUtil;

public class EZPlayer {
    /** Handler message: the voice talk has started. */
    public static final int MSG_VOICETALK_SUCCESS = 113;

    private static final String TAG = "EZPlayer";
    private final String deviceSerial;
    private final int channelNo;
    private final EZQosParams qosParams;
    private Handler handler;
    private boolean microphoneOn;
    private boolean talking;
    private boolean released;

    EZPlayer(String deviceSerial, int channelNo, EZQosParams qosParams) {
        this.deviceSerial = deviceSerial;
        this.channelNo = channelNo;
        this.qosParams = qosParams;
    }

    /** No sound is played here. */
    public void openSound() {
    }

    /**
     * Ignored in this stub; the SDK's player switches talk audio between speaker and earpiece.
     */
    public void setSpeakerphoneOn(boolean on) {
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Connects nothing and at once sends success; the SDK's player reports success or failure once
     * the device answers.
     */
    public synchronized void startVoiceTalk() {
        if (released || talking) {
            return;
        }
        talking = true;
        microphoneOn = true;
        LogUtil.i(TAG, "voice talk with " + deviceSerial + "/" + channelNo + " through "
                + (qosParams == null ? null : qosParams.szQosTaklIP + ":" + qosParams.iQosTakPort));
        if (handler != null) {
            handler.obtainMessage(MSG_VOICETALK_SUCCESS).sendToTarget();
        }
    }

    public synchronized void stopVoiceTalk() {
        talking = false;
        microphoneOn = false;
    }

    public synchronized void openVoiceTalkMicrophone() {
        microphoneOn = talking;
    }

    public synchronized void closeVoiceTalkMicrophone() {
        microphoneOn = false;
    }

    public synchronized void release() {
        stopVoiceTalk();
        handler = null;
        released = true;
    }

    public synchronized boolean isTalking() {
        return talking;
    }

    public synchronized boolean isMicrophoneOn() {
        return microphoneOn;
    }
}
