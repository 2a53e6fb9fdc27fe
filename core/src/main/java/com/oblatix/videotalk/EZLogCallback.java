package com.oblatix.videotalk;

/**
 * 日志回调
 */
public interface EZLogCallback {
    /**
     * @param level 0: Java层日志, 1: native层日志
     * @param log   日志内容
     */
    void onRcvLog(int level, String log);
}
