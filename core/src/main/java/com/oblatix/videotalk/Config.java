/*
 * Joins the SDK name and version into one version-info label.
 */
package com.oblatix.videotalk;

public class Config {

	private static final String SDK_VERSION = "ver_3.7";

	private static final String SDK_NAME = "videoTalk";

	public static final String VERSION_INFO = SDK_NAME + ": " + SDK_VERSION;

}
