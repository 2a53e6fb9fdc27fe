// Stand-in for the capture and encode library: the microphone controller; it "captures" a 440 Hz tone and encodes it into AAC-sized frames on its own thread.
package com.oblatix.mediarecoder.controller.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.oblatix.mediarecoder.audio.AudioEncoder;
import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.utils.Worker;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public class NormalAudioController implements IAudioController {
    private static final AtomicInteger sSessionIds = new AtomicInteger(1);

    private AudioConfiguration mConfiguration = AudioConfiguration.createDefault();
    private volatile OnAudioEncodeListener mListener;
    private volatile boolean mMute;
    private volatile boolean mPaused;
    private volatile Thread mThread;
    private volatile int mSessionId;

    @Override
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mSessionId = sSessionIds.getAndIncrement();
        final AudioConfiguration config = mConfiguration;
        mThread = Worker.daemon("NormalAudioController", new Runnable() {
            @Override
            public void run() {
                capture(config);
            }
        });
        mThread.start();
    }

    @Override
    public void stop() {
        Thread thread;
        synchronized (this) {
            thread = mThread;
            mThread = null;
        }
        Worker.stop(thread);
    }

    @Override
    public void pause() {
        mPaused = true;
    }

    @Override
    public void resume() {
        mPaused = false;
    }

    /** Muted, frames of silence still flow. */
    @Override
    public void mute(boolean mute) {
        mMute = mute;
    }

    @Override
    public int getSessionId() {
        return mSessionId;
    }

    /** Taken at the next start. */
    @Override
    public synchronized void setAudioConfiguration(AudioConfiguration audioConfiguration) {
        mConfiguration = audioConfiguration;
    }

    @Override
    public void setAudioEncodeListener(OnAudioEncodeListener listener) {
        mListener = listener;
    }

    /**
     * This stub fills each frame with a generated 440 Hz tone instead of reading the microphone,
     * which the library's microphone controller records from.
     */
    private void capture(AudioConfiguration config) {
        AudioEncoder encoder = new AudioEncoder(config);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                config.frequency, config.channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bps);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(encoder.getConfig()));

        int frameBytes = AudioEncoder.FRAME_SAMPLES * config.channelCount * 2;
        long startUs = System.nanoTime() / 1000;
        OnAudioEncodeListener formatSentTo = null;
        for (long n = 0; mThread == Thread.currentThread(); ) {
            long ptsUs = startUs + n * AudioEncoder.FRAME_SAMPLES * 1000000L / config.frequency;
            long waitUs = ptsUs - System.nanoTime() / 1000;
            if (waitUs > 0) {
                LockSupport.parkNanos(waitUs * 1000);
                continue;
            }
            OnAudioEncodeListener listener = mListener;
            if (listener != null && listener != formatSentTo) {
                listener.onAudioFormatChanged(format);
                deliver(listener, encoder.getConfig(), MediaCodec.BUFFER_FLAG_CODEC_CONFIG, ptsUs);
                formatSentTo = listener;
            }
            byte[] pcm = new byte[frameBytes];
            if (!mMute) {
                tone(pcm, n * AudioEncoder.FRAME_SAMPLES, config);
            }
            if (listener != null && !mPaused) {
                listener.onAudioLevel(pcm, pcm.length);
                deliver(listener, encoder.encode(pcm), 0, ptsUs);
            }
            n++;
        }
    }

    /** 16-bit little-endian PCM of a 440 Hz sine, from sample number first on. */
    private static void tone(byte[] pcm, long first, AudioConfiguration config) {
        int samples = pcm.length / 2 / config.channelCount;
        for (int i = 0; i < samples; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (first + i) / config.frequency));
            for (int c = 0; c < config.channelCount; c++) {
                int at = (i * config.channelCount + c) * 2;
                pcm[at] = (byte) v;
                pcm[at + 1] = (byte) (v >> 8);
            }
        }
    }

    private static void deliver(OnAudioEncodeListener listener, byte[] data, int flags, long ptsUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, ptsUs, flags);
        listener.onAudioEncode(ByteBuffer.wrap(data), info);
    }
}
