// Stand-in for the capture and encode library: the renderer between the camera, the preview surface and the encoder.
package com.oblatix.mediarecoder.video;

import android.content.Context;
import android.view.Surface;

import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.entity.Watermark;

public class MyRenderer {
    private final Context mContext;
    private volatile int mPreviewWidth;
    private volatile int mPreviewHeight;
    private volatile Surface mPreviewSurface;
    private volatile EZVideoRecorder mRecorder;
    private volatile Watermark mWatermark;

    public MyRenderer(Context context) {
        mContext = context;
    }

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public void setPreviewSurface(Surface surface) {
        mPreviewSurface = surface;
    }

    /** The encoder the camera picture is drawn into. */
    public void setRecorder(EZVideoRecorder recorder) {
        mRecorder = recorder;
    }

    public void setWatermark(Watermark watermark) {
        mWatermark = watermark;
    }

    /** Draws a picture into the encoder now, without waiting for the next camera frame. */
    public void forceDraw() {
        EZVideoRecorder recorder = mRecorder;
        if (recorder != null) {
            recorder.drawFrame();
        }
    }
}
