/*
 * Checks that engine log lines reach an EZLogCallback, both through the global setting and through
 * each object's own setter. Each test wraps an Events recorder as the callback, starts a talk,
 * meeting or P2P object, and waits for a line of a given level whose text contains a given piece,
 * idling the main looper while it waits. The second test clears the global callback after each
 * object's first lines, then triggers one more engine call on that object and waits for its line.
 */
package com.oblatix.videotalk;

import android.Manifest;
import android.app.Application;

import com.oblatix.mediarecoder.ui.CameraLivingView;
import com.oblatix.videotalk.talk.TalkParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The global log callback and the objects' own, with Java (0) and engine (1) lines. */
@RunWith(RobolectricTestRunner.class)
public class LogCallbackTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, so a callback set in one test cannot receive lines from objects
     * started in the next.
     */
    @After
    public void clear() {
        EZGlobalSDK.setLogCallback(null);
    }

    private static void awaitLine(Events log, int level, String text) {
        // The level is boxed, so equals only matches an Integer of that value; the text match is a
        // substring, so "enterConfluence" also matches a longer line that contains it.
        log.await("onRcvLog", l -> l[0].equals(level) && ((String) l[1]).contains(text));
    }

    @Test
    public void globalLogCallback() {
        Events log = new Events();
        EZGlobalSDK.setLogCallback(log.as(EZLogCallback.class));
        EZVideoMeeting m = new EZVideoMeeting(app);
        m.enterMeeting(EZVideoMeetingTest.param(70003, 1));
        awaitLine(log, 0, "enterConfluence");
        awaitLine(log, 1, "ez_meeting_enter");
    }

    /** Each object's callback is set globally too; cleared there, it keeps its handle's engine lines. */
    @Test
    public void objectLogCallbacks() {
        // The camera and microphone permissions are granted before the talk is created and
        // started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Events talkLog = new Events();
        EZVideoTalk talk = new EZVideoTalk(new CameraLivingView(app), app);
        talk.setLogCallBack(talkLog.as(EZLogCallback.class));
        talk.start(new TalkParam());
        awaitLine(talkLog, 0, "start----EZ_TALK_PARAM");
        awaitLine(talkLog, 1, "ez_talk_create");
        // From here the talk's callback can only be reached through its own setting, and the next
        // engine line must still arrive there.
        EZGlobalSDK.setLogCallback(null);
        talk.sendTransferData("talk line");
        awaitLine(talkLog, 1, "text=talk line");
        talk.release();

        Events meetingLog = new Events();
        EZVideoMeeting meeting = new EZVideoMeeting(app);
        meeting.setLogCallback(meetingLog.as(EZLogCallback.class));
        meeting.enterMeeting(EZVideoMeetingTest.param(70004, 1));
        awaitLine(meetingLog, 0, "enterConfluence");
        awaitLine(meetingLog, 1, "ez_meeting_enter");
        EZGlobalSDK.setLogCallback(null);
        meeting.exitMeeting();
        awaitLine(meetingLog, 1, "ez_meeting_exit");

        Events p2pLog = new Events();
        EZRtcP2P p2p = new EZRtcP2P(app);
        p2p.setLogCallback(p2pLog.as(EZLogCallback.class));
        p2p.start(EZRtcP2PTest.param(80002, 1));
        awaitLine(p2pLog, 0, "p2pTalk Start");
        awaitLine(p2pLog, 1, "ez_p2p_start");
        EZGlobalSDK.setLogCallback(null);
        p2p.setLocalIP("127.0.0.1");
        awaitLine(p2pLog, 1, "ip=127.0.0.1");
        p2p.release();
    }
}
