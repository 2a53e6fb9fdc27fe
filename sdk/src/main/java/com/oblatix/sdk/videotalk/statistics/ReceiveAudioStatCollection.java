/*
 * Holds one received audio stream's frozen rate and time, bit rate and packet loss, grouped under
 * the audio field.
 */
package com.oblatix.sdk.videotalk.statistics;

/**
 * 接收的音频统计类型
 */
public class ReceiveAudioStatCollection {
    public ReceiveAudioStat audio;

    /**
     * 单个流的音频信息
     * */
    public static class ReceiveAudioStat {
        /**卡顿率 */
        public int frozenRate;
        /**音频卡顿时间 */
        public int frozenTime;
        /**码率 */
        public int bitRate;
        /**丢包率 */
        public int packetLossRate;
    }
}
