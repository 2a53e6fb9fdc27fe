package com.oblatix.sdk.videotalk.util.resp;

/** 会议 httpapi 的返回值，只解析 meta 部分；缺少 meta 时 code 为 0 */
public class RoomInfoResp {
    public Meta meta = new Meta();

    public static class Meta {
        /** 200 为成功 */
        public int code;
        public String message;
    }
}
