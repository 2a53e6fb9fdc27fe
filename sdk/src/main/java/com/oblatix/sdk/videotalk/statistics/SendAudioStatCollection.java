/*
 * Audio send statistics: a packet loss rate, plus one stream's bitrate held in audio, which starts
 * as null.
 */
package com.oblatix.sdk.videotalk.statistics;

/**
 * 发送的音频统计类型
 */
public class SendAudioStatCollection {
    /**丢包率 */
    public int packetLossRate;

    public SendAudioStat audio;

    /**
     * 单个流的音频信息
     * */
    public static class SendAudioStat {
        /**码率 */
        public int bitRate;
    }
}
