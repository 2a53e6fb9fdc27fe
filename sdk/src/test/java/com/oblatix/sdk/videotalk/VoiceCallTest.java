/*
 * Checks OblatixVoiceCall against TestSupport.WATCH by reading its EZPlayer from the mEZPlayer
 * field. A started call must report onCallEstablished with three zero fields and then talk with
 * the microphone on. stopAudio and openAudio must switch the microphone, and stopVoiceTalk must
 * end talking. Other cases cover a second start, an unknown device and a denied microphone.
 */
package com.oblatix.sdk.videotalk;

import android.Manifest;

import com.oblatix.sdk.videotalk.TestSupport.CallEvents;
import com.videogo.exception.BaseSdkRuntimeException;
import com.videogo.openapi.EZPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.oblatix.sdk.videotalk.TestSupport.app;
import static com.oblatix.sdk.videotalk.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A voice call with a device the platform knows. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    /**
     * Runs before each test, so the microphone denied in the last test does not carry over.
     */
    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.grantAll();
    }

    @Test
    public void voiceCallWithKnownDevice() {
        CallEvents events = new CallEvents();
        OblatixVoiceCall voice = new OblatixVoiceCall(events);
        voice.startVideoTalk(app(), TestSupport.WATCH);
        // Unlike a video call, a voice call reports 0 for all three fields.
        events.waitFor("onCallEstablished:0:0:0");

        EZPlayer player = field(voice, "mEZPlayer");
        assertTrue(player.isTalking());
        assertTrue(player.isMicrophoneOn());
        voice.stopAudio();
        assertFalse(player.isMicrophoneOn());
        voice.openAudio();
        assertTrue(player.isMicrophoneOn());
        voice.stopVoiceTalk();
        assertFalse(player.isTalking());
        voice.release();
    }

    @Test
    public void secondStartReleasesTheFirstPlayer() {
        OblatixVoiceCall voice = new OblatixVoiceCall(new CallEvents());
        voice.startVideoTalk(app(), TestSupport.WATCH);
        // The first player is kept so it can be checked after the second start has replaced the
        // field.
        EZPlayer first = field(voice, "mEZPlayer");
        voice.startVideoTalk(app(), TestSupport.WATCH);
        assertFalse(first.isTalking());
        assertTrue(((EZPlayer) field(voice, "mEZPlayer")).isTalking());
        voice.release();
    }

    @Test
    public void unknownDeviceThrowsAndMissingMicrophoneStartsNothing() {
        CallEvents events = new CallEvents();
        OblatixVoiceCall voice = new OblatixVoiceCall(events);
        // The throw must leave mEZPlayer null. The later assert on the whole event list shows that
        // it also recorded no event.
        assertThrows(BaseSdkRuntimeException.class, () -> voice.startVideoTalk(app(), "NO-SUCH-DEVICE"));
        assertNull(field(voice, "mEZPlayer"));

        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The same object is reused after the throw. With RECORD_AUDIO denied, a known device must
        // give only onMessage:10152 and still create no player.
        voice.startVideoTalk(app(), TestSupport.WATCH);
        assertEquals(Collections.singletonList("onMessage:10152"), events.all());
        assertNull(field(voice, "mEZPlayer"));
    }
}
