/*
 * Captures audio through an AudioEngine and hands it to an OnAudioEncodeListener on two paths: raw
 * PCM and level data. The constructor fixes the codec parameters once. start builds a fresh
 * engine, opens it, applies those parameters, registers both callbacks and starts recording, and
 * it closes the engine again at the first nonzero result. The mute flag gates only the PCM path.
 * stop releases the engine, while pause, resume and setAudioConfiguration do nothing.
 */
package com.oblatix.videotalk.custom;

import android.content.Context;

import com.oblatix.mediarecoder.audio.OnAudioEncodeListener;
import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.mediaplayer.audio.AudioCodecParam;
import com.mediaplayer.audio.AudioEngine;
import com.mediaplayer.audio.AudioEngineCallBack;

public class SoftAudioController implements IAudioController {

    private Context mContext;
    private AudioCodecParam mAudioCodecParamRecoder = null;
    private AudioEngine mAudioEngine = null;
    private boolean mute = false;
    private OnAudioEncodeListener onAudioEncodeListener;

    public SoftAudioController(Context context) {
        mContext = context;
        mAudioCodecParamRecoder = new AudioCodecParam();
        mAudioCodecParamRecoder.nCodecType = 9;// 48KHz，16bit，32kbit/s,单通道音频格式
        mAudioCodecParamRecoder.nSampleRate = 48000;
        mAudioCodecParamRecoder.nBitWidth = 2;
        mAudioCodecParamRecoder.nChannel = 1;
        mAudioCodecParamRecoder.nBitRate = 32000;
        mAudioCodecParamRecoder.nVolume = 100;
    }

    @Override
    public void start() {
        mAudioEngine = new AudioEngine(2);
        int iRet = mAudioEngine.open();// 初始化音频引擎
        if (iRet != 0) {
            closeAudioEngine();
            return;
        }
        // Runs only after open returned 0, because the engine was already closed and start
        // returned otherwise.
        iRet = mAudioEngine.setAudioParam(mAudioCodecParamRecoder, 1); // 设置音频参数到引擎
        if (iRet == 0) {
            // The result of this first registration is not kept, so only the PCM registration
            // below decides whether recording starts.
            mAudioEngine.setAudioCallBack(new AudioEngineCallBack.CaptureDataCallBack() {

                @Override
                public void onCaptureDataCallBack(byte[] pcm, int size) {
                    getAudioLevel(pcm, size);
                }
            }, 3); // 设置音频回调到音频引擎,音量回调
            iRet = mAudioEngine.setAudioCallBack(new AudioEngineCallBack.RecordDataCallBack() {

                @Override
                public void onRecordDataCallBack(byte[] pcm, int size) {
                    sendAudioData(pcm, size);
                }
            }, 2); // 设置音频回调到音频引擎,pcm回调
        }
        if (iRet == 0) {
            try {
                iRet = mAudioEngine.startRecord();// 开始采集
            } catch (IllegalStateException e) {
                // Forces a nonzero code so the final check also sees a failure; its second
                // closeAudioEngine call then finds the field null and does nothing.
                iRet = -2147483632;
                closeAudioEngine();
            }
        }
        // Catches a failure from setAudioParam, the PCM callback registration or startRecord, so a
        // half-set-up engine is never left open.
        if (iRet != 0)
            closeAudioEngine();
    }

    /**
     * stop audio
     */
    @Override
    public void stop() {
        closeAudioEngine();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void mute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public int getSessionId() {
        // Needs a started engine, because the field is null before start and after stop or any
        // failed start.
        return mAudioEngine.getAECSessionID();
    }

    @Override
    public void setAudioConfiguration(AudioConfiguration audioConfiguration) {

    }

    @Override
    public void setAudioEncodeListener(OnAudioEncodeListener listener) {
        onAudioEncodeListener=listener;
    }

    /**
     * Nulling the field after close makes repeated calls harmless, and the next start creates a
     * new engine.
     */
    private void closeAudioEngine() {
        if (mAudioEngine != null) {
            // 关闭采集
            mAudioEngine.stopRecord();
            // 关闭音频引擎
            mAudioEngine.close();
            mAudioEngine = null;
        }
    }

    /**
     * 返回AudioRecord采集到的音频数据
     *
     * @param pcm
     * @param size
     */
    private void sendAudioData(byte[] pcm, int size) {
        // While muted, captured PCM is dropped rather than buffered, and data from before unmuting
        // is never sent.
        if (!mute && onAudioEncodeListener!=null) {
            onAudioEncodeListener.onAudioPCM(pcm,size);
        }
    }

    private void getAudioLevel(byte[] pcm, int size) {
        // Level data is passed on even while muted, so volume meters keep moving.
        if (onAudioEncodeListener!=null) {
            onAudioEncodeListener.onAudioLevel(pcm, size);
        }
    }

}
