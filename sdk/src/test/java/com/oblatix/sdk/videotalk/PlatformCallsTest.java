/*
 * Calls HttpApi, OblatixCallUtils and ERTCConnectionDetector against the stub platform server
 * under Robolectric. Each platform test first checks a successful reply and then checks that a bad
 * input comes back as a BaseException whose error code equals the stub's PlatformServer.Error
 * value. Rooms are created inside each test, so no test depends on ids left by another.
 */
package com.oblatix.sdk.videotalk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblatix.sdk.videotalk.bean.ServerInfo;
import com.oblatix.sdk.videotalk.util.ERTCConnectionDetector;
import com.oblatix.sdk.videotalk.util.HttpApi;
import com.oblatix.sdk.videotalk.util.OblatixCallUtils;
import com.oblatix.sdk.videotalk.util.resp.RoomInfoResp;
import com.oblatix.videotalk.talk.TalkParam;
import com.videogo.exception.BaseException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.PlatformServer;

import static com.oblatix.sdk.videotalk.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The platform calls of HttpApi, OblatixCallUtils and ERTCConnectionDetector. */
@RunWith(RobolectricTestRunner.class)
public class PlatformCallsTest {

    @Before
    public void setUp() {
        // Starts the stub only on the first call in the JVM and points the SDK's API address at
        // it; later calls return the server already running.
        TestSupport.server();
    }

    /**
     * The raw reply is the assertion message, so a rejected call shows what the stub sent back
     * before data is unwrapped.
     */
    private static JSONObject data(String reply) throws Exception {
        JSONObject root = new JSONObject(reply);
        assertEquals(reply, 200, root.getJSONObject("meta").getInt("code"));
        return root.getJSONObject("data");
    }

    @Test
    public void roomsByPasswordAndByRoomId() throws Exception {
        int roomId = data(HttpApi.genRoomInfoByPassword("pw", "host", "3")).getInt("roomId");
        assertTrue(roomId > 0);

        // Joining returns a parsed RoomInfoResp instead of raw JSON; the guest is expected to get
        // clientId 2 and the stub's stream host as vtmIp.
        RoomInfoResp joined = HttpApi.getRoomInfoByRoomId(roomId, "guest", "pw");
        assertEquals(200, joined.meta.code);
        assertEquals(roomId, joined.data.roomId);
        assertEquals(2, joined.data.clientId);
        assertEquals(TestSupport.STREAM_HOST, joined.data.vtmIp);

        // Room 1 is not one the stub hands out here, so the lookup fails with NO_ROOM.
        BaseException missing = assertThrows(BaseException.class, () -> HttpApi.getRoomInfoByRoomId(1, "guest", "pw"));
        assertEquals(PlatformServer.Error.NO_ROOM.code, missing.getErrorCode());
    }

    @Test
    public void cloudProjectAndRecording() throws Exception {
        int roomId = data(HttpApi.genRoomInfoByPassword("", "host", "2")).getInt("roomId");
        String project = "project-" + roomId;
        // The project id in the reply must echo the requested name.
        assertEquals(project, data(HttpApi.createProject("access", project, "demo", 7)).getString("projectId"));

        JSONObject started = data(HttpApi.startConRecord("access", roomId, "host", project, "file-1", "host"));
        assertEquals(roomId, started.getInt("roomId"));
        // The same file id reads recording after start and finished after stop.
        assertEquals("recording", data(HttpApi.searchConRecord("access", project, "file-1")).getString("status"));

        data(HttpApi.stopConRecord("access", roomId, "host"));
        assertEquals("finished", data(HttpApi.searchConRecord("access", project, "file-1")).getString("status"));

        // file-2 was never started, so searching for it gives NO_FILE; an access token other than
        // the one that made the project gives ACCESS_TOKEN_MISMATCH.
        BaseException noFile = assertThrows(BaseException.class, () -> HttpApi.searchConRecord("access", project, "file-2"));
        assertEquals(PlatformServer.Error.NO_FILE.code, noFile.getErrorCode());
        BaseException wrongToken = assertThrows(BaseException.class,
                () -> HttpApi.startConRecord("other", roomId, "host", project, "file-3", "host"));
        assertEquals(PlatformServer.Error.ACCESS_TOKEN_MISMATCH.code, wrongToken.getErrorCode());
    }

    @Test
    public void streamServerByDeviceSerial() throws Exception {
        ServerInfo info = HttpApi.getServerInfo(TestSupport.WATCH);
        assertEquals(TestSupport.STREAM_HOST, info.domain);
        assertEquals(TestSupport.STREAM_PORT, info.port);
        BaseException unknown = assertThrows(BaseException.class, () -> HttpApi.getServerInfo("NO-SUCH-SERIAL"));
        assertEquals(PlatformServer.Error.NO_SERIAL.code, unknown.getErrorCode());

        TalkParam param = new TalkParam();
        // The wrapper returns true and copies the domain and port into m_szStsAddr and m_iStsPort.
        assertTrue(OblatixCallUtils.getServerInfo(param, TestSupport.WATCH));
        assertEquals(TestSupport.STREAM_HOST, param.m_szStsAddr);
        assertEquals(TestSupport.STREAM_PORT, param.m_iStsPort);

        TalkParam untouched = new TalkParam();
        // Each failure returns false rather than throwing, whether the cause is an unknown serial,
        // an empty host or port 0, and the defaults null and 0 stay in place.
        assertFalse(OblatixCallUtils.getServerInfo(untouched, "NO-SUCH-SERIAL"));
        assertFalse(OblatixCallUtils.setServerInfo(untouched, "", 8554));
        assertFalse(OblatixCallUtils.setServerInfo(untouched, "host", 0));
        assertNull(untouched.m_szStsAddr);
        assertEquals(0, untouched.m_iStsPort);
    }

    @Test
    public void connectionTypeFollowsTheActiveNetwork() {
        // Wifi maps to WIFI and mobile to CMXX, while Ethernet and a missing active network both
        // map to NO_NETWORK.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ERTCConnectionDetector.WIFI, ERTCConnectionDetector.getConnectionType(app()));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ERTCConnectionDetector.CMXX, ERTCConnectionDetector.getConnectionType(app()));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ERTCConnectionDetector.NO_NETWORK, ERTCConnectionDetector.getConnectionType(app()));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ERTCConnectionDetector.NO_NETWORK, ERTCConnectionDetector.getConnectionType(app()));
    }
}
