package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;

/**
 * Screen sharing is set up in this order: applyShare, then requestPermission, then
 * onActivityResult, then start and stop. MediaProjection needs API 21, so every step checks
 * SDK_INT >= 21.
 */
public class EZScreenRecorder {
    private MediaProcessor mediaProcessor;
    private long nativeHandle;

    public EZScreenRecorder(long nativeHandle, Handler hander) {
        // The processor is bound to the same native talk handle that applyShare uses.
        this.mediaProcessor = new MediaProcessor(7, hander);
        this.mediaProcessor.setTalkHandle(nativeHandle);
        this.nativeHandle = nativeHandle;
    }

    // 此处只更改参数，并没有真正设置相机
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        // mScreenRecorder is null until onActivityResult succeeds, so this must be called after
        // that point.
        mScreenRecorder.setVideoConfiguration(videoConfiguration);
    }

    

    private int requestMediaProjection;
    private Context mContext;
    private Activity activity;
    private String mShareScreenName;

    /**
     * This must run before requestPermission, which reads mContext, activity and
     * requestMediaProjection stored here.
     */
    public boolean applyShare(Activity activity, int requestCode, String shareName) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mContext = activity.getApplicationContext();
            this.activity = activity;
            this.mShareScreenName = shareName;
            this.requestMediaProjection = requestCode;

            //addInnerShareClient
            JNAApi.sJNAApi.ez_talk_shareScreen(nativeHandle, shareName, 1);
            return true;
        }
        return false;
    }

    // 弹出屏幕录制权限窗口
    public boolean requestPermission() {
        // Returning true only means the dialog was launched. The user's answer arrives later in
        // onActivityResult.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mMediaProjectionManager =
                    (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(captureIntent, requestMediaProjection);
            return true;
        }
        EZMediaRecorder.collectCaptureAndEncodeError(20303);
        return false;
    }

    private ScreenRecorder mScreenRecorder;
    private MediaProjectionManager mMediaProjectionManager;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code and a refused dialog are both reported as 20302 and return false.
        if (requestMediaProjection != requestCode || resultCode != Activity.RESULT_OK) {
            EZMediaRecorder.collectCaptureAndEncodeError(20302);
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            MediaProjection mp = mMediaProjectionManager.getMediaProjection(resultCode, data);
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics gives the full display size, including system bars, and the recorder
            // is sized from it.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            // 此处配置采集分辨率
            mScreenRecorder =
                    new ScreenRecorder(mp, metrics);
            return true;
        }
        return false;
    }

    public int start() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Returns -1 when permission has not been granted yet or capture is already running.
            if (mScreenRecorder == null) return -1;
            if (!mScreenRecorder.isStarted()) {
                // 此时真正设置相机
                mScreenRecorder.setOnCodecListener(mediaProcessor);
                mediaProcessor.onStartBefore();
                mScreenRecorder.start();
                mediaProcessor.onStartOver();    // 此情况是编码器在运行下的调用
                return 0;
            }
        }
        return -1;
    }

    public void stop() {
        if (Build.VERSION.SDK_INT >= 21) {
            if (mScreenRecorder == null) return;
            // Only a started recorder is stopped, so a repeated stop does nothing.
            if (mScreenRecorder.isStarted()) {
                mScreenRecorder.stop();
                mediaProcessor.onStop();
            }
        }
    }

    public String getShareName() {
        return this.mShareScreenName;
    }

    public void setCanPushData(boolean canPushData) {
        mediaProcessor.setCanPushData(canPushData);
    }

    public void requestSyncFrame() {
        // The request is ignored until permission has produced a recorder.
        if (mScreenRecorder != null) {
            mScreenRecorder.requestSyncFrame();
        }
    }

    public boolean startLocalVideoRecord(String outputFileName) {
        // mScreenRecorder may still be null here if permission was never granted.
        return mediaProcessor.startLocalVideoRecord(mScreenRecorder, outputFileName);
    }


    public void stopLocalVideoRecord() {
        mediaProcessor.stopLocalVideoRecord();
    }
}
