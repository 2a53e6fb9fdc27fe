/*
 * Takes encoded audio and video from the encoder listeners and sends each sample to the native
 * handle through NativeAPI; while a local recording runs, it also writes the samples into an MP4
 * through MediaMuxer. Two read-write locks split the work. mSendLock guards canPushData: every
 * send path holds it for reading and only setCanPushData takes it for writing. mMuxerLock guards
 * the muxer and its track indices: start and stop recording write under it, and the encode
 * callbacks read under it. Audio is sent on the caller's thread, while video is posted to
 * mHandler. Data goes to whatever handle setTalkHandle stored, which is 0 until then.
 */
package com.oblatix.videotalk;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import com.oblatix.mediarecoder.audio.AudioEncoder;
import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.controller.EZVideoRecorder;
import com.oblatix.mediarecoder.utils.LogUtil;
import com.oblatix.mediarecoder.video.OnVideoEncodeListener;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaProcessor implements OnVideoEncodeListener, OnAudioEncodeListener {
    private static final String TAG = "MediaProcessor";
    private final  boolean debugFrameTime = false;
    /**
     * Start point in microseconds on the System.nanoTime scale; all timestamps are measured from
     * it, and encoded audio whose presentationTimeUs is not after it is not sent.
     */
    private volatile long mStartedTime = System.nanoTime() / 1000;
    /**
     * Stays -1 until onAudioLevel computes a value; inputDataEx passes the latest level with each
     * audio sample.
     */
    private int mAudioLevel = -1;
    private boolean mNeedCalcAudioLevel = false;
    private long mNative = 0;
    /**
     * Most recent codec-config buffer (SPS/PPS for H.264), kept so it can be prepended to key
     * frames instead of being sent alone.
     */
    private byte[] mSPSPPS;
    /**
     * Running byte total for video frames, counted even while canPushData is false; its only use
     * is the log line in onStop.
     */
    private int iLen = 0;
    private final int mStreamVideoType;
    private final int mStreamAudioType;
    private MediaMuxer mMuxer;
    /**
     * -1 means no track; the encode callbacks write to the muxer only when these are set, so
     * resetting them stops recording writes.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private MediaFormat mVideoMediaFormat;
    private MediaFormat mAudioMediaFormat;
    private boolean canPushData;
    private ReentrantReadWriteLock mMuxerLock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock mSendLock = new ReentrantReadWriteLock();
    private long mLastTime = 0;
    private long mFrameCount = 0;
    private long mMaxInterval = 0;
    private long mTotalInterval = 0;
    /**
     * Thread on which video frames reach NativeAPI.inputData, in posting order.
     */
    private Handler mHandler;

    public MediaProcessor(int videoType, Handler handler) {
        mStreamVideoType = videoType;
        mStreamAudioType = EZStreamDataType.BAV_CLIENT_STREAM_AUDIO;
        mHandler = handler;
    }

    public void setTalkHandle(long nHandle) {
        mNative = nHandle;
    }

    public void setCalcAudioLevel(boolean needCalc) {
        mNeedCalcAudioLevel = needCalc;
    }

    public void setCanPushData(boolean enable) {
        // The write lock waits for any callback holding the read lock, so once this returns no
        // send block is still using the old value; video runnables already posted to mHandler
        // still run.
        mSendLock.writeLock().lock();
        canPushData = enable;
        mSendLock.writeLock().unlock();
    }

    public void onStartBefore() {

    }

    public void onStartOver() {

    }

    public void onStop() {
        LogUtil.d(TAG, "iLen = " + iLen);
    }

    /**
     * Works only while the recorder reports started, and builds the muxer from the formats already
     * delivered by onAudioFormatChanged and onVideoFormatChanged.
     */
    public boolean startLocalVideoRecord(EZVideoRecorder core, String path) {
        if (core.isStarted()) {
            try {
                mMuxerLock.writeLock().lock();
                LogUtil.e(TAG, path);
                mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                if (mAudioMediaFormat != null) {
                    // Audio is optional: without an audio format the file gets only a video track,
                    // and onAudioEncode writes nothing because mAudioTrack stays -1.
                    mAudioTrack = mMuxer.addTrack(mAudioMediaFormat);
                }
                if (mVideoMediaFormat != null) {
                    mVideoTrack = mMuxer.addTrack(mVideoMediaFormat);
                }
                if (mVideoTrack == -1) {
                    // No video format yet: the muxer and its audio track are dropped again.
                    mMuxer.release();
                    mMuxer = null;
                    mAudioTrack = -1;
                    return false;
                }
                // MediaMuxer accepts tracks only before start, so both are added first; the sync
                // frame is requested after start so the muxer is ready when the frame arrives.
                mMuxer.start();
                core.requestSyncFrame();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                mMuxerLock.writeLock().unlock();
            }
        }
        return false;
    }

    public void stopLocalVideoRecord() {
        try {
            mMuxerLock.writeLock().lock();
            if (mMuxer != null) {
                try {
                    // Throws when the muxer was not started or got no samples; it is released anyway.
                    mMuxer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mMuxer.release();
                mMuxer = null;
            }
            // Track indices are reset even when there is no muxer, so the encode callbacks stop
            // writing in every case.
            mAudioTrack = -1;
            mVideoTrack = -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mMuxerLock.writeLock().unlock();
        }
    }

    public void onAudioEncode(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        try {
            mSendLock.readLock().lock();
            // A 7-byte ADTS header goes in front of each raw AAC frame: with bi.size 200 the
            // packet is 207 bytes, and addADTStoPacket is given that 207 as the length.
            int adtsLength = 7;
            byte[] aacData = new byte[bi.size + adtsLength];
            // Position and limit narrow the buffer to this sample's bytes so the copy lands right
            // after the header.
            bb.position(bi.offset);
            bb.limit(bi.offset + bi.size);
            AudioEncoder.addADTStoPacket(aacData, aacData.length);
            bb.get(aacData, adtsLength, bi.size);
            // Codec-config buffers are not sent, and samples timed at or before mStartedTime are
            // dropped so the computed timestamp is never negative.
            if (canPushData && (bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bi.presentationTimeUs > mStartedTime) {
                // Converts microseconds since start to milliseconds: a presentationTimeUs
                // 1,500,000 µs after mStartedTime gives 1500.
                int timestamp = (int) ((bi.presentationTimeUs - mStartedTime) / 1000);
                if (mNeedCalcAudioLevel) {
                    NativeAPI.inputDataEx(mNative, aacData, 0, aacData.length, mStreamAudioType,
                            timestamp, mAudioLevel);
                } else {
                    NativeAPI.inputData(mNative, aacData, 0, aacData.length, mStreamAudioType, timestamp);
                }
            }
        } finally {
            mSendLock.readLock().unlock();
        }

        try {
            mMuxerLock.readLock().lock();
            // Audio goes to the file only when both tracks exist. The window is set again because
            // bb.get moved the position, and the muxer receives the raw AAC without the ADTS
            // header.
            if (mVideoTrack != -1 && mAudioTrack != -1) {
                bb.position(bi.offset);
                bb.limit(bi.offset + bi.size);
                mMuxer.writeSampleData(mAudioTrack, bb, bi);
            }
        } finally {
            mMuxerLock.readLock().unlock();
        }
    }

    public void onVideoEncode(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        try {
            mSendLock.readLock().lock();
            // Sends first, then writes to the muxer; each step holds only its own lock.
            processVideoFrame(bb, bi);
        } finally {
            mSendLock.readLock().unlock();
        }
        try {
            mMuxerLock.readLock().lock();
            if (mVideoTrack != -1) {
                // processVideoFrame consumed the buffer, so the window is restored before the
                // muxer reads it; video is written even when there is no audio track.
                bb.position(bi.offset);
                bb.limit(bi.offset + bi.size);
                mMuxer.writeSampleData(mVideoTrack, bb, bi);
            }
        } finally {
            mMuxerLock.readLock().unlock();
        }
    }

    public void onAudioFormatChanged(MediaFormat format) {
        mAudioMediaFormat = format;
    }

    public void onVideoFormatChanged(MediaFormat format) {
        mVideoMediaFormat = format;
    }

    @Override
    public void onAudioPCM(byte[] bb, int len) {
        mSendLock.readLock().lock();
        LogUtil.i(TAG, "onAudioPCM len = " + len);
        if (canPushData) {
            // PCM carries no encoder timestamp, so one is taken from the clock on arrival, in
            // milliseconds since mStartedTime.
            long timestamp = (System.nanoTime() / 1000 - mStartedTime) / 1000;
            if (mNeedCalcAudioLevel) {
                NativeAPI.inputDataEx(mNative, bb, 0, len, mStreamAudioType,
                        timestamp, mAudioLevel);
            } else {
                NativeAPI.inputData(mNative, bb, 0, len, mStreamAudioType, timestamp);
            }
        }
        mSendLock.readLock().unlock();
    }

    @Override
    public void onAudioLevel(byte[] bb, int len) {
        // The level is stored rather than sent; it travels with the next audio samples pushed
        // through inputDataEx.
        if (mNeedCalcAudioLevel) {
            mAudioLevel = NativeAPI.getAudioLevel(mNative, bb, len);
            LogUtil.i(TAG, "onAudioLevel level = " + mAudioLevel);
        }
    }

    public void onVideoYUV(byte[] src, int width, int height, int rotateDegree, boolean flipHorizontal) {
        mSendLock.readLock().lock();
        LogUtil.i(TAG, "onVideoYUV w = " + width + ",h = " + height + ",rotate = " + rotateDegree + ",filp = " + flipHorizontal);
        if (canPushData) {
        }
        mSendLock.readLock().unlock();
    }

    private void processVideoFrame(ByteBuffer bb, MediaCodec.BufferInfo bi) {
        int len = bi.size;
        if (len <= 0) {
            return;
        }

        // Milliseconds since start; for example, a presentationTimeUs 40,000 µs after mStartedTime
        // gives 40. The posted runnables capture this value.
        long pts = (bi.presentationTimeUs - mStartedTime) / 1000;
        byte[] data = new byte[len];
        bb.position(bi.offset);
        bb.limit(bi.offset + bi.size);
        bb.get(data, 0, bi.size);

        // A codec-config buffer is found by its flag bit. Key frames are compared with ==, so a key
        // frame carrying other flags too falls into the last branch, which finds it by NAL type.
        if ((bi.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mSPSPPS = data;
        } else if (bi.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
            // A pure key frame becomes SPS/PPS followed by the frame: 30 config bytes and a
            // 5000-byte frame make one 5030-byte packet.
            iLen += (mSPSPPS.length + data.length);
            if (canPushData) {
                final byte[] fullData = new byte[mSPSPPS.length + data.length]; // 拷贝一份数据，后续异步处理数据
                System.arraycopy(mSPSPPS, 0, fullData, 0, mSPSPPS.length);
                System.arraycopy(data, 0, fullData, mSPSPPS.length, data.length);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeAPI.inputData(mNative, fullData, 0, fullData.length, mStreamVideoType, pts);
                    }
                });
            }
        } else {
            // 兼容方案，如果是I帧，按照I帧发送，会议会中拼接SPSPPS
            int startPos = findNextNalPos(data, 0);
            int nalType = 0;

            if (startPos >= 0) {
                // The low five bits of the byte after the 4-byte start code are the H.264 NAL unit
                // type.
                nalType = data[startPos + 4] & 0x1F;
            }
            // Counts only the part from the first non-SEI start code; Math.max keeps the offset at
            // 0 when none was found and startPos is -1.
            iLen += ((mSPSPPS == null ? 0 : mSPSPPS.length) + data.length - Math.max(startPos, 0));
            if (canPushData) {
                // Type 5 is an IDR slice. Bytes before startPos, such as SEI units, are dropped
                // and SPS/PPS is put in front: a 6000-byte buffer with startPos 40 and 30 config
                // bytes becomes 5990 bytes.
                if (nalType == 5 && mSPSPPS != null) {
                    final byte[] fullData = new byte[mSPSPPS.length + data.length - startPos]; // 拷贝一份数据，后续异步处理数据
                    System.arraycopy(mSPSPPS, 0, fullData, 0, mSPSPPS.length);
                    System.arraycopy(data, startPos, fullData, mSPSPPS.length, data.length - startPos);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NativeAPI.inputData(mNative, fullData, 0, fullData.length, mStreamVideoType, pts);
                        }
                    });
                } else {
                    // Any other frame is sent whole; data is a fresh array made for this frame, so
                    // the runnable can hold it without a copy.
                    mHandler.post(new Runnable() {
                        final byte[] fullData = data;

                        @Override
                        public void run() {
                            NativeAPI.inputData(mNative, fullData, 0, fullData.length, mStreamVideoType, pts);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the index of the first 4-byte start code 00 00 00 01, at or after nalPos, whose NAL
     * type is not 6 (SEI), or -1 if there is none; 3-byte start codes are not matched. For 00 00
     * 00 01 06 … 00 00 00 01 65 it returns the second start code, whose type is 5.
     */
    private int findNextNalPos(byte[] buf, int nalPos) {
        int startCodePos = -1;
        for (int i = nalPos; i < buf.length - 3; i++) {
            if (buf[i] == 0 && buf[i + 1] == 0 && buf[i + 2] == 0 && buf[i + 3] == 1 && ((buf[i + 4] & 0x1F) != 6)) {
                startCodePos = i;
                break;
            }
        }
        return startCodePos;
    }


}
