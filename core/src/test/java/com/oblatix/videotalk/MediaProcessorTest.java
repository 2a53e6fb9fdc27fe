/*
 * Feeds MediaProcessor with real encoder output or hand-built buffers, and checks what reaches the
 * engine. It does this either by reading the engine's JSON statistics for the sending handle or by
 * watching the callbacks of an EZVideoMeeting observer in the same room. Senders are bare handles
 * created and entered through JNAApi with a fixed client id. Every processor posts its pushes to
 * one HandlerThread, started once for the class and quit after all tests. tap sits between an
 * encoder and its processor so the test can count buffers and rewrite flags before the processor
 * sees them.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.controller.audio.NormalAudioController;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;
import com.oblatix.videotalk.jna.BavClientSBavRemoteAudioStats;
import com.oblatix.videotalk.jna.BavClientStructureConfluenceParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What MediaProcessor pushes, seen through the engine: a processor bound to a bare meeting handle,
 * in a room with an observing meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaProcessorTest {
    /**
     * Shared by every processor and the screen recorder; the static block starts it before any
     * Handler is built on its looper, and quitSafely lets messages already due run before it
     * stops.
     */
    private static final HandlerThread PUSH = new HandlerThread("push");
    /** What the engine calls back, kept reachable: JNA holds callbacks only weakly. */
    private static final List<Object> KEEP = new ArrayList<>();

    static {
        PUSH.start();
    }

    @AfterClass
    public static void quit() {
        PUSH.quitSafely();
    }

    /** A bare meeting handle in room as clientId. */
    private static long sender(int room, int clientId) {
        // The callback answers 0 to every message, so the bare handle ignores its events.
        JNAApi.MsgCallback cb = (type, code, data, len, user, cid) -> 0;
        KEEP.add(cb);
        long handle = JNAApi.sJNAApi.ez_meeting_create(cb, null);
        // write() copies the room and client id into native memory before the structure is handed
        // to the engine; entering must return 0, or the test fails at this point.
        BavClientStructureConfluenceParam.ByReference p = new BavClientStructureConfluenceParam.ByReference();
        p.m_iRoomId = room;
        p.m_uClientId = clientId;
        p.write();
        assertEquals(0, JNAApi.sJNAApi.ez_meeting_enter(handle, p));
        return handle;
    }

    private static Events observer(int room) {
        Events events = new Events();
        EZVideoMeeting m = new EZVideoMeeting(RuntimeEnvironment.getApplication());
        // The meeting object is also kept in KEEP, so it and its callbacks outlive this method.
        KEEP.add(m);
        m.setMsgCallBack(events.as(EZVideoMeetingCallBack.class));
        m.enterMeeting(EZVideoMeetingTest.param(room, 1));
        // Returns only after the join succeeds, so the observer is already in the room when later
        // senders start pushing.
        events.await("onJoinSucceed");
        return events;
    }

    private static MediaProcessor processor(long handle) {
        // Pushes run on the PUSH thread. setTalkHandle binds the processor to the bare handle
        // whose statistics stat later reads.
        MediaProcessor p = new MediaProcessor(1, new Handler(PUSH.getLooper()));
        p.setTalkHandle(handle);
        return p;
    }

    /** The engine's counter of handle for a stream type, 0 if it has none. */
    private static long stat(long handle, int stream, String key) {
        try {
            // ez_get_statistics returns a JSON object with a "streams" array; the first entry
            // whose streamType equals stream supplies the counter.
            JSONArray streams = new JSONObject(JNAApi.sJNAApi.ez_get_statistics(handle)).getJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                if (streams.getJSONObject(i).getInt("streamType") == stream) {
                    return streams.getJSONObject(i).getLong(key);
                }
            }
            // A stream the engine has not listed yet reads as 0, so a wait for a count keeps
            // polling instead of failing.
            return 0;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * target as the listener type; counts the encoded buffers in seen[0], keeps the last plain
     * frame's size in seen[1], and may clear key-frame flags first.
     */
    private static <T> T tap(Class<T> type, Object target, AtomicIntegerArray seen, boolean dropKeyFlags) {
        // Only two-argument calls whose second argument is a BufferInfo are inspected; every call,
        // inspected or not, is then forwarded unchanged to target.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (a != null && a.length == 2 && a[1] instanceof MediaCodec.BufferInfo) {
                MediaCodec.BufferInfo bi = (MediaCodec.BufferInfo) a[1];
                // The flags are compared with ==, so only a buffer flagged as a key frame and
                // nothing else loses its flag; a codec-config buffer that also carries the
                // key-frame flag keeps both.
                if (dropKeyFlags && bi.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    bi.set(bi.offset, bi.size, bi.presentationTimeUs, 0);
                }
                // Only flagless buffers set seen[1], so codec-config and key-frame buffers never
                // replace the plain frame size that the audio test relies on.
                if (bi.flags == 0) seen.set(1, bi.size);
                seen.incrementAndGet(0);
            }
            // The BufferInfo passed on is the same object, so a cleared flag is what the processor
            // receives.
            return m.invoke(target, a);
        }));
    }

    @Test
    public void videoPushedAfterStartPushWithParameterSets() {
        int room = 70005;
        Events observer = observer(room);
        // Client ids 5 and 6 let the observer's onFirstFrameDisplayed calls be told apart: the
        // third argument is matched against the id, and the first two are read as width and
        // height.
        long camera = sender(room, 5), flagless = sender(room, 6);

        // Nothing goes out before start-push; then the key frame comes with the SPS before it.
        MediaProcessor mp = processor(camera);
        AtomicIntegerArray frames = new AtomicIntegerArray(2);
        EZVideoRecorder encoder = new EZVideoRecorder();
        encoder.setVideoConfiguration(new VideoConfiguration.Builder().setSize(176, 144).build());
        encoder.setOnCodecListener(tap(OnVideoEncodeListener.class, mp, frames, false));
        encoder.start();
        // More than five buffers are encoded while pushing is still off, and the engine must still
        // count no sent frames for this stream.
        Events.until("frames before start-push", () -> frames.get(0) > 5);
        assertEquals(0, stat(camera, 1, "sentFrames"));
        mp.setCanPushData(true);
        // A fresh sync frame is requested once pushing is on, and the observer must then display a
        // 176x144 first frame from client 5.
        encoder.requestSyncFrame();
        Object[] first = observer.await("onFirstFrameDisplayed", f -> f[2].equals(5));
        assertEquals(176, first[0]);
        assertEquals(144, first[1]);
        encoder.stop();

        // An encoder that does not flag its key frames: the IDR is found by its NAL type.
        MediaProcessor mp2 = processor(flagless);
        // Pushing is enabled before this encoder starts, and tap clears its key-frame flags, so
        // each key frame reaches the processor with flags 0.
        mp2.setCanPushData(true);
        EZVideoRecorder encoder2 = new EZVideoRecorder();
        encoder2.setVideoConfiguration(new VideoConfiguration.Builder().setSize(320, 240).build());
        encoder2.setOnCodecListener(tap(OnVideoEncodeListener.class, mp2, new AtomicIntegerArray(2), true));
        encoder2.start();
        Object[] second = observer.await("onFirstFrameDisplayed", f -> f[2].equals(6));
        assertEquals(320, second[0]);
        assertEquals(240, second[1]);
        encoder2.stop();
    }

    @Test
    public void audioPushedAfterStartPushWithAdtsHeaders() {
        long mic = sender(70006, 5);
        MediaProcessor mp = processor(mic);
        AtomicIntegerArray frames = new AtomicIntegerArray(2);
        NormalAudioController controller = new NormalAudioController();
        controller.setAudioEncodeListener(tap(OnAudioEncodeListener.class, mp, frames, false));
        controller.start();
        Events.until("audio frames before start-push", () -> frames.get(0) > 5);
        // Capture stops before the statistics are read, so the zero count covers every frame
        // encoded while pushing was off.
        controller.stop();
        assertEquals(0, stat(mic, 2, "sentFrames"));
        mp.setCanPushData(true);
        controller.start(); // a new capture sends its codec config again, now while pushing
        Events.until("pushed audio frames", () -> stat(mic, 2, "sentFrames") >= 5);
        controller.stop();

        // For example, with frameSize 200 and 5 sent frames, sentBytes must be 5 × 207 = 1035; any
        // codec config pushed as a frame would break this product.
        long sent = stat(mic, 2, "sentFrames"), bytes = stat(mic, 2, "sentBytes");
        int frameSize = frames.get(1);
        // Ensures a flagless audio frame of more than 7 bytes was seen before it is used in the
        // byte formula.
        assertTrue(frameSize > 7);
        assertEquals("each pushed frame is one encoded frame plus a 7-byte ADTS header, and no codec config",
                sent * (frameSize + 7), bytes);
    }

    private static MediaCodec.BufferInfo info(int size, long timeUs, int flags) {
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        bi.set(0, size, timeUs, flags);
        return bi;
    }

    @Test
    public void audioTimestampsPastHalfAnHour() {
        int room = 70007;
        Events observer = observer(room);
        MediaProcessor mp = processor(sender(room, 5));
        mp.setCanPushData(true);
        // Just under 2^31 µs after the processor began, then 2.5 s later: one statistics window.
        long late = System.nanoTime() / 1000 + 2_147_000_000L;
        // The second timestamp is 2_149_500_000 µs past now, beyond 2^31 = 2_147_483_648, and the
        // observer must still report remote audio stats for client 5.
        mp.onAudioEncode(ByteBuffer.allocate(1000), info(1000, late, 0));
        mp.onAudioEncode(ByteBuffer.allocate(1000), info(1000, late + 2_500_000, 0));
        observer.await("onRemoteAudioStats", s -> ((BavClientSBavRemoteAudioStats) s[0]).clientId == 5);
    }

    @Test
    public void framesBeforeOrBesideTheParameterSets() {
        long camera = sender(70008, 5);
        MediaProcessor mp = processor(camera);
        mp.setCanPushData(true);
        // Each buffer is a 4-byte start code, an H.264 NAL header byte and one payload byte; the
        // low five bits of the header give type 1 (slice), 7 (SPS) and 5 (IDR).
        byte[] slice = {0, 0, 0, 1, 0x41, 1}, sps = {0, 0, 0, 1, 0x67, 1}, idr = {0, 0, 0, 1, 0x65, 1};
        mp.onVideoEncode(ByteBuffer.wrap(slice), info(6, 0, 0)); // before any codec config
        // This buffer is flagged as codec config and as a key frame, so it is never counted as a
        // pushed frame.
        mp.onVideoEncode(ByteBuffer.wrap(sps), info(6, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_KEY_FRAME));
        mp.onVideoEncode(ByteBuffer.wrap(idr), info(6, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME));
        Events.until("two frames pushed", () -> stat(camera, 1, "sentFrames") == 2);
        // The slice goes out alone as 6 bytes, and the IDR goes out with the 6-byte SPS before it
        // as 12 bytes: 2 frames and 18 bytes in all.
        assertEquals("the slice, then the key frame after the parameter sets", 6 + 12, stat(camera, 1, "sentBytes"));
    }

    @Test
    public void screenRecorderConfiguredUpFrontKeepsPushingOffAcrossRotation() {
        long screen = sender(70009, 5);
        EZScreenRecorder recorder = new EZScreenRecorder(screen, new Handler(PUSH.getLooper()));
        // The configuration is set before permission and projection, and the returned object must
        // still say 30 fps afterwards.
        VideoConfiguration config = recorder.setVideoConfiguration(new VideoConfiguration.Builder().setFps(30).build());
        recorder.requestPermission(Robolectric.buildActivity(Activity.class).setup().get(), 1, "screen");
        recorder.createMediaProjection(new Intent());
        assertEquals(30, config.fps);
        assertEquals(0, recorder.start());
        // The recorder switches to landscape while pushing is off; after half a second of idling,
        // stream 7 must still show no sent frames.
        recorder.setPortrait(false);
        long end = System.currentTimeMillis() + 500;
        Events.until("half a second", () -> System.currentTimeMillis() > end);
        assertEquals("pushing stays off across a rotation", 0, stat(screen, 7, "sentFrames"));
        recorder.setCanPushData(true);
        Events.until("screen frames pushed", () -> stat(screen, 7, "sentFrames") > 0);
        recorder.stop();
    }
}
