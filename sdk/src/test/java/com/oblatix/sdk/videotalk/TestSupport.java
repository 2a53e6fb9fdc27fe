/*
 * Shared test plumbing: one PlatformServer for the whole JVM, started on first use; a polling wait
 * that keeps Robolectric's main looper running; reflective field access; and event recorders for
 * the two callback interfaces. The recorders turn each callback into a colon-joined string in the
 * order it arrived. Waits match by prefix against everything recorded so far, so tests clear a
 * recorder when the same event text can repeat.
 */
package com.oblatix.sdk.videotalk;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.oblatix.sdk.videotalk.bean.ClientJoinInfo;
import com.oblatix.sdk.videotalk.meeting.EZRtcCallback;
import com.oblatix.sdk.videotalk.meeting.EZRtcParam;
import com.oblatix.videotalk.jna.BavClientJoinInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The platform server shared by all tests, waiting, and callbacks that record what they hear. */
public final class TestSupport {
    public static final String STREAM_HOST = "127.0.0.1";
    public static final int STREAM_PORT = 8554;
    /** The one device serial the platform knows. */
    public static final String WATCH = "WATCH01";

    /**
     * Guarded by the class lock through the synchronized server(); null until the first call
     * succeeds.
     */
    private static PlatformServer server;

    private TestSupport() {
    }

    /** Started once per JVM, with a 1 s statistics interval; the SDK is pointed at it. */
    public static synchronized PlatformServer server() {
        if (server == null) {
            try {
                server = new PlatformServer(STREAM_HOST, STREAM_PORT, WATCH);
                server.setStatInterval(1);
                // start returns the base URL, which is published as the system property for the
                // API address; it is set once, so all tests share one address.
                System.setProperty("videogo.api.url", server.start());
            } catch (IOException e) {
                // Wrapped as an unchecked exception so callers need no throws clause; server stays
                // null, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is fixed before the first check, so time spent evaluating the condition
        // also counts toward the 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs whatever was posted to the main thread, so events delivered there can
            // arrive while the test waits; the short sleep lets background threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling; the deadline still ends the wait.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle after success runs any main-thread work posted since the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // Finds only fields declared by the owner's exact class; an inherited or misspelt name
            // surfaces as IllegalStateException, and a wrong T fails at the caller's assignment.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Events as text, e.g. "onMessage:10103", in the order they came. */
    public static class Events {
        /**
         * Guarded by the recorder's monitor, since callbacks may arrive on other threads while the
         * test thread reads.
         */
        private final List<String> events = new ArrayList<>();

        protected synchronized void add(String event) {
            events.add(event);
        }

        public synchronized List<String> all() {
            // Returns a copy so callers can iterate while new events keep arriving.
            return new ArrayList<>(events);
        }

        public synchronized void clear() {
            events.clear();
        }

        /**
         * Returns the earliest match, so an old event with the same prefix keeps winning until
         * clear is called.
         */
        public synchronized String first(String prefix) {
            for (String e : events) {
                if (e.startsWith(prefix)) {
                    return e;
                }
            }
            return null;
        }

        /** Waits for an event starting with prefix and returns it. */
        public String waitFor(String prefix) {
            // The second call to first finds what the wait saw, because between the calls events
            // only grow unless cleared.
            await(prefix + " in " + this, () -> first(prefix) != null);
            return first(prefix);
        }

        @Override
        public synchronized String toString() {
            return events.toString();
        }
    }

    /** What a video or voice call app hears. */
    public static class CallEvents extends Events implements EvcMsgCallback {
        /** Waits for onRoomCreated and returns the room. */
        public int roomId() {
            // Parses the text after the prefix, so onRoomCreated:42 gives 42.
            return Integer.parseInt(waitFor("onRoomCreated:").substring("onRoomCreated:".length()));
        }

        @Override public void onNotify(EvcNotifyMessage code) { add("onNotify"); }
        @Override public void onError(EvcErrorMessage code) { add("onError:" + code.code); }
        @Override public void onMessage(int type, String msg) { add("onMessage:" + type); }
        @Override public void onRcvLucidMsg(String xml) { add("onRcvLucidMsg:" + xml); }
        @Override public void onRoomCreated(int roomId) { add("onRoomCreated:" + roomId); }
        @Override public void onJoinRoom(BavClientJoinInfo info) { add("onJoinRoom:" + info.m_uClientId); }
        /**
         * Only some callbacks keep their arguments in the text; the rest record just their name or
         * one id, so tests can match them only that far.
         */
        @Override public void onQuitRoom(int roomId, int reason) { add("onQuitRoom:" + roomId); }
        @Override public void onCallEstablished(int width, int height, int clientId) {
            add("onCallEstablished:" + width + ":" + height + ":" + clientId);
        }
        @Override public void onOtherRefused() { add("onOtherRefused"); }
        @Override public void onOtherNoneAnswered() { add("onOtherNoneAnswered"); }
        @Override public void onOtherHangedUp() { add("onOtherHangedUp"); }
        @Override public void onBadNet(int netstatus) { add("onBadNet"); }
        @Override public void onBadNetStatistics(double rate) { add("onBadNetStatistics"); }
        @Override public void onClientStat(int clientId, int stat) { add("onClientStat:" + clientId); }
        @Override public void onClientUpdated(BavClientJoinInfo info) { add("onClientUpdated:" + info.m_uClientId); }
    }

    /** What a meeting app hears. */
    public static class RtcEvents extends Events implements EZRtcCallback {
        @Override public void onUserVolume(String userId, int volume) { add("onUserVolume:" + userId); }
        /**
         * The reason is written with its toString, which tests match against the enum constant's
         * string.
         */
        @Override public void onMoveOut(EZRtcParam.MoveRoomReason reason) { add("onMoveOut:" + reason); }
        @Override public void onUserQuitRoom(String userId) { add("onUserQuitRoom:" + userId); }
        /**
         * Join events carry the custom id rather than a client id, and that is what the room tests
         * match on.
         */
        @Override public void onUserJoinRoom(ClientJoinInfo info) { add("onUserJoinRoom:" + info.customId); }
        @Override public void onJoinSucceed() { add("onJoinSucceed"); }
        @Override public void onFirstFrameDisplayed(int width, int height, String userId) {
            add("onFirstFrameDisplayed:" + userId);
        }
        @Override public void onUserVideoStateChanged(String userId, int state) {
            add("onUserVideoStateChanged:" + userId + ":" + state);
        }
        @Override public void onUserAudioStateChanged(String userId, boolean open) {
            add("onUserAudioStateChanged:" + userId + ":" + open);
        }
        @Override public void onUserNetQualityChanged(String userId, EZRtcParam.NetQuality quality) {
            add("onUserNetQualityChanged:" + userId);
        }
        @Override public void onShareStateChanged(String userId, boolean open) {
            add("onShareStateChanged:" + userId + ":" + open);
        }
        @Override public void onDeviceStateError(int error, String info) { add("onDeviceStateError:" + error); }
        @Override public void onError(int errorCode) { add("onError:" + errorCode); }
    }
}
