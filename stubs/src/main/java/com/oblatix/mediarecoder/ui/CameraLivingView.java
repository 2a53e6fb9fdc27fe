// Stand-in for the capture and encode library: the camera preview view; it opens and closes the camera of CameraHolder and captures a plain picture of the preview size.
package com.oblatix.mediarecoder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.oblatix.mediarecoder.camera.CameraHolder;
import com.oblatix.mediarecoder.camera.CameraListener;
import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.video.MyRenderer;

public class CameraLivingView extends View {
    private MyRenderer mRenderer;

    public CameraLivingView(Context context) {
        super(context);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(MyRenderer renderer) {
        mRenderer = renderer;
    }

    public void setCameraOpenListener(CameraListener listener) {
        CameraHolder.instance().setCameraListener(listener);
    }

    public void startVideo() {
        CameraHolder.instance().openCamera();
    }

    public void stop() {
        CameraHolder.instance().releaseCamera();
    }

    /** CameraHolder has swapped the facing; the preview shows the other camera. */
    public void switchCamera() {
        invalidate();
    }

    public void release() {
        stop();
        mRenderer = null;
    }

    /** The current preview picture: the configured preview size, one colour per camera. */
    public Bitmap capturePicture() {
        CameraHolder holder = CameraHolder.instance();
        CameraConfiguration config = holder.getConfiguration();
        Bitmap bitmap = Bitmap.createBitmap(config.width, config.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(holder.getFacing() == CameraConfiguration.Facing.FRONT
                ? Color.rgb(0x40, 0x80, 0xC0) : Color.rgb(0x40, 0xA0, 0x60));
        return bitmap;
    }
}
