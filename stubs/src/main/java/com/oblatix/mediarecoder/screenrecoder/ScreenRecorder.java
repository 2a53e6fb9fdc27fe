// Stand-in for the capture and encode library: the screen recorder, an encoder like the camera's fed by a media projection.
package com.oblatix.mediarecoder.screenrecoder;

import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZVideoRecorder;

public class ScreenRecorder extends EZVideoRecorder {
    /** Null where the platform gives none (as under a test host). */
    private final MediaProjection mProjection;

    public ScreenRecorder(MediaProjection projection, DisplayMetrics metrics) {
        mProjection = projection;
        if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
            setVideoConfiguration(resized(getVideoConfiguration(), metrics.widthPixels, metrics.heightPixels));
        }
    }

    /** Turns the picture so that its long side is the height (portrait) or the width. */
    public void setPortrait(boolean portrait) {
        VideoConfiguration c = getVideoConfiguration();
        if (c.width != c.height && (c.height > c.width) != portrait) {
            setVideoConfiguration(resized(c, c.height, c.width));
        }
    }

    /** The projection ends with the recording. */
    @Override
    public void stop() {
        boolean wasStarted = isStarted();
        super.stop();
        if (wasStarted && mProjection != null) {
            mProjection.stop();
        }
    }

    private static VideoConfiguration resized(VideoConfiguration c, int width, int height) {
        return new VideoConfiguration.Builder().setSize(width, height).setBps(c.bps, c.maxBps)
                .setFps(c.fps).setIfi(c.ifi).setMime(c.mime).build();
    }
}
