package com.oblatix.sdk.videotalk;

import com.oblatix.sdk.videotalk.common.MsgInterface;

/** 视频通话事件回调，由应用实现 */
public interface EvcMsgCallback extends MsgInterface {
}
