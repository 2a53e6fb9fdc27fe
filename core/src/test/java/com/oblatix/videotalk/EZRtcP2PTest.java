/*
 * Runs two P2P talks in one room under Robolectric: the sender's punch info is handed to the
 * receiver, then each side's join, first-frame size and quit are checked through recorded
 * callbacks. Both talks are started before the punch exchange. The stop, quit and release steps
 * then follow in that order, so the receiver can see the sender leave and the release can be
 * picked out of the log.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.app.Application;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.videotalk.bean.RemoteUserJoinInfo;
import com.oblatix.videotalk.p2ptalk.P2PPunchInfoResp;
import com.oblatix.videotalk.p2ptalk.P2PTalkParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A P2P talk linked by punch info. */
@RunWith(RobolectricTestRunner.class)
public class EZRtcP2PTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one side's start parameters; the customer id comes from the client id, so client 1
     * becomes user1.
     */
    static P2PTalkParam param(int room, int clientId) {
        P2PTalkParam p = new P2PTalkParam();
        p.roomId = room;
        p.clientId = clientId;
        p.customerId = "user" + clientId;
        p.secretKey = "0123456789abcdef0123456789abcdef01234567"; // 40 bytes are copied
        return p;
    }

    /**
     * Creates a talk whose callbacks are recorded in events, and checks that start returns 0
     * before handing it back.
     */
    private EZRtcP2P p2p(Events events, int room, int clientId) {
        EZRtcP2P p = new EZRtcP2P(app);
        p.setMsgCallBack(events.as(EZEZRtcP2PCallback.class));
        assertEquals(0, p.start(param(room, clientId)));
        return p;
    }

    @Test
    public void p2pTalk() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        int room = 80001;
        Events a = new Events(), b = new Events();
        EZRtcP2P pa = p2p(a, room, 1);
        EZRtcP2P pb = p2p(b, room, 2);
        pb.setVideoConfiguration(new VideoConfiguration.Builder().setSize(352, 288).build());

        // Only the sending side asks for punch info, and the test expects ret 0 before its data is
        // passed to the receiver.
        P2PPunchInfoResp punch = pa.getPunchInfo(EZRtcP2P.EZ_P2P_ROLE.P2P_ROLE_SEND);
        assertEquals(0, punch.ret);
        pb.setPeerConnection(punch.data);

        assertEquals(2, ((RemoteUserJoinInfo) a.await("onJoinRoom")[0]).m_uClientId);
        assertEquals(1, ((RemoteUserJoinInfo) b.await("onJoinRoom")[0]).m_uClientId);
        // A sees the 352 by 288 size set on B, while B, which has no video configuration, sees
        // width 480 from A.
        Object[] seenByA = a.await("onFirstFrameDisplayed");
        assertEquals(352, seenByA[0]);
        assertEquals(288, seenByA[1]);
        assertEquals(2, seenByA[2]);
        Object[] seenByB = b.await("onFirstFrameDisplayed");
        assertEquals(480, seenByB[0]);
        assertEquals(1, seenByB[2]);

        // Stopping A reaches B as onQuitRoom carrying the room and client 1.
        pa.stop(0);
        Object[] quit = b.await("onQuitRoom");
        assertEquals(room, quit[0]);
        assertEquals(1, quit[1]);
        pb.stop(0);
        // The log callback is set just before release so the wait can pick out the ez_talk_destroy
        // line; the global callback is cleared afterwards so it does not outlive the test.
        Events log = new Events();
        pa.setLogCallback(log.as(EZLogCallback.class));
        pa.release();
        log.await("onRcvLog", l -> ((String) l[1]).startsWith("ez_talk_destroy"));
        pb.release();
        EZGlobalSDK.setLogCallback(null);
    }
}
