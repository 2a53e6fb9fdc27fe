// Stand-in for the capture and encode library: a video encoder on its own thread; it puts out a real H.264 SPS/PPS for the configured size and frames at the configured fps and bitrate.
package com.oblatix.mediarecoder.controller;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.configuration.VideoConfiguration;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;
import com.oblatix.mediarecoder.utils.Worker;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * Sends its listener the format, a codec-config buffer (start code + SPS, start code + PPS), then
 * one frame (start code + NAL header + filler) every 1/fps s of bps/8/fps bytes. A key frame comes
 * at start, every ifi seconds and after requestSyncFrame. Timestamps are System.nanoTime()/1000.
 */
public class EZVideoRecorder {
    private static final byte[] START_CODE = {0, 0, 0, 1};

    private volatile VideoConfiguration mConfiguration = new VideoConfiguration.Builder().build();
    private volatile int mBps = mConfiguration.bps;
    private volatile OnVideoEncodeListener mListener;
    private final AtomicBoolean mSyncRequested = new AtomicBoolean();
    private volatile boolean mDrawNow;
    private volatile Thread mThread;
    /** What the last format was sent for; touched by start and the encode thread only. */
    private OnVideoEncodeListener mFormatSentTo;
    private int mSentWidth;
    private int mSentHeight;

    public void setOnCodecListener(OnVideoEncodeListener listener) {
        mListener = listener;
    }

    /** While running, it takes effect on the next frame; a new size brings a new format. */
    public void setVideoConfiguration(VideoConfiguration configuration) {
        mConfiguration = configuration;
        mBps = configuration.bps;
    }

    protected VideoConfiguration getVideoConfiguration() {
        return mConfiguration;
    }

    public boolean setVideoBps(int bps) {
        if (bps <= 0) {
            return false;
        }
        mBps = bps;
        return true;
    }

    public void requestSyncFrame() {
        mSyncRequested.set(true);
    }

    /** Encodes the next frame now instead of at its time. */
    public void drawFrame() {
        Thread thread = mThread;
        if (thread != null) {
            mDrawNow = true;
            LockSupport.unpark(thread);
        }
    }

    public boolean isStarted() {
        return mThread != null;
    }

    /** The format and codec-config buffer are sent before this returns. */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mFormatSentTo = null;
        sendFormatIfNeeded(mConfiguration, mListener);
        mThread = Worker.daemon(getClass().getSimpleName(), new Runnable() {
            @Override
            public void run() {
                encode();
            }
        });
        mThread.start();
    }

    /** No frame is sent after this returns. */
    public void stop() {
        Thread thread;
        synchronized (this) {
            thread = mThread;
            mThread = null;
        }
        Worker.stop(thread);
    }

    private void encode() {
        long next = System.nanoTime();
        int sinceKey = 0;
        while (mThread == Thread.currentThread()) {
            VideoConfiguration config = mConfiguration;
            int fps = Math.max(1, config.fps);
            long now = System.nanoTime();
            if (now < next && !mDrawNow) {
                LockSupport.parkNanos(next - now);
                continue;
            }
            mDrawNow = false;
            OnVideoEncodeListener listener = mListener;
            boolean key = sendFormatIfNeeded(config, listener);
            key |= mSyncRequested.getAndSet(false);
            key |= sinceKey == 0 || sinceKey >= config.ifi * fps;
            if (key) {
                sinceKey = 0;
            }
            byte[] frame = new byte[Math.max(6, mBps / 8 / fps)];
            System.arraycopy(START_CODE, 0, frame, 0, 4);
            frame[4] = (byte) (key ? 0x65 : 0x41);
            Arrays.fill(frame, 5, frame.length, (byte) 0x9A);
            deliver(listener, frame, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            sinceKey++;
            next = Math.max(next + 1000000000L / fps, now - 1000000000L / fps);
        }
    }

    /** Sends format and codec-config when the size or the listener changed; true if it did. */
    private boolean sendFormatIfNeeded(VideoConfiguration config, OnVideoEncodeListener listener) {
        if (listener == null || (listener == mFormatSentTo
                && config.width == mSentWidth && config.height == mSentHeight)) {
            return false;
        }
        mFormatSentTo = listener;
        mSentWidth = config.width;
        mSentHeight = config.height;
        int fps = Math.max(1, config.fps);
        byte[] sps = AvcParameterSets.sps(config.width, config.height, fps, Math.max(config.bps, config.maxBps));
        byte[] pps = AvcParameterSets.pps();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBps);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.ifi);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(concat(START_CODE, sps)));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(concat(START_CODE, pps)));
        listener.onVideoFormatChanged(format);
        deliver(listener, concat(START_CODE, sps, START_CODE, pps), MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        return true;
    }

    private static void deliver(OnVideoEncodeListener listener, byte[] data, int flags) {
        if (listener != null) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, data.length, System.nanoTime() / 1000, flags);
            listener.onVideoEncode(ByteBuffer.wrap(data), info);
        }
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] out = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, at, part.length);
            at += part.length;
        }
        return out;
    }
}
