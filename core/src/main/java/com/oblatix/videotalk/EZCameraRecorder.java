package com.oblatix.videotalk;

import android.os.Handler;

import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.video.MyRenderer;

/**
 * Camera pusher: the big stream, or a meeting's small stream. Encoded output goes to a
 * MediaProcessor bound to the native handle by setHandler, which must come before start. Without
 * it, start does nothing and stop, setCanPushData and the recording calls are no-ops.
 */
public class EZCameraRecorder extends EZVideoRecorder {

    private final MyRenderer mRenderer;
    private final boolean mSmallStream;
    private MediaProcessor mediaProcessor;

    public EZCameraRecorder(MyRenderer renderer) {
        this(renderer, false);
    }

    /**
     * @param renderer    may be null (a meeting without a local view)
     * @param smallStream the small stream is encoded beside the big one; the renderer draws into
     *                    the big one only
     */
    public EZCameraRecorder(MyRenderer renderer, boolean smallStream) {
        mRenderer = renderer;
        mSmallStream = smallStream;
    }

    public void setHandler(long nativeHandle, Handler handler, int streamType) {
        mediaProcessor = new MediaProcessor(streamType, handler);
        mediaProcessor.setTalkHandle(nativeHandle);
    }

    @Override
    public synchronized void start() {
        if (mediaProcessor == null || isStarted()) {
            return;
        }
        setOnCodecListener(mediaProcessor);
        //analyser
        mediaProcessor.onStartBefore();
        if (!mSmallStream && mRenderer != null) {
            mRenderer.setRecorder(this);
        }
        super.start();
        //analyser
        mediaProcessor.onStartOver();
    }

    @Override
    public synchronized void stop() {
        if (isStarted()) {
            super.stop();
            mediaProcessor.onStop();
        }
    }

    public void setCanPushData(boolean canPushData) {
        if (mediaProcessor != null) {
            mediaProcessor.setCanPushData(canPushData);
        }
    }

    /**
     * @param fileNameWithPath 绝对路径名称（包括文件名）（包含后缀）
     * @return false unless the recorder runs and has sent its video format
     */
    public boolean startLocalVideoRecord(String fileNameWithPath) {
        return mediaProcessor != null && mediaProcessor.startLocalVideoRecord(this, fileNameWithPath);
    }

    public void stopLocalVideoRecord() {
        if (mediaProcessor != null) {
            mediaProcessor.stopLocalVideoRecord();
        }
    }
}
