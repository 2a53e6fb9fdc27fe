/*
 * Captures the screen through `MediaProjection` and hands the encoded frames to a
 * `MediaProcessor`, which pushes them as the share-video stream on the given native handle. Calls
 * must come in order: `requestPermission` stores the context, the name and the real display
 * metrics and launches the capture intent. `createMediaProjection`, called from the activity
 * result, then builds the `ScreenRecorder` with a size fitted to the screen, and only then can
 * `start` work. `setCanPushData` gates pushing, and its last value is restored after
 * `setPortrait`. Below Lollipop, `requestPermission` reports an error and the other recorder
 * methods do nothing.
 */
package com.oblatix.videotalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.controller.EZMediaRecorder;
import com.oblatix.mediarecoder.screenrecoder.ScreenRecorder;

public class EZScreenRecorder {

    /**
     * Set only by `requestPermission`, so `createMediaProjection` depends on that call having
     * happened first.
     */
    private MediaProjectionManager mMediaProjectionManager;
    private ScreenRecorder mScreenRecorder;
    private Context mContext;
    private VideoConfiguration mVideoConfiguration;
    private MediaProcessor mediaProcessor;
    private long nativeHandle;
    private String mShareScreenName;
    /**
     * The caller's last push choice, restored by `setPortrait` after it pauses pushing.
     */
    private boolean mCanPushData;
    /**
     * Filled by `requestPermission` with the full real display size, then used both for the
     * recorder and for fitting the encode size.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public EZScreenRecorder(long nativeHandle, Handler handler) {
        // The processor tags data as share video and does its work on the given handler.
        this.mediaProcessor = new MediaProcessor(EZStreamDataType.BAV_CLIENT_STREAM_SHARE_VIDEO, handler);
        this.mediaProcessor.setTalkHandle(nativeHandle);
        this.nativeHandle = nativeHandle;
    }

    /**
     * 设置视频编码相关的配置,调用该接口会覆盖默认参数
     */
    public VideoConfiguration setVideoConfiguration(VideoConfiguration configuration) {
        // The size is kept from the current configuration, or taken from the argument before the
        // projection makes one (createMediaProjection then fits it to the screen). Bitrate,
        // key-frame interval, mime and fps come from the argument. The change is applied live once
        // a recorder exists.
        VideoConfiguration current = mVideoConfiguration != null ? mVideoConfiguration : configuration;
        mVideoConfiguration = new VideoConfiguration.Builder()
                .setBps(configuration.bps, configuration.maxBps)
                .setIfi(configuration.ifi)
                .setSize(current.width, current.height)
                .setMime(configuration.mime)
                .setFps(configuration.fps)
                .build();
        //当推流开始后动态设置视频质量参数
        if (mScreenRecorder != null) {
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        }
        return mVideoConfiguration;
    }

    /**
     * 请求屏幕分享权限,在业务层onActivityResult中回调中调用<code>createMediaProjection</code>
     */
    public boolean requestPermission(Activity activity, int requestCode, String name) {
        boolean isStarted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext = activity.getApplicationContext();
            mShareScreenName = name;
            //获取分辨率
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getRealMetrics(displayMetrics);
            mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            //权限请求
            Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(intent, requestCode);
            isStarted = true;
        } else {
            // Reports a capture error code and returns false, without starting any request.
            EZMediaRecorder.collectCaptureAndEncodeError(20303);
        }
        return isStarted;
    }

    /**
     * 权限请求结果回调后,用来获取MediaProjection
     */
    public void createMediaProjection(Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Always passes `RESULT_OK`, so this must only be called for a successful permission
            // result.
            MediaProjection projection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data);
            mScreenRecorder = new ScreenRecorder(projection, displayMetrics);
            createDefaultConfiguration(displayMetrics.widthPixels, displayMetrics.heightPixels);
            mScreenRecorder.setVideoConfiguration(mVideoConfiguration);
        }
    }

    private void createDefaultConfiguration(int width, int height) {
        // Scales the screen down to fit within 720x1280 while keeping the aspect ratio. For
        // 1080x1920, both ratios are 1.5, giving 720x1280. For 800x1000, the ratios are 1.11 and
        // 0.78, so the max, 1.11, gives 720x900. A screen within both limits keeps scale 1.
        float scale = 1f;
        if (width > 720 || height > 1280) {
            float scaleX = width * 1f / 720;
            float scaleY = height * 1f / 1280;
            scale = Math.max(scaleX, scaleY);
        }
        // The default is built only when no configuration exists, but width and height are always
        // overwritten, so a size given before the projection is replaced by the fitted one.
        if (mVideoConfiguration == null)
            mVideoConfiguration = new VideoConfiguration.Builder().setFps(10).setIfi(4).setBps(1024 * 1024, 1024 * 1024 * 2).build();
        mVideoConfiguration.width = (int) (width / scale);
        mVideoConfiguration.height = (int) (height / scale);
    }

    /**
     * 开始推流
     */
    public int start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mScreenRecorder != null
                && !mScreenRecorder.isStarted()) {
            // The listener is attached before `start` so the first encoded frames reach the
            // processor. `onStartBefore` and `onStartOver` bracket the recorder start.
            mScreenRecorder.setOnCodecListener(mediaProcessor);
            //analyser
            mediaProcessor.onStartBefore();
            mScreenRecorder.start();
            //analyser
            mediaProcessor.onStartOver();
            return 0;
        }
        // Returns -1 on an old platform, with no recorder yet, or when already started.
        return -1;
    }

    /**
     * 停止推流
     */
    public void stop() {
        // Stops only a started recorder, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mScreenRecorder != null && mScreenRecorder.isStarted()) {
            mScreenRecorder.stop();
            mediaProcessor.onStop();
        }
    }

    public String getShareName() {
        return mShareScreenName;
    }

    /**
     * 屏幕推流控制
     */
    public void setCanPushData(boolean canPushData) {
        mCanPushData = canPushData;
        mediaProcessor.setCanPushData(canPushData);
    }

    /**
     * 请求插入关键帧
     */
    public void requestSyncFrame() {
        //当推流开始后主动获取关键帧
        if (mScreenRecorder != null) {
            mScreenRecorder.requestSyncFrame();
        }
    }

    /**
     * 开始本地录像
     *
     * @param fileNameWithPath 绝对路径名称（包括文件名）（包含后缀）
     * @return 本地录像是否开启成功
     */
    public boolean startLocalVideoRecord(String fileNameWithPath) {
        // Passes the recorder as it stands, which is null before `createMediaProjection`.
        return mediaProcessor.startLocalVideoRecord(mScreenRecorder, fileNameWithPath);
    }

    /**
     * 结束本地录像
     */
    public void stopLocalVideoRecord() {
        mediaProcessor.stopLocalVideoRecord();
    }

    public void setPortrait(boolean isPortrait) {
        if (mScreenRecorder != null) {
            // Pushing is paused while the orientation switches, so frames from the switch are not
            // sent, then set back to what the caller last chose.
            mediaProcessor.setCanPushData(false);
            mScreenRecorder.setPortrait(isPortrait);
            mediaProcessor.setCanPushData(mCanPushData);
        }
    }

    /**
     * 设置屏幕分享的码率
     */
    public boolean setScreenBps(int bps) {
        // Returns false when no recorder exists yet, otherwise the recorder's own result.
        return mScreenRecorder != null && mScreenRecorder.setVideoBps(bps);
    }
}
