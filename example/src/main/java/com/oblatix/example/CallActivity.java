/*
 * Each side's anonymous LoggingCallback overrides only the events that move the call forward,
 * calling super first so the event is still logged, and posts any call into a call object to the
 * UI thread. The call runs in this order: the caller starts; its onRoomCreated starts the answerer
 * in that room; the answerer's onCallEstablished stops the answerer; and the caller's
 * onOtherHangedUp finishes the activity, whose onDestroy releases both calls.
 */
package com.oblatix.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.oblatix.sdk.videotalk.EvcErrorMessage;
import com.oblatix.sdk.videotalk.EvcLocalWindowView;
import com.oblatix.sdk.videotalk.EvcMsgCallback;
import com.oblatix.sdk.videotalk.EvcNotifyMessage;
import com.oblatix.sdk.videotalk.EvcParam;
import com.oblatix.sdk.videotalk.EvcParamValueEnum;
import com.oblatix.sdk.videotalk.OblatixVideoCall;
import com.oblatix.videotalk.jna.BavClientJoinInfo;

/**
 * Places a one-to-one video call between two OblatixVideoCall objects of this process: the caller
 * opens a room, the answerer joins it, and once the answerer shows the caller's first frame it
 * hangs up. Every event their callbacks receive is logged under the tag "CallExample".
 */
public class CallActivity extends Activity {
    private static final String TAG = "CallExample";
    /** The talk server; the engine reaches it through the address given here. */
    private static final String SERVER = "localhost";
    /**
     * Together with SERVER, this goes into the parameters of both sides.
     */
    private static final int PORT = 8554;

    private OblatixVideoCall caller;
    /**
     * Must be assigned before caller.startVideoTalk runs, because the caller's onRoomCreated
     * starts the answerer through this field.
     */
    private OblatixVideoCall answerer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvcLocalWindowView callerView = new EvcLocalWindowView(this);
        EvcLocalWindowView answererView = new EvcLocalWindowView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.addView(callerView);
        layout.addView(answererView);
        setContentView(layout);

        caller = new OblatixVideoCall(callerView, new LoggingCallback("caller") {
            @Override
            public void onRoomCreated(final int roomId) {
                super.onRoomCreated(roomId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The answerer joins with the room id the caller just received, which ties
                        // the two sides into one room.
                        answerer.startVideoTalk(param(EvcParamValueEnum.EvcOperationEnum.ANSWER, roomId, "answerer"));
                    }
                });
            }

            @Override
            public void onOtherHangedUp() {
                super.onOtherHangedUp();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
        answerer = new OblatixVideoCall(answererView, new LoggingCallback("answerer") {
            @Override
            public void onCallEstablished(int width, int height, int clientId) {
                super.onCallEstablished(width, height, clientId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answerer.stopVideoTalk();
                    }
                });
            }
        });
        // The caller is started last, with room 0; the room it actually gets arrives later through
        // onRoomCreated.
        caller.startVideoTalk(param(EvcParamValueEnum.EvcOperationEnum.CALL, 0, "caller"));
    }

    @Override
    protected void onDestroy() {
        // Runs when the activity is destroyed, which here follows finish() from the caller's
        // hang-up handler, so both calls are released.
        caller.release();
        answerer.release();
        super.onDestroy();
    }

    /**
     * The two sides differ only in operation, roomId and selfId; server, port, client types and
     * stream type are the same for both.
     */
    private static EvcParam param(EvcParamValueEnum.EvcOperationEnum operation, int roomId, String selfId) {
        EvcParam param = new EvcParam();
        param.operation = operation;
        param.roomId = roomId;
        param.serverIp = SERVER;
        param.serverPort = PORT;
        param.selfClientType = EvcParamValueEnum.EvcClientType.ANDROID_PHONE;
        param.otherClientType = EvcParamValueEnum.EvcClientType.ANDROID_PHONE;
        param.streamType = EvcParamValueEnum.EvcStreamType.VIDEO_TALK;
        param.selfId = selfId;
        // No platform token: the talk uses the fixed test token.
        param.needToken = false;
        return param;
    }

    /** Logs every event of one side of the call. */
    private static class LoggingCallback implements EvcMsgCallback {
        private final String side;

        LoggingCallback(String side) {
            this.side = side;
        }

        private void log(String event) {
            // Each line is prefixed with the side, for example "caller: onRoomCreated 1234" under
            // the tag CallExample.
            Log.i(TAG, side + ": " + event);
        }

        @Override public void onNotify(EvcNotifyMessage message) { log("onNotify " + message.code); }
        @Override public void onError(EvcErrorMessage message) { log("onError " + message.code); }
        @Override public void onMessage(int type, String msg) { log("onMessage " + type + " " + msg); }
        @Override public void onRcvLucidMsg(String xml) { log("onRcvLucidMsg " + xml); }
        @Override public void onRoomCreated(int roomId) { log("onRoomCreated " + roomId); }
        /**
         * Join and update info is logged by client id only.
         */
        @Override public void onJoinRoom(BavClientJoinInfo info) { log("onJoinRoom client " + info.m_uClientId); }
        @Override public void onQuitRoom(int roomId, int reason) { log("onQuitRoom " + roomId + " " + reason); }
        @Override public void onCallEstablished(int width, int height, int clientId) {
            log("onCallEstablished " + width + "x" + height + " client " + clientId);
        }
        @Override public void onOtherRefused() { log("onOtherRefused"); }
        @Override public void onOtherNoneAnswered() { log("onOtherNoneAnswered"); }
        @Override public void onOtherHangedUp() { log("onOtherHangedUp"); }
        @Override public void onBadNet(int netstatus) { log("onBadNet " + netstatus); }
        @Override public void onBadNetStatistics(double rate) { log("onBadNetStatistics " + rate); }
        @Override public void onClientStat(int clientId, int stat) { log("onClientStat " + clientId + " " + stat); }
        @Override public void onClientUpdated(BavClientJoinInfo info) { log("onClientUpdated client " + info.m_uClientId); }
    }
}
