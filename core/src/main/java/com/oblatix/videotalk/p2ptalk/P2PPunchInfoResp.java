package com.oblatix.videotalk.p2ptalk;

/**
 * @ClassName: P2PPunchInfoResp
 * @Desc: P2P打洞信息应答对象
 */

public class P2PPunchInfoResp {
    /** 请求状态，0表示请求成功 **/
    public int ret;

    /** 打洞信息数据**/
    public byte[] data;

    /** 打洞信息长度**/
    public int len;
}
