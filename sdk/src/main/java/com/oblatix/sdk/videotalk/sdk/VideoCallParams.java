/*
 * Carries the camera capture size, encoder frame size, frame rate, bit rates, IFI value and MIME
 * type for a video call, as public fields that start at fixed defaults unless a constructor sets
 * them.
 */
package com.oblatix.sdk.videotalk.sdk;

public class VideoCallParams {

	private static final int DEFAULT_ENCODER_WIDTH = 320;
	private static final int DEFAULT_ENCODER_HEIGHT = 320;
	/**
	 * The camera default is portrait, 480 wide by 640 high, while the encoder default is a 320 by
	 * 320 square.
	 */
	private static final int DEFAULT_CAMERA_WIDTH = 480;
	private static final int DEFAULT_CAMERA_HEIGHT = 640;

	private static final int DEFAULT_FPS = 10;
	/**
	 * 1024 * 1536 / 10 gives 157286 after integer division, which stays below DEFAULT_MAX_BPS.
	 */
	private static final int DEFAULT_BPS = 1024 * 1536 / 10;
	private static final int DEFAULT_MAX_BPS = 245760;
	private static final int DEFAULT_IFI = 4;
	private static final String DEFAULT_MIME = "video/avc";

	/**
	 * Every other field keeps its default from the field initializers, which run before this body.
	 */
	public VideoCallParams(int fps) {
		this.fps = fps;
	}

	/**
	 * Sets all nine fields without checks; note that each size is passed height first, then width.
	 */
	public VideoCallParams(int cameraHeight, int cameraWidth, int encoderHeight, int encoderWidth, int fps, int bps,
			int maxBps, int iFI, String mime) {
		super();
		this.cameraHeight = cameraHeight;
		this.cameraWidth = cameraWidth;
		this.encoderHeight = encoderHeight;
		this.encoderWidth = encoderWidth;
		this.fps = fps;
		this.bps = bps;
		this.maxBps = maxBps;
		IFI = iFI;
		this.mime = mime;
	}

	public VideoCallParams() {
	}

	/**
	 * Public and mutable, so callers may change any value after construction.
	 */
	public int cameraHeight = DEFAULT_CAMERA_HEIGHT;
	public int cameraWidth = DEFAULT_CAMERA_WIDTH;
	public int encoderHeight = DEFAULT_ENCODER_HEIGHT;
	public int encoderWidth = DEFAULT_ENCODER_WIDTH;
	public int fps = DEFAULT_FPS;
	public int bps = DEFAULT_BPS;
	public int maxBps = DEFAULT_MAX_BPS;
	public int IFI = DEFAULT_IFI;
	public String mime = DEFAULT_MIME;
}
