package com.oblatix.sdk.videotalk.util.resp;

import com.oblatix.sdk.videotalk.bean.EZConfluenceInfo;

/** 会议 httpapi 的返回值：meta 与 data（加入会议时为房间信息）；缺少 meta 时 code 为 0 */
public class RoomInfoResp {
    public Meta meta = new Meta();
    public EZConfluenceInfo data;

    public static class Meta {
        /** 200 为成功 */
        public int code;
        public String message;
    }
}
