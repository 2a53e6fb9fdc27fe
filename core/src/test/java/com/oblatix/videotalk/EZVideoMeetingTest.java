/*
 * Drives meetings between Robolectric clients pointed at a loopback server: join, camera,
 * microphone, statistics, screen share, exit and dissolve, then the order of video states a peer
 * sees, and the byte size of the device invite structure. Every meeting made through enter is kept
 * in a list and released after each test. Each step waits on recorded callbacks before the next
 * one is checked.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.jna.BavClientSBavRemoteVideoStats;
import com.oblatix.videotalk.jna.BavClientShareAvailable;
import com.oblatix.videotalk.jna.BavClientStructureInviteDev;
import com.oblatix.videotalk.jna.BavClientVideoAvailable;
import com.oblatix.videotalk.utils.StringUtils;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;
import com.oblatix.videotalk.videomeeting.VideoMeetingParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The meeting and the meeting's stream-state steps. */
@RunWith(RobolectricTestRunner.class)
public class EZVideoMeetingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<EZVideoMeeting> meetings = new ArrayList<>();

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Releases every meeting made through enter, so no meeting outlives its test.
     */
    @After
    public void release() {
        for (EZVideoMeeting m : meetings) m.release();
    }

    static VideoMeetingParam param(int room, int clientId) {
        VideoMeetingParam p = new VideoMeetingParam();
        p.roomId = room;
        p.clientId = clientId;
        p.customerId = "user" + clientId;
        p.stsServer = "127.0.0.1";
        p.stsPort = 6000;
        p.vcServer = "127.0.0.1";
        p.vcPort = 6001;
        return p;
    }

    /** A meeting entered into room as clientId, after its join succeeded. */
    private EZVideoMeeting enter(Events events, int room, int clientId) {
        // The meeting joins the release list before entering, so it is still released if the join
        // wait fails.
        EZVideoMeeting m = new EZVideoMeeting(app);
        meetings.add(m);
        m.setMsgCallBack(events.as(EZVideoMeetingCallBack.class));
        m.enterMeeting(param(room, clientId));
        events.await("onJoinSucceed");
        return m;
    }

    /**
     * Used as a predicate for await, so earlier video events for other clients or states are
     * skipped.
     */
    private static boolean video(Object[] v, int client, int state) {
        BavClientVideoAvailable a = (BavClientVideoAvailable) v[0];
        return a.m_uClientId == client && a.m_sAvailable == state;
    }

    /**
     * Same as video, for screen share state events.
     */
    private static boolean share(Object[] v, int client, int state) {
        BavClientShareAvailable a = (BavClientShareAvailable) v[0];
        return a.m_uClientId == client && a.m_sAvailable == state;
    }

    @Test
    public void meeting() {
        int room = 70001;
        Events a = new Events(), b = new Events();
        EZVideoMeeting ma = enter(a, room, 1);
        EZVideoMeeting mb = enter(b, room, 2);
        assertEquals(2, ((BavClientJoinInfo) a.await("onJoinRoom")[0]).m_uClientId);
        assertEquals(1, ((BavClientJoinInfo) b.await("onJoinRoom")[0]).m_uClientId);
        assertEquals(room, ma.getRoomId());
        assertEquals(1, ma.getSelfId());
        // No share is running yet, which getShareId reports as -1.
        assertEquals(-1, mb.getShareId());

        ma.startVideo();
        b.await("onClientVideoAvailable", v -> video(v, 1, 1));
        // The camera's first frame from client 1 arrives as 480 by 640, with no video
        // configuration set on A.
        Object[] first = b.await("onFirstFrameDisplayed", f -> f[2].equals(1));
        assertEquals(480, first[0]);
        assertEquals(640, first[1]);

        Events audio = new Events(); // no audio configuration set: the default applies
        ma.startAudio(audio.as(EZVideoMeeting.OnAudioStartListener.class));
        assertEquals(1, audio.await("onAudioStartResult")[0]);
        b.await("onClientAudioAvailable", v -> ((BavClientAudioAvailable) v[0]).m_uClientId == 1
                && ((BavClientAudioAvailable) v[0]).m_sAvailable == 1);
        // Polls until A's statistics text holds an entry beginning with streamType 2.
        Events.until("the microphone to push", () -> ma.getStatistics().contains("{\"streamType\":2,"));

        a.await("onLocalVideoStats");
        b.await("onRemoteVideoStats", s -> ((BavClientSBavRemoteVideoStats) s[0]).clientId == 1);

        // A real Activity is needed so startShareScreen can launch its request for result; the
        // test then feeds that result back under the same code 7.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events screen = new Events();
        ma.startShareScreen(activity, 7, "screen", screen.as(EZVideoMeeting.OnScreenStartListener.class));
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        ma.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals(1, screen.await("onScreenShareResult")[0]);
        // Share state 1 for client 1 makes B report client 1 as the sharer; the share's first
        // frame carries 0 in its third place, apart from the camera's 1.
        b.await("onShareStateChange", s -> share(s, 1, 1));
        assertEquals(1, mb.getShareId());
        b.await("onFirstFrameDisplayed", f -> f[2].equals(0));
        ma.stopShareScreen();
        b.await("onShareStateChange", s -> share(s, 1, 0));
        assertEquals(-1, mb.getShareId());

        // A share still running when the meeting is released ends with it.
        ma.startShareScreen(activity, 7, "screen", screen.as(EZVideoMeeting.OnScreenStartListener.class));
        ma.onActivityResult(7, Activity.RESULT_OK, new Intent());
        Events.until("the share to go on again", () -> mb.getShareId() == 1);
        // Releasing A while it shares must turn B's share id back to -1.
        ma.release();
        Events.until("the share to go off with the meeting", () -> mb.getShareId() == -1);

        mb.exitMeeting();
        // B's exit reaches A as onQuitRoom with the room and client 2.
        Object[] quit = a.await("onQuitRoom");
        assertEquals(room, quit[0]);
        assertEquals(2, quit[1]);

        Events c = new Events();
        enter(c, room, 3);
        // C, joined as client 3, is moved out with the dissolved reason when A dissolves the room.
        ma.dissolveMeeting();
        assertEquals(ConstVideoMeeting.MoveRoomReason.BAV_MOVE_OUT_ROOM_DISSOLVED, c.await("onMoveOut")[0]);
    }

    @Test
    public void streamStateSteps() {
        // A room number of its own keeps these events apart from the other meeting test's.
        int room = 70002;
        Events b = new Events();
        EZVideoMeeting ma = enter(new Events(), room, 1);
        enter(b, room, 2);

        ma.startVideo();
        ma.startSmallVideo();
        ma.stopSmallVideo();
        ma.stopVideo();
        List<Integer> states = new ArrayList<>();
        // The list is rebuilt on each poll from all recorded events, so it holds every state seen
        // so far; polling ends once four have arrived.
        Events.until("four video states", () -> {
            states.clear();
            for (Object[] v : b.all("onClientVideoAvailable")) {
                states.add((int) ((BavClientVideoAvailable) v[0]).m_sAvailable);
            }
            return states.size() >= 4;
        });
        // Each of the four calls gives B one state, in call order: 1, 5, 1, then 0.
        assertEquals(Arrays.asList(1, 5, 1, 0), states);
    }

    /**
     * Worked layout: 33 bytes padded to 36, two ints reach 44, 513 bytes reach 557, and rounding
     * up to a multiple of 4 gives 560.
     */
    @Test
    public void deviceInviteStructureLaysOutForTheEngine() {
        // A 33-byte serial, two ints from offset 36, a 513-byte token, padded to int alignment.
        assertEquals(560, new BavClientStructureInviteDev.ByReference().size());
    }
}
