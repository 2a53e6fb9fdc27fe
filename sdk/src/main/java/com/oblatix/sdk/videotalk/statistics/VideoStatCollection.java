package com.oblatix.sdk.videotalk.statistics;

import java.util.ArrayList;
import java.util.List;

/**视频质量统计 */
public class VideoStatCollection {

    /**单个流的信息队列 */
    public List<VideoStat> videoList = new ArrayList<>();

    /**丢包率 */
    public float packetLossRate;

    /**
     * 单个流的视频信息
     */
    public static class VideoStat{

        /**视频宽 */
        public int width;
        /**视频高 */
        public int height;
        /**码率 */
        public int bitRate;
        /**帧率 */
        public int frameRate;
        /**流类型 */
        public int streamType;
    }
}
