/*
 * Runs the meeting SDK against the stub platform server with one RtcEvents recorder per EZRtc.
 * Tests wait on recorded event strings rather than fixed delays, except where a test must show
 * that nothing more arrives. They cover a meeting from order to dissolve, how enabling media
 * depends on being joined, devices entering and leaving a room, statistics records reaching the
 * server, and events for client ids that never joined.
 */
package com.oblatix.sdk.videotalk;

import android.app.Activity;
import android.content.Intent;

import com.oblatix.sdk.videotalk.TestSupport.RtcEvents;
import com.oblatix.sdk.videotalk.meeting.EZRtcImpl;
import com.oblatix.sdk.videotalk.meeting.EZRtcParam;
import com.oblatix.sdk.videotalk.sdk.EZRtc;
import com.oblatix.videotalk.jna.BavClientAudioAvailable;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.sun.jna.Memory;
import com.videogo.exception.BaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import stubs.server.PlatformServer;

import static com.oblatix.sdk.videotalk.TestSupport.app;
import static com.oblatix.sdk.videotalk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The meeting SDK EZRtc, devices in a room, call statistics; and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class RtcTest {
    private static final String APP = "app-1";

    /**
     * Every EZRtc from rtc is added here so a test can release all it made, including instances
     * whose enter failed.
     */
    private final List<EZRtc> made = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.grantAll();
    }

    private EZRtc rtc(RtcEvents events) {
        EZRtc rtc = new EZRtc(app());
        rtc.setMsgCallback(events);
        made.add(rtc);
        return rtc;
    }

    /**
     * A platform rejection is thrown by enterRoom before any wait; otherwise the helper returns
     * only after onJoinSucceed is recorded.
     */
    private static void enter(EZRtc rtc, RtcEvents events, int roomId, String userId) throws BaseException {
        rtc.enterRoom(APP, roomId, "pw", userId);
        events.waitFor("onJoinSucceed");
    }

    private static AtomicReference<Boolean> result() {
        return new AtomicReference<>();
    }

    /**
     * A null means no result yet; once a result arrives it must be true, so a false result fails
     * at once instead of timing out.
     */
    private static void awaitResult(AtomicReference<Boolean> result) {
        await("an apply result", () -> result.get() != null);
        assertTrue(result.get());
    }

    @Test
    public void meetingFromOrderToDissolve() throws Exception {
        RtcEvents ae = new RtcEvents();
        RtcEvents be = new RtcEvents();
        EZRtc alice = rtc(ae);
        EZRtc bob = rtc(be);
        int roomId = alice.orderRoom("alice", "pw", 4);
        assertTrue(roomId > 0);
        enter(alice, ae, roomId, "alice");
        enter(bob, be, roomId, "bob");
        ae.waitFor("onUserJoinRoom:bob");
        be.waitFor("onUserJoinRoom:alice");

        alice.enableLocalVideo(true);
        // The trailing number is the video state seen in these tests: 1 with main video, 5 once
        // the small stream is added, and 0 with all video off.
        be.waitFor("onUserVideoStateChanged:alice:1");
        alice.enableLocalSmallVideo(true);
        be.waitFor("onUserVideoStateChanged:alice:5");
        AtomicReference<Boolean> audio = result();
        alice.setAudioEncodeType(0);
        alice.enableLocalAudio(true, audio::set);
        awaitResult(audio);
        be.waitFor("onUserAudioStateChanged:alice:true");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> share = result();
        // The same request code 7 is handed back through onActivityResult with RESULT_OK, and only
        // then is the share result awaited.
        alice.startScreenShareWithName(activity, 7, "alice-screen", share::set);
        alice.onActivityResult(7, Activity.RESULT_OK, new Intent());
        awaitResult(share);
        be.waitFor("onShareStateChanged:alice:true");
        alice.stopScreenShare();
        be.waitFor("onShareStateChanged:alice:false");

        bob.exitRoom();
        ae.waitFor("onUserQuitRoom:bob");
        // Clearing first makes the rejoin wait for a new onJoinSucceed, because waitFor would
        // otherwise match bob's first one at once.
        be.clear();
        enter(bob, be, roomId, "bob");
        // Counted before dissolving so the test can see one more main record appear afterwards.
        long before = mainRecords(roomId, "alice");
        alice.dissolveRoom();
        be.waitFor("onMoveOut:" + EZRtcParam.MoveRoomReason.BAV_MOVE_OUT_ROOM_DISSOLVED);
        // The host's main statistics end with the room: a last record, then none.
        await("alice's last main record", () -> mainRecords(roomId, "alice") > before);
        // The short pause lets a record already in flight arrive; with the stub's 1 s interval,
        // 2.5 s without another record shows that periodic reporting ended with the room.
        Thread.sleep(500);
        long last = mainRecords(roomId, "alice");
        Thread.sleep(2500);
        assertEquals(last, mainRecords(roomId, "alice"));

        RtcEvents ce = new RtcEvents();
        EZRtc carol = rtc(ce);
        // A new instance entering room 1 fails inside enterRoom itself with NO_ROOM, so no join
        // event is awaited.
        BaseException noRoom = assertThrows(BaseException.class, () -> carol.enterRoom(APP, 1, "pw", "carol"));
        assertEquals(PlatformServer.Error.NO_ROOM.code, noRoom.getErrorCode());
        for (EZRtc rtc : made) {
            rtc.release();
        }
    }

    @Test
    public void enableRulesFollowTheJoinState() throws Exception {
        RtcEvents ye = new RtcEvents();
        RtcEvents xe = new RtcEvents();
        EZRtc yan = rtc(ye);
        EZRtc xia = rtc(xe);
        int roomId = yan.orderRoom("yan", "pw", 4);
        enter(yan, ye, roomId, "yan");

        // Before joining: audio is not asked for; video is kept for the join.
        AtomicReference<Boolean> early = result();
        xia.setAudioEncodeType(0);
        xia.enableLocalAudio(true, early::set);
        xia.enableLocalVideo(true);
        enter(xia, xe, roomId, "xia");
        ye.waitFor("onUserVideoStateChanged:xia:1");
        // The result is still null after the join completed, so an audio request made before
        // joining is dropped, not deferred.
        assertNull("no audio result before joining", early.get());
        // The video enabled early is applied only after the join, so yan hears xia join before
        // hearing her video state.
        assertTrue(ye.all().indexOf("onUserJoinRoom:xia") < ye.all().indexOf("onUserVideoStateChanged:xia:1"));

        // Joined: enabling starts, disabling stops.
        AtomicReference<Boolean> audio = result();
        xia.enableLocalAudio(true, audio::set);
        awaitResult(audio);
        ye.waitFor("onUserAudioStateChanged:xia:true");
        xia.enableLocalSmallVideo(true);
        ye.waitFor("onUserVideoStateChanged:xia:5");
        // Cleared so the coming wait for state 1 matches a new event, not the one recorded when
        // main video was enabled.
        ye.clear();
        xia.enableLocalSmallVideo(false);
        ye.waitFor("onUserVideoStateChanged:xia:1");
        xia.enableLocalVideo(false);
        ye.waitFor("onUserVideoStateChanged:xia:0");
        xia.enableLocalAudio(false, null);
        ye.waitFor("onUserAudioStateChanged:xia:false");

        xia.exitRoom();
        yan.exitRoom();
        for (EZRtc rtc : made) {
            rtc.release();
        }
    }

    @Test
    public void devicesEnterAndLeaveARoom() throws Exception {
        PlatformServer server = TestSupport.server();
        RtcEvents events = new RtcEvents();
        EZRtc rtc = rtc(events);
        int roomId = rtc.orderRoom("host", "pw", 4);

        // Null stream type and mode are accepted; the stub lists devices as serial/channel, so
        // CAM01 on channel 1 reads CAM01/1.
        rtc.deviceEnterRoom(roomId, "CAM01", 1, null, null, 60);
        await("CAM01 in the room", () -> server.devices(roomId).equals(Collections.singletonList("CAM01/1")));
        rtc.deviceKickoutRoom(roomId, "CAM01", 1);
        await("CAM01 out of the room", () -> server.devices(roomId).isEmpty());

        // Device failures arrive as onDeviceStateError events that carry the stub's code, not as
        // exceptions; kicking CAM02, which never entered, gives NO_DEVICE.
        rtc.deviceEnterRoom(1, "CAM01", 1, EZRtcParam.StreamType.SUB, EZRtcParam.JoinAVMode.INTERCOM_MODE, 60);
        events.waitFor("onDeviceStateError:" + PlatformServer.Error.NO_ROOM.code);
        rtc.deviceKickoutRoom(roomId, "CAM02", 1);
        events.waitFor("onDeviceStateError:" + PlatformServer.Error.NO_DEVICE.code);
        rtc.release();
    }

    /** The statistics records of userId in roomId. */
    private static Stream<Map<String, String>> records(int roomId, String userId) {
        // Filters every record the stub holds by roomId and userId, both compared as strings.
        return TestSupport.server().records().stream()
                .filter(r -> String.valueOf(roomId).equals(r.get("roomId")) && userId.equals(r.get("userId")));
    }

    private static boolean isMain(Map<String, String> r) {
        return "app_ertc_videoTalk_statistics".equals(r.get("systemName"));
    }

    private static long mainRecords(int roomId, String userId) {
        return records(roomId, userId).filter(RtcTest::isMain).count();
    }

    /**
     * Kind exit picks a main record whose exitReason is 1; any other kind picks a record that is
     * not main and has rtcStats.
     */
    private static Map<String, String> record(int roomId, String userId, String kind) {
        return records(roomId, userId).filter(r -> kind.equals("exit") ? isMain(r) && "1".equals(r.get("exitReason"))
                : !isMain(r) && r.containsKey("rtcStats")).findFirst().orElse(null);
    }

    @Test
    public void statisticsReachThePlatform() throws Exception {
        RtcEvents se = new RtcEvents();
        RtcEvents te = new RtcEvents();
        EZRtc sam = rtc(se);
        EZRtc tom = rtc(te);
        int roomId = sam.orderRoom("sam", "pw", 4);
        enter(sam, se, roomId, "sam");
        enter(tom, te, roomId, "tom");
        sam.enableLocalVideo(true);
        tom.enableLocalVideo(true);

        await("a detail record of sam", () -> record(roomId, "sam", "detail") != null);
        Map<String, String> detail = record(roomId, "sam", "detail");
        assertEquals(APP, detail.get("appId"));
        assertFalse(detail.get("sid").isEmpty());

        sam.exitRoom();
        await("the main record of sam", () -> record(roomId, "sam", "exit") != null);
        Map<String, String> main = record(roomId, "sam", "exit");
        assertEquals(APP, main.get("appId"));
        // The detail and exit records must carry the same sid, which shows that one call uses one
        // sid across its records.
        assertEquals(detail.get("sid"), main.get("sid"));
        tom.exitRoom();
        for (EZRtc rtc : made) {
            rtc.release();
        }
    }

    @Test
    public void eventsOfUnknownClientsCarryAnEmptyUserId() {
        RtcEvents events = new RtcEvents();
        // EZRtcImpl is fed its native callbacks directly, with no room or server involved.
        EZRtcImpl impl = new EZRtcImpl(app());
        impl.setMsgCallback(events);

        BavClientJoinInfo join = new BavClientJoinInfo(new Memory(2048));
        join.m_uClientId = 5;
        byte[] dave = "dave".getBytes();
        // The custom id is copied into m_sCustomId as raw bytes, which links client 5 to user id
        // dave.
        System.arraycopy(dave, 0, join.m_sCustomId, 0, dave.length);
        impl.onJoinRoom(join);
        BavClientAudioAvailable audio = new BavClientAudioAvailable(new Memory(16));
        audio.m_uClientId = 5;
        audio.m_sAvailable = 1;
        impl.onClientAudioAvailable(audio);
        // Client 9 never joined, so its volume event carries an empty user id.
        impl.onClientVolume(9, 30);
        impl.onQuitRoom(0, 5);
        // The second quit for client 5 reports an empty user id, which shows the first quit
        // removed the mapping.
        impl.onQuitRoom(0, 5);
        assertEquals(Arrays.asList("onUserJoinRoom:dave", "onUserAudioStateChanged:dave:true", "onUserVolume:",
                "onUserQuitRoom:dave", "onUserQuitRoom:"), events.all());
        impl.release();
    }
}
