/*
 * Maps a native sub-stream state to a log stream code: big video gives LogStreamType.BIG's value
 * 0, min video gives 1, and share gives 2.
 */
package com.oblatix.sdk.videotalk.ezdclog;

import com.oblatix.sdk.videotalk.meeting.EZRtcParam;
import com.oblatix.videotalk.videomeeting.ConstVideoMeeting;

public class ERTCStreamTypeUtils {
    public static int getStreamType(short streamState) {
        if (streamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_BIG_VIDEO.getValue()) {
            return EZRtcParam.LogStreamType.BIG.value;
        } else if (streamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_MIN_VIDEO.getValue()) {
            return EZRtcParam.LogStreamType.MIN.value;
        } else if (streamState == ConstVideoMeeting.StreamState.BAV_SUB_STREAM_SHARE_VEDIO.getValue()) {
            return EZRtcParam.LogStreamType.SHARE.value;
        }
        // Any other state, including a main or unknown one, falls through to -1.
        return -1;
    }
}
