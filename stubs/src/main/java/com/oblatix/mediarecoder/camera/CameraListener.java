// Stand-in for the capture and encode library: what a camera user hears about the camera.
package com.oblatix.mediarecoder.camera;

public interface CameraListener {
    void onOpenSuccess();

    void onOpenFail(int error);

    void onCameraChange();

    void onClosed();
}
