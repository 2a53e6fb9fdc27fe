/*
 * Checks the running totals of ERTCMainStat and the fallbacks of the EZRtcParam lookups as plain
 * JUnit tests that need no Android runtime.
 */
package com.oblatix.sdk.videotalk;

import com.oblatix.sdk.videotalk.meeting.EZRtcParam.MoveRoomReason;
import com.oblatix.sdk.videotalk.meeting.EZRtcParam.NetQuality;
import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The sums of the main statistics record and the lookups of EZRtcParam. */
public class StatisticsRulesTest {

    @Test
    public void byteTotalsCountKbpsOverOnePeriod() {
        ERTCMainStat stat = new ERTCMainStat();
        // Zero and negative samples add nothing; each positive kbps sample adds 2 × 128 bytes, so
        // 32 gives 8192 and 400 gives 102400.
        stat.accuAudioByte(32);
        stat.accuAudioByte(0);
        stat.accuAudioByte(-5);
        stat.accuVideoByte(400);
        stat.accuVideoByte(-1);
        assertEquals(32 * 2 * 128, stat.sendAudioBytes);
        assertEquals(400 * 2 * 128, stat.sendVideoBytes);
    }

    @Test
    public void remoteVideoTimeIsSortedBySize() {
        ERTCMainStat stat = new ERTCMainStat();
        // The sizes straddle 640×480 and 1280×720; the totals mean two calls each in SD and HD and
        // one in the top tier, at 2 s per call.
        stat.accuRemoteVideoTime(640, 480);
        stat.accuRemoteVideoTime(320, 240);
        stat.accuRemoteVideoTime(641, 480);
        stat.accuRemoteVideoTime(1280, 720);
        stat.accuRemoteVideoTime(1281, 720);
        assertEquals(4, stat.remoteSdVideoTime);
        assertEquals(4, stat.remoteHdVideoTime);
        assertEquals(2, stat.remoteHhdVideoTime);
    }

    @Test
    public void remoteAudioTimeIsCallTimeLessVideoTime() {
        ERTCMainStat stat = new ERTCMainStat();
        stat.enter(3);
        // Moving beginTime back 10.5 s gives a 10 s call; each video call with no arguments adds 2
        // s, so audio time is 10 − 2 after one call and 10 − 4 at exit.
        stat.beginTime -= 10500;
        stat.accuRemoteVideoTime();
        assertEquals(10 - 2, stat.remoteAudioTime);
        stat.accuRemoteVideoTime();
        stat.exit();
        assertEquals(10 - 4, stat.remoteAudioTime);
        assertEquals(1, stat.exitReason);
        assertEquals(3, stat.supplier);
    }

    @Test
    public void paramLookupsDefaultOutOfRange() {
        // Values past the known ones fall back to a default rather than failing.
        assertEquals(NetQuality.BAV_NETWORK_QUALITY_UNKNOWN, NetQuality.make(5));
        assertEquals(MoveRoomReason.BAV_MOVE_OUT_REPEAT_JOIN, MoveRoomReason.make(7));
    }
}
