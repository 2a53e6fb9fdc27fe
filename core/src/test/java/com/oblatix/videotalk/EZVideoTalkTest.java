/*
 * Exercises one-to-one talks under Robolectric: a caller opens a room, an answerer joins it, and
 * each side's callbacks are recorded through Events and checked. Other tests cover refused and
 * unanswered calls and a missing room, screenshots with local and remote recording, screen share
 * through an activity result, and the Bluetooth and speaker route of microphone capture. Further
 * tests cover reason offsets and message filtering, key frame detection, and the copy of TalkParam
 * into the JNA structure. Every talk begun through start is released after each test, and the
 * global log callback is cleared then.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.videotalk.jna.BavClientJoinInfo;
import com.oblatix.videotalk.talk.TalkParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one talk, local and remote recording, screen share, and the talk's rules. */
@RunWith(RobolectricTestRunner.class)
public class EZVideoTalkTest {
    /**
     * Holds the screenshot and recording files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Talks to release after each test, filled by start and by tests that make talks directly.
     */
    private final List<EZVideoTalk> started = new ArrayList<>();

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void releaseTalks() {
        // Clears the global log callback too, so one test's log recorder does not outlive it.
        for (EZVideoTalk t : started) t.release();
        EZGlobalSDK.setLogCallback(null);
    }

    /**
     * Builds a talk on a fresh CameraLivingView without starting it, with its status callbacks
     * recorded in events.
     */
    private EZVideoTalk newTalk(Events events) {
        EZVideoTalk talk = new EZVideoTalk(new CameraLivingView(app), app);
        talk.setOnTalkStatusChangeListener(events.as(EZMessageCallBack.class));
        return talk;
    }

    /**
     * A null config leaves the talk's own video configuration in place.
     */
    private EZVideoTalk talk(Events events, VideoConfiguration config, int room, int reason) {
        EZVideoTalk talk = newTalk(events);
        if (config != null) talk.setVideoConfiguration(config);
        return start(talk, room, reason);
    }

    /** Starts a talk into room (0 opens one) with the given reason. */
    private EZVideoTalk start(EZVideoTalk talk, int room, int reason) {
        // Role 0 opens a new room when room is 0, and role 1 joins the given room. Only talks
        // whose start returned true reach the release list.
        TalkParam p = new TalkParam();
        p.m_iCltRole = room == 0 ? 0 : 1;
        p.m_iRoomId = room;
        p.m_iReason = reason;
        assertTrue(talk.start(p));
        started.add(talk);
        return talk;
    }

    /** A caller (with config) and an answerer joined in a new room; waits for the caller's video. */
    private EZVideoTalk[] connected(Events a, Events b, VideoConfiguration config) {
        // The answerer joins the room id reported by the caller's onRoomCreated. Waiting on its
        // first frame means the caller's video is flowing when this returns.
        EZVideoTalk caller = talk(a, config, 0, 0);
        int room = (int) a.await("onRoomCreated")[0];
        EZVideoTalk answerer = talk(b, null, room, 0);
        b.await("onFirstFrameDisplayed");
        return new EZVideoTalk[]{caller, answerer};
    }

    /**
     * Matches onResult arguments by type and code; result(r, 1, 50011) matches only a call whose
     * first argument is 1 and second is 50011.
     */
    private static boolean result(Object[] r, int type, int code) {
        return r[0].equals(type) && r[1].equals(code);
    }

    /**
     * Counts every recorded onResult with that type and code, so repeated notices can be told
     * apart by their number.
     */
    private static long count(Events e, int type, int code) {
        return e.all("onResult").stream().filter(r -> result(r, type, code)).count();
    }

    @Test
    public void oneToOneTalk() {
        Events a = new Events(), b = new Events();
        // Room 0 with reason 0 opens a room; the 352 by 288 size set here is what the answerer
        // should see.
        EZVideoTalk caller = talk(a, new VideoConfiguration.Builder().setSize(352, 288).build(), 0, 0);
        int room = (int) a.await("onRoomCreated")[0];
        assertTrue(room > 0);

        // The answerer talks without video.
        EZVideoTalk answerer = newTalk(b);
        // configAV(true, false) is set before start, and the half-second check below shows the
        // answerer then sends no video.
        answerer.configAV(true, false);
        start(answerer, room, 0);
        BavClientJoinInfo answererInfo = (BavClientJoinInfo) a.await("onJoinRoom")[0];
        BavClientJoinInfo callerInfo = (BavClientJoinInfo) b.await("onJoinRoom")[0];
        assertEquals(room, answererInfo.m_uRoomId);
        assertEquals(room, callerInfo.m_uRoomId);
        assertNotEquals(callerInfo.m_uClientId, answererInfo.m_uClientId);

        // After start-push the caller's key frame carries its SPS: the answerer sees its size.
        Object[] first = b.await("onFirstFrameDisplayed");
        assertEquals(352, first[0]);
        assertEquals(288, first[1]);
        assertEquals(callerInfo.m_uClientId, first[2]);

        assertEquals(0, caller.sendTransferData("hello answerer"));
        assertEquals("hello answerer", b.await("onRcvLucidMsg")[0]);
        // Waits a fixed half second, then checks that no first frame reached the caller.
        long end = System.currentTimeMillis() + 500;
        Events.until("half a second", () -> System.currentTimeMillis() > end);
        assertTrue("the caller sees no video of the answerer", a.all("onFirstFrameDisplayed").isEmpty());

        // Only the answerer is stopped: the caller learns of the hang-up and stops by itself,
        // which the poll on isStarted shows.
        answerer.stop();
        a.await("onOtherHangedUp");
        Events.until("the caller to stop", () -> !caller.isStarted());
        assertFalse(answerer.isStarted());
    }

    @Test
    public void callOutcomes() {
        Events a = new Events();
        talk(a, null, 0, 0);
        int room = (int) a.await("onRoomCreated")[0];

        // Joining with reason 50101 shows up at the caller as onOtherRefused, and 50102 as
        // onOtherNoneAnswered; neither makes the caller report a join.
        talk(new Events(), null, room, 50101);
        a.await("onOtherRefused");
        talk(new Events(), null, room, 50102);
        a.await("onOtherNoneAnswered");
        assertTrue(a.all("onJoinRoom").isEmpty());

        Events c = new Events();
        // No talk opened room 987654, so the join ends with onResult type 1, code 50011, and the
        // talk then stops by itself.
        EZVideoTalk lost = talk(c, null, 987654, 0);
        c.await("onResult", r -> result(r, 1, 50011));
        Events.until("the talk into no room to stop", () -> !lost.isStarted());
        // Releasing a talk that was never started must not throw.
        newTalk(new Events()).release();
    }

    @Test
    public void screenshotAndRecordings() throws Exception {
        Events a = new Events(), b = new Events();
        // connected returns only after the answerer's first frame, so frames exist for the
        // screenshot and both recordings.
        EZVideoTalk[] talks = connected(a, b, new VideoConfiguration.Builder().setIfi(1).build());
        EZVideoTalk caller = talks[0], answerer = talks[1];

        File shot = new File(tmp.getRoot(), "pics/shot.jpg");
        // The pics folder is not made beforehand, so localScreenshot must create it; the file must
        // begin with the JPEG start-of-image marker FF D8.
        assertTrue(caller.localScreenshot(shot.getPath()));
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));

        // A path that is an existing folder cannot be opened as a file, so recording there returns
        // false.
        assertFalse("no file can be made there", caller.startLocalVideoRecord(tmp.newFolder("taken").getPath()));
        File local = new File(tmp.getRoot(), "rec/local.mp4");
        // The rec folder does not exist beforehand either; recording runs until the file passes
        // 10,000 bytes before it is stopped.
        assertTrue(caller.startLocalVideoRecord(local.getPath()));
        Events.until("local frames", () -> local.length() > 10_000);
        assertTrue(caller.stopLocalVideoRecord());
        assertTrue(local.length() > 10_000);

        File remote = new File(tmp.getRoot(), "remote/peer.h264");
        assertTrue(answerer.startRemoteVideoRecord(remote.getPath()));
        Events.until("relayed frames", () -> remote.length() > 0);
        assertTrue(answerer.stopRemoteVideoRecord());
        // The remote file is raw H.264 in Annex B form: a 4-byte start code, then NAL header 0x67,
        // whose low five bits give type 7, a sequence parameter set.
        byte[] h264 = Files.readAllBytes(remote.toPath());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(h264, 5));

        // The idle talk joins the release list, and its two-argument startRemoteVideoRecord must
        // fail before start.
        EZVideoTalk idle = newTalk(new Events());
        started.add(idle);
        assertFalse("a talk not started records nothing", idle.startRemoteVideoRecord(remote.getPath(), 1));
    }

    @Test
    public void screenShareInTalk() {
        Events a = new Events(), b = new Events();
        EZVideoTalk caller = connected(a, b, null)[0];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Asks for screen capture under request code 42; nothing is shared until that result comes
        // back through onActivityResult.
        caller.startShareScreen(activity, 42, "screen");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(42, request.requestCode);

        caller.onActivityResult(42, Activity.RESULT_OK, new Intent());
        b.await("onResult", r -> result(r, 0, 13));
        // The share's first frame is told apart from the camera's by 0 in its third argument.
        Object[] screen = b.await("onFirstFrameDisplayed", f -> f[2].equals(0));
        assertTrue((int) screen[0] > 0 && (int) screen[1] > 0);
        // A result under another request code with a null Intent must be ignored, as the counts
        // below confirm.
        caller.onActivityResult(7, Activity.RESULT_CANCELED, null); // another request's result

        caller.stopShareScreen();
        // The peer's count of type 0, code 13 notices reaches 2 when the share goes off: one for
        // on, one for off.
        Events.until("the share to go off", () -> count(b, 0, 13) == 2);
        // Type 0, code 17 must appear once at the caller, so the stray result under code 7 started
        // no second share.
        assertEquals("share on was confirmed once only", 1, count(a, 0, 17));

        // A share still running when its talk stops ends with it.
        caller.startShareScreen(activity, 42, "screen");
        caller.onActivityResult(42, Activity.RESULT_OK, new Intent());
        Events.until("the share to go on again", () -> count(b, 0, 13) == 3);
        // Stopping the talk while sharing must bring the peer a fourth notice, from the share
        // ending with it.
        caller.stop();
        Events.until("the share to go off with the talk", () -> count(b, 0, 13) == 4);
    }

    @Test
    public void microphoneRouteRestoredAfterCapture() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        EZMicPhoneRecorder mic = new EZMicPhoneRecorder(app, new NormalAudioController());
        mic.setHandler(0, new Handler(Looper.getMainLooper()), 2, false);
        // A connected headset profile makes start turn Bluetooth SCO on; stop must turn it off
        // again without leaving the speaker on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        mic.start();
        assertTrue(audio.isBluetoothScoOn());
        mic.stop();
        assertFalse("the headset's link ends with capture", audio.isBluetoothScoOn());
        assertFalse(audio.isSpeakerphoneOn());

        // With Bluetooth reported unsupported, start still returns 0 but routes to the speaker,
        // and stop turns the speaker off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(0, mic.start());
        assertTrue("no Bluetooth: the speaker", audio.isSpeakerphoneOn());
        mic.stop();
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void reasonOffsetAndMessageFilters() {
        Events log = new Events();
        EZVideoTalk talk = newTalk(new Events());
        started.add(talk);
        talk.setLogCallBack(log.as(EZLogCallback.class));
        // Each pair is the reason given and the reason the create log must show: 50001, 50101 and
        // 59999 lose 50000, while 50000 and 60000 pass unchanged, so 50101 is logged as 101.
        int[][] reasons = {{50000, 50000}, {50001, 1}, {50101, 101}, {59999, 9999}, {60000, 60000}};
        for (int[] r : reasons) {
            // A bare EZ_TALK_PARAM goes straight to start, with only the reason set.
            JNAApi.EZ_TALK_PARAM.ByReference p = new JNAApi.EZ_TALK_PARAM.ByReference();
            p.m_iReason = r[0];
            assertTrue(talk.start(p));
            // The log line whose first argument is 1 and which begins ez_talk_create must carry
            // the adjusted reason; stopping before the next pair gives each create its own line.
            log.await("onRcvLog", l -> l[0].equals(1)
                    && ((String) l[1]).matches("ez_talk_create .* reason=" + r[1] + " .*"));
            talk.stop();
        }

        Events ev = new Events();
        talk.setOnTalkStatusChangeListener(ev.as(EZMessageCallBack.class));
        // Messages are fed straight into onMsg as type and code pairs; only six of the fourteen
        // reach onResult, in the order sent, and the rest are filtered out.
        int[][] sent = {{0, 7}, {0, 8}, {0, 50001}, {0, 1001}, {1, 1001}, {1, 50001}, {1, 50032},
                {1, 60032}, {2, 1001}, {2, 60032}, {1, 50000}, {1, 60001}, {2, 7}, {0, 99}};
        for (int[] m : sent) talk.onMsg(m[0], m[1], null, 0, 0, 0);
        // 0/99 is sent last and awaited, so once it arrives the earlier messages have been
        // handled, given delivery in the order sent.
        ev.await("onResult", r -> result(r, 0, 99));
        List<String> got = new ArrayList<>();
        for (Object[] r : ev.all("onResult")) got.add(r[0] + "/" + r[1]);
        assertEquals(Arrays.asList("0/50001", "0/1001", "1/50000", "1/60001", "2/7", "0/99"), got);
    }

    @Test
    public void keyFrameDetection() {
        EZVideoTalk talk = newTalk(new Events());
        MediaCodec.BufferInfo plain = new MediaCodec.BufferInfo(), key = new MediaCodec.BufferInfo();
        key.set(0, 6, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        // A key frame is found by BUFFER_FLAG_KEY_FRAME or, without the flag, by NAL type 5 after
        // a 3- or 4-byte start code: 0x65 has low five bits 5, and 0x41 has 1.
        assertTrue("flag", talk.isKeyFrame(new byte[]{0, 0, 0, 1, 0x41, 9}, 0, key));
        assertTrue("4-byte IDR", talk.isKeyFrame(new byte[]{0, 0, 0, 1, 0x65, 9}, 0, plain));
        assertTrue("3-byte IDR", talk.isKeyFrame(new byte[]{0, 0, 1, 0x65, 9, 9}, 0, plain));
        assertFalse("4-byte non-IDR", talk.isKeyFrame(new byte[]{0, 0, 0, 1, 0x41, 9}, 0, plain));
        assertFalse("3-byte non-IDR", talk.isKeyFrame(new byte[]{0, 0, 1, 0x41, 9, 9}, 0, plain));
    }

    @Test
    public void talkParamToJnaParam() throws Exception {
        TalkParam tp = new TalkParam();
        int n = 0;
        // Fills every public TalkParam field by reflection: the first field gets 1001 if it is an
        // int, or 600 copies of B if it is a string, and later fields count up from there.
        for (Field f : TalkParam.class.getFields()) {
            n++;
            if (f.getType() == int.class) f.setInt(tp, 1000 + n);
            else f.set(tp, String.valueOf((char) ('A' + n)).repeat(600));
        }
        // Two string fields are then overridden, covering text shorter than its array and a
        // missing value.
        tp.m_szOterId = "peer";
        tp.m_szFilePath = null;

        JNAApi.EZ_TALK_PARAM.ByReference p = tp.toJNAParam();
        // Clear the Java side and read back what went to native memory.
        for (Field f : TalkParam.class.getFields()) {
            // This relies on each TalkParam field having a public field of the same name in
            // EZ_TALK_PARAM; getField throws otherwise.
            Field g = JNAApi.EZ_TALK_PARAM.class.getField(f.getName());
            if (f.getType() == int.class) g.setInt(p, 0);
            else Arrays.fill((byte[]) g.get(p), (byte) 0);
        }
        p.read();
        for (Field f : TalkParam.class.getFields()) {
            Object got = JNAApi.EZ_TALK_PARAM.class.getField(f.getName()).get(p);
            if (f.getType() == int.class) {
                assertEquals(f.getName(), f.get(tp), got);
            } else {
                String s = (String) f.get(tp);
                byte[] arr = (byte[]) got;
                // Cut off one byte short of the field, so that a zero ends it.
                byte[] want = Arrays.copyOf(s == null ? new byte[0] : s.getBytes(), arr.length - 1);
                want = Arrays.copyOf(want, arr.length);
                assertArrayEquals(f.getName(), want, arr);
            }
        }
    }
}
