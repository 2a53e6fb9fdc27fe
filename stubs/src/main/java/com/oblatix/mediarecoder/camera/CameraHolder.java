// Stand-in for the capture and encode library: the process-wide camera, keeping its configuration, facing and open state.
package com.oblatix.mediarecoder.camera;

import com.oblatix.mediarecoder.configuration.CameraConfiguration;
import com.oblatix.mediarecoder.utils.LogUtil;

/** The listener hears the camera open, change and close; it is called outside the lock. */
public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static final CameraHolder sInstance = new CameraHolder();

    private CameraConfiguration mConfiguration = new CameraConfiguration.Builder().build();
    private CameraConfiguration.Facing mFacing = mConfiguration.facing;
    private CameraListener mListener;
    private boolean mOpened;

    public static CameraHolder instance() {
        return sInstance;
    }

    public synchronized void setConfiguration(CameraConfiguration configuration) {
        mConfiguration = configuration;
        mFacing = configuration.facing;
    }

    public synchronized CameraConfiguration getConfiguration() {
        return mConfiguration;
    }

    public synchronized CameraConfiguration.Facing getFacing() {
        return mFacing;
    }

    public synchronized void setCameraListener(CameraListener listener) {
        mListener = listener;
    }

    public void openCamera() {
        CameraListener listener;
        synchronized (this) {
            if (mOpened) {
                return;
            }
            mOpened = true;
            listener = mListener;
        }
        LogUtil.i(TAG, "open " + mFacing + " camera");
        if (listener != null) {
            listener.onOpenSuccess();
        }
    }

    public void releaseCamera() {
        CameraListener listener;
        synchronized (this) {
            if (!mOpened) {
                return;
            }
            mOpened = false;
            listener = mListener;
        }
        LogUtil.i(TAG, "close camera");
        if (listener != null) {
            listener.onClosed();
        }
    }

    /** Swaps the facing and tells the listener. */
    public boolean switchCamera() {
        CameraListener listener;
        synchronized (this) {
            mFacing = mFacing == CameraConfiguration.Facing.FRONT
                    ? CameraConfiguration.Facing.BACK : CameraConfiguration.Facing.FRONT;
            listener = mListener;
        }
        LogUtil.i(TAG, "switch to " + mFacing + " camera");
        if (listener != null) {
            listener.onCameraChange();
        }
        return true;
    }

    /** Closes the camera and goes back to the configured facing. */
    public void reset() {
        releaseCamera();
        synchronized (this) {
            mFacing = mConfiguration.facing;
        }
    }
}
