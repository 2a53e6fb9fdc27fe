package com.oblatix.videotalk;

/**
 * SDK相关配置
 */
public class Config {
    private static final String SDK_NAME = "videoTalk";
    private static final String SDK_VERSION = "ver_trunk";

    /**
     * Joined at compile time into "videoTalk: ver_trunk".
     */
    public static final String VERSION_INFO = SDK_NAME + ": " + SDK_VERSION;

}
