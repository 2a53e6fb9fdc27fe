// Stand-in for the capture and encode library: where capture and encode errors are collected and handed to the app's listener.
package com.oblatix.mediarecoder.controller;

import com.oblatix.mediarecoder.utils.LogUtil;

public class EZMediaRecorder {

    public interface OnCaptureAndEncodeErrorListener {
        void handleError(int errorCode);
    }

    private static volatile OnCaptureAndEncodeErrorListener sErrorListener;

    public static void setOnErrorListener(OnCaptureAndEncodeErrorListener listener) {
        sErrorListener = listener;
    }

    public static void collectCaptureAndEncodeError(int errorCode) {
        LogUtil.e("EZMediaRecorder", "capture and encode error " + errorCode);
        OnCaptureAndEncodeErrorListener listener = sErrorListener;
        if (listener != null) {
            listener.handleError(errorCode);
        }
    }
}
