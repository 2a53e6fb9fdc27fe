// Stand-in for the capture and encode library, its audio engine: captures a 440 Hz tone as 16-bit PCM in 20 ms chunks and hands it to its callbacks from startRecord to stopRecord.
package com.mediaplayer.audio;

import com.oblatix.mediarecoder.utils.Worker;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public class AudioEngine {
    private static final int RECORD_CALLBACK = 2;
    private static final int CAPTURE_CALLBACK = 3;
    private static final AtomicInteger sSessionIds = new AtomicInteger(1001);

    private boolean mOpen;
    private int mSessionId;
    private AudioCodecParam mParam;
    private volatile AudioEngineCallBack.RecordDataCallBack mRecordCallBack;
    private volatile AudioEngineCallBack.CaptureDataCallBack mCaptureCallBack;
    private volatile Thread mThread;

    public AudioEngine(int type) {
    }

    public synchronized int open() {
        if (mOpen) {
            return -1;
        }
        mOpen = true;
        mSessionId = sSessionIds.getAndIncrement();
        return 0;
    }

    public synchronized int setAudioParam(AudioCodecParam param, int type) {
        if (!mOpen || param == null || param.nSampleRate <= 0 || param.nChannel <= 0) {
            return -1;
        }
        mParam = param;
        return 0;
    }

    public int setAudioCallBack(AudioEngineCallBack.RecordDataCallBack callBack, int type) {
        if (type != RECORD_CALLBACK) {
            return -1;
        }
        mRecordCallBack = callBack;
        return 0;
    }

    public int setAudioCallBack(AudioEngineCallBack.CaptureDataCallBack callBack, int type) {
        if (type != CAPTURE_CALLBACK) {
            return -1;
        }
        mCaptureCallBack = callBack;
        return 0;
    }

    /** Throws IllegalStateException when the engine is not open or has no parameters. */
    public synchronized int startRecord() {
        if (!mOpen || mParam == null) {
            throw new IllegalStateException("audio engine not ready");
        }
        if (mThread == null) {
            final AudioCodecParam param = mParam;
            mThread = Worker.daemon("AudioEngine", new Runnable() {
                @Override
                public void run() {
                    record(param);
                }
            });
            mThread.start();
        }
        return 0;
    }

    public void stopRecord() {
        Thread thread;
        synchronized (this) {
            thread = mThread;
            mThread = null;
        }
        Worker.stop(thread);
    }

    public void close() {
        stopRecord();
        synchronized (this) {
            mOpen = false;
            mParam = null;
        }
    }

    public synchronized int getAECSessionID() {
        return mSessionId;
    }

    private void record(AudioCodecParam param) {
        int samples = param.nSampleRate / 50;
        long start = System.nanoTime();
        for (long n = 0; mThread == Thread.currentThread(); ) {
            long wait = start + n * 20000000L - System.nanoTime();
            if (wait > 0) {
                LockSupport.parkNanos(wait);
                continue;
            }
            byte[] pcm = new byte[samples * param.nChannel * 2];
            for (int i = 0; i < samples; i++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (n * samples + i) / param.nSampleRate));
                for (int c = 0; c < param.nChannel; c++) {
                    pcm[(i * param.nChannel + c) * 2] = (byte) v;
                    pcm[(i * param.nChannel + c) * 2 + 1] = (byte) (v >> 8);
                }
            }
            AudioEngineCallBack.RecordDataCallBack record = mRecordCallBack;
            if (record != null) {
                record.onRecordDataCallBack(pcm, pcm.length);
            }
            AudioEngineCallBack.CaptureDataCallBack capture = mCaptureCallBack;
            if (capture != null) {
                capture.onCaptureDataCallBack(pcm, pcm.length);
            }
            n++;
        }
    }
}
