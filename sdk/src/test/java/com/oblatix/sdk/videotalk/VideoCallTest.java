/*
 * Checks video calls made through two call classes, OblatixVideoCall and EZBaseCall. Each class is
 * wrapped in the Call adapter, so most rules run once per class from the BOTH list of factories.
 * Every call reports to a CallEvents recorder, and the tests assert on the recorded texts, such as
 * onMessage followed by a code. They either wait for one text to appear or compare the whole list
 * after clearing it. Parameters come from param, and each test then changes single fields to pick
 * the case it checks.
 */
package com.oblatix.sdk.videotalk;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcAuthType;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcClientType;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcOperationEnum;
import com.oblatix.sdk.videotalk.EvcParamValueEnum.EvcStreamType;
import com.oblatix.sdk.videotalk.TestSupport.CallEvents;
import com.oblatix.sdk.videotalk.sdk.EZBaseCall;
import com.oblatix.sdk.videotalk.sdk.VideoCallParams;
import com.oblatix.videotalk.EZVideoTalk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import static com.oblatix.sdk.videotalk.TestSupport.app;
import static com.oblatix.sdk.videotalk.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Video calls through OblatixVideoCall and EZBaseCall, their checks and their code mapping. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /** The two call classes behind one face, so each rule is checked on both. */
    private interface Call {
        void start(EvcParam param);

        void stop();

        void release();

        /** The wrapped talk, reached as the engine and the recorders reach it. */
        EZVideoTalk talk();

        View view();
    }

    /**
     * Builds an OblatixVideoCall on a new EvcLocalWindowView. talk and view pass the field names
     * mEZVideoTalk and mView as strings to TestSupport.field, so those names must match the call
     * class.
     */
    private static Call oblatix(CallEvents events) {
        OblatixVideoCall call = new OblatixVideoCall(new EvcLocalWindowView(app()), events);
        return new Call() {
            public void start(EvcParam p) { call.startVideoTalk(p); }
            public void stop() { call.stopVideoTalk(); }
            public void release() { call.release(); }
            public EZVideoTalk talk() { return field(call, "mEZVideoTalk"); }
            public View view() { return field(call, "mView"); }
        };
    }

    /**
     * The same adapter for EZBaseCall, which also takes a VideoCallParams; each call gets a new
     * default one.
     */
    private static Call base(CallEvents events) {
        EZBaseCall call = new EZBaseCall(new EvcLocalWindowView(app()), new VideoCallParams(), events);
        return new Call() {
            public void start(EvcParam p) { call.startVideoTalk(p); }
            public void stop() { call.stopVideoTalk(); }
            public void release() { call.release(); }
            public EZVideoTalk talk() { return field(call, "mEZVideoTalk"); }
            public View view() { return field(call, "mView"); }
        };
    }

    /**
     * The loops run OblatixVideoCall first, then EZBaseCall. Each factory takes the CallEvents
     * that the new call will report to.
     */
    private static final List<Function<CallEvents, Call>> BOTH =
            Arrays.asList(VideoCallTest::oblatix, VideoCallTest::base);

    /**
     * Fills a call between two Android phones on TestSupport's stream host and port, with no
     * token. For a CALL this is enough to start: with phones on both sides no otherId is needed.
     * ANSWER with roomId 0 is rejected, as the invalid-parameter test shows.
     */
    private static EvcParam param(EvcOperationEnum operation, int roomId, String selfId) {
        EvcParam p = new EvcParam();
        p.operation = operation;
        p.roomId = roomId;
        p.serverIp = TestSupport.STREAM_HOST;
        p.serverPort = TestSupport.STREAM_PORT;
        p.selfClientType = EvcClientType.ANDROID_PHONE;
        p.otherClientType = EvcClientType.ANDROID_PHONE;
        p.streamType = EvcStreamType.VIDEO_TALK;
        p.selfId = selfId;
        p.needToken = false;
        return p;
    }

    /**
     * Runs once before each test, not between the loop rounds inside a test. A loop that denies a
     * permission therefore calls TestSupport.grantAll again itself.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.grantAll();
    }

    /** Caller and answerer meet, see each other's video at the encoder size, and one hangs up. */
    private static void callAnswerHangUp(Call caller, CallEvents ce, EvcParam call,
                                         Call answerer, CallEvents ae, EvcParam answer) {
        // The caller starts first. answer.roomId is then overwritten with the room from
        // ce.roomId(), so whatever roomId the answer parameter came with is ignored.
        caller.start(call);
        answer.roomId = ce.roomId();
        answerer.start(answer);
        // The text after the onJoinRoom prefix is kept and must reappear as the last field of that
        // side's onCallEstablished, after the two 320 values.
        String callerSeesClient = ce.waitFor("onJoinRoom:").substring("onJoinRoom:".length());
        String answererSeesClient = ae.waitFor("onJoinRoom:").substring("onJoinRoom:".length());
        ce.waitFor("onCallEstablished:320:320:" + callerSeesClient);
        ae.waitFor("onCallEstablished:320:320:" + answererSeesClient);
        // Only the answerer stops. The caller must hear onOtherHangedUp and is released without
        // its own stop call.
        answerer.stop();
        ce.waitFor("onOtherHangedUp");
        caller.release();
        answerer.release();
    }

    @Test
    public void oblatixVideoCallToChildWatchWithPlatformToken() {
        CallEvents ce = new CallEvents();
        CallEvents ae = new CallEvents();
        EvcParam call = param(EvcOperationEnum.CALL, 0, "caller");
        // A watch call names the watch by otherId and leaves serverIp null and port 0. With
        // needToken set it still goes through, unlike the no-server CALL in the invalid-parameter
        // test, which has no token.
        call.otherClientType = EvcClientType.CHILD_WATCH;
        call.otherId = TestSupport.WATCH;
        call.serverIp = null;
        call.serverPort = 0;
        call.needToken = true;
        EvcParam answer = param(EvcOperationEnum.ANSWER, 0, "answerer");
        answer.needToken = true;
        callAnswerHangUp(oblatix(ce), ce, call, oblatix(ae), ae, answer);
    }

    @Test
    public void ezBaseCallWithRoomPasswordToken() {
        CallEvents ce = new CallEvents();
        CallEvents ae = new CallEvents();
        EvcParam call = param(EvcOperationEnum.CALL, 0, "caller");
        // Both sides use ROOM_PASSWORD with the same password. callAnswerHangUp fills in the
        // answer's roomId.
        call.needToken = true;
        call.authType = EvcAuthType.ROOM_PASSWORD;
        call.password = "secret";
        EvcParam answer = param(EvcOperationEnum.ANSWER, 0, "answerer");
        answer.needToken = true;
        answer.authType = EvcAuthType.ROOM_PASSWORD;
        answer.password = "secret";
        callAnswerHangUp(base(ce), ce, call, base(ae), ae, answer);
    }

    @Test
    public void refusalAndNoAnswerReachTheCaller() {
        for (Function<CallEvents, Call> make : BOTH) {
            // Each row pairs the EvcOperationEnum constant the callee starts with and the event
            // the caller must then get. valueOf throws IllegalArgumentException if a constant is
            // renamed.
            String[][] cases = {{"REFUSE", "onOtherRefused"}, {"NONE_ANSWER", "onOtherNoneAnswered"}};
            for (String[] c : cases) {
                // New recorders and calls for every case and class, so events left from an earlier
                // case cannot satisfy the next waitFor.
                CallEvents ce = new CallEvents();
                CallEvents re = new CallEvents();
                Call caller = make.apply(ce);
                Call callee = make.apply(re);
                caller.start(param(EvcOperationEnum.CALL, 0, "caller"));
                callee.start(param(EvcOperationEnum.valueOf(c[0]), ce.roomId(), "callee"));
                ce.waitFor(c[1]);
                // A refused or unanswered call must never report the callee as joined.
                assertNull("the callee does not join: " + ce, ce.first("onJoinRoom:"));
                caller.release();
                callee.release();
            }
        }
    }

    @Test
    public void invalidParamsAndMissingPermissionsStartNothing() {
        for (Function<CallEvents, Call> make : BOTH) {
            CallEvents ev = new CallEvents();
            Call call = make.apply(ev);

            // Each of the four parameters breaks one rule: ANSWER with room 0, a CHILD_WATCH call
            // without otherId, a CALL without serverIp, and a REFUSE for room 5 with port 0.
            EvcParam noRoom = param(EvcOperationEnum.ANSWER, 0, "a");
            EvcParam watchWithoutId = param(EvcOperationEnum.CALL, 0, "a");
            watchWithoutId.otherClientType = EvcClientType.CHILD_WATCH;
            EvcParam noServer = param(EvcOperationEnum.CALL, 0, "a");
            noServer.serverIp = null;
            EvcParam noPort = param(EvcOperationEnum.REFUSE, 5, "a");
            noPort.serverPort = 0;
            for (EvcParam p : Arrays.asList(noRoom, watchWithoutId, noServer, noPort)) {
                // Cleared before every start, so the assert sees only this attempt. That attempt
                // must give exactly one onMessage:10103 and leave the talk unstarted.
                ev.clear();
                call.start(p);
                assertEquals(Collections.singletonList("onMessage:10103"), ev.all());
                assertFalse(call.talk().isStarted());
            }

            // Without RECORD_AUDIO a complete CALL must report only 10152. With the microphone
            // granted but CAMERA denied, it must report only 20153 and not start the talk.
            shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
            ev.clear();
            call.start(param(EvcOperationEnum.CALL, 0, "a"));
            assertEquals(Collections.singletonList("onMessage:10152"), ev.all());

            shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
            ev.clear();
            call.start(param(EvcOperationEnum.CALL, 0, "a"));
            assertEquals(Collections.singletonList("onMessage:20153"), ev.all());
            assertFalse(call.talk().isStarted());
            // Restores every permission before the next class in BOTH, because setUp does not run
            // again inside the loop.
            TestSupport.grantAll();
        }
        // EZBaseCall also wants otherId for a call to a meeting device.
        CallEvents ev = new CallEvents();
        // Runs on EZBaseCall alone; this parameter is not tried on OblatixVideoCall.
        Call call = base(ev);
        EvcParam deviceWithoutId = param(EvcOperationEnum.CALL, 0, "a");
        deviceWithoutId.otherClientType = EvcClientType.MEETING_DEVICE;
        call.start(deviceWithoutId);
        assertEquals(Collections.singletonList("onMessage:10103"), ev.all());
    }

    @Test
    public void platformFailuresAbortTheStart() {
        for (Function<CallEvents, Call> make : BOTH) {
            CallEvents ev = new CallEvents();
            Call call = make.apply(ev);
            // An otherId the platform does not know must give onMessage:10102 as the only event.
            EvcParam unknownWatch = param(EvcOperationEnum.CALL, 0, "a");
            unknownWatch.otherClientType = EvcClientType.CHILD_WATCH;
            unknownWatch.otherId = "NO-SUCH-WATCH";
            call.start(unknownWatch);
            assertEquals(Collections.singletonList("onMessage:10102"), ev.all());

            // Every EvcAuthType is tried with needToken set while videogo.api.url points at local
            // port 1. Fetching the token is expected to fail there, so each type must give the
            // same single 10102 and leave the talk unstarted.
            for (EvcAuthType auth : EvcAuthType.values()) {
                EvcParam withToken = param(EvcOperationEnum.CALL, 0, "a");
                withToken.needToken = true;
                withToken.authType = auth;
                // The previous value is saved and put back in finally, so a start that throws does
                // not leave the property pointing at port 1 for later tests.
                String url = System.getProperty("videogo.api.url");
                System.setProperty("videogo.api.url", "http://127.0.0.1:1");
                try {
                    ev.clear();
                    call.start(withToken);
                } finally {
                    System.setProperty("videogo.api.url", url);
                }
                // auth.name() labels the assertion, so a failure shows which auth type broke.
                assertEquals(auth.name(), Collections.singletonList("onMessage:10102"), ev.all());
                assertFalse(call.talk().isStarted());
            }
            // The usual cleanup after a refused start.
            call.stop();
            call.release();
        }
    }

    @Test
    public void releaseBeforeTheViewRunsWhatWasPostedToIt() {
        for (Function<CallEvents, Call> make : BOTH) {
            Call call = make.apply(new CallEvents());
            // The view is read after start, and the call is released before the view is attached.
            // Anything the call posted to the view is therefore still waiting when release runs.
            call.start(param(EvcOperationEnum.CALL, 0, "a"));
            View view = call.view();
            call.release();
            // An attached view runs what was posted to it.
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultCodesAreMappedAndFiltered() {
        // Each row holds the code handed to handleError, followed by the events expected in order.
        // For example, 50016 gives onOtherNoneAnswered and then onMessage:50016, 12345 gives only
        // its onMessage, and 1001 gives no event at all.
        String[][] table = {
                {"50016", "onOtherNoneAnswered", "onMessage:50016"},
                {"50021", "onOtherHangedUp", "onMessage:50021"},
                {"50101", "onOtherRefused", "onMessage:50101"},
                {"12345", "onMessage:12345"},
                {"1001"},
        };
        for (Function<CallEvents, Call> make : BOTH) {
            CallEvents ev = new CallEvents();
            Call call = make.apply(ev);
            for (String[] row : table) {
                ev.clear();
                // A recorder error reaches the call's onResult(1, code) at once.
                call.talk().handleError(Integer.parseInt(row[0]));
                // row[0] labels the failure. subList(1, length) is empty for the one-element 1001
                // row, so that row expects an empty list.
                assertEquals(row[0], Arrays.asList(row).subList(1, row.length), ev.all());
            }
            // An engine message goes through the talk's own thread to the same mapping.
            ev.clear();
            // The arguments after the code are 0 or null here. waitFor is used because these
            // events arrive on another thread, and once onMessage:50201 is there the list must
            // hold onOtherHangedUp before it.
            call.talk().onMsg(1, 50201, null, 0, 0, 0);
            ev.waitFor("onMessage:50201");
            assertEquals(Arrays.asList("onOtherHangedUp", "onMessage:50201"), ev.all());

            // Permission errors raised on a started talk: 10151 must surface as onMessage:10152
            // and 20150 as onMessage:20153. A new call is used for each row because the call must
            // then stop on its own.
            String[][] permission = {{"10151", "onMessage:10152"}, {"20150", "onMessage:20153"}};
            for (String[] row : permission) {
                CallEvents pe = new CallEvents();
                Call c = make.apply(pe);
                c.start(param(EvcOperationEnum.CALL, 0, "a"));
                pe.roomId();
                c.talk().handleError(Integer.parseInt(row[0]));
                pe.waitFor(row[1]);
                // After the talk stops, exactly two events are expected: the mapped onMessage and
                // one other from the start.
                TestSupport.await("the call to stop", () -> !c.talk().isStarted());
                assertEquals(2, pe.all().size());
                c.release();
            }
        }
    }
}
