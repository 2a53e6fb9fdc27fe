/*
 * Holds one received video stream's figures under the video field. Besides frozen time, bit rate
 * and loss, it carries resolution, frame rate and stream type.
 */
package com.oblatix.sdk.videotalk.statistics;

/**
 * 接收的视频统计类型
 */
public class ReceiveVideoStatCollection {
    public VideoStat video;

    /**
     * 单个流的视频信息
     */
    public static class VideoStat{

        /**视频宽 */
        public int width;
        /**视频高 */
        public int height;
        /**卡顿率 */
        public int frozenRate;
        /**视频卡顿时间 */
        public int frozenTime;
        /**码率 */
        public int bitRate;
        /**丢包率 */
        public int packetLossRate;
        /**帧率 */
        public int frameRate;
        /**流类型 */
        public int streamType;
    }
}
