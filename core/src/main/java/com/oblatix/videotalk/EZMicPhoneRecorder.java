/*
 * Captures microphone audio for a talk by extending the base recorder, and manages the phone's
 * audio mode and output route around capture. Captured data is handed to a MediaProcessor bound to
 * a native handle. On start the recorder picks communication or normal mode depending on echo
 * cancellation and routes output to a Bluetooth headset, a wired headset or the speaker. It also
 * registers a receiver that re-routes when headsets connect or unplug. On stop it restores the
 * saved mode and speakerphone state, turns Bluetooth SCO off and unregisters the receiver.
 */
package com.oblatix.videotalk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.oblatix.mediarecoder.configuration.AudioConfiguration;
import com.oblatix.mediarecoder.controller.EZAudioRecorder;
import com.oblatix.mediarecoder.controller.audio.IAudioController;
import com.oblatix.mediarecoder.utils.LogUtil;

public class EZMicPhoneRecorder extends EZAudioRecorder {

    /**
     * Internal routing choices; they are only passed to setSpeakerMode.
     */
    private static final int SPEAKER_MODE_HEADSET = 0;
    private static final int SPEAKER_MODE_SPEAKER = 1;
    private static final int SPEAKER_MODE_BLUETOOTH = 2;

    /**
     * Audio Configuration.
     */
    private AudioConfiguration audioConfiguration = AudioConfiguration.createDefault();
    /**
     * Caller application context.
     */
    private final Context context;

    /**
     * Audio Manager.
     */
    private final AudioManager audioManager;

    /**
     * Broadcast Receiver.
     */
    private BroadcastReceiver mAudioReceiver;

    /**
     * 记录录音之前的audio模式
     */
    private int mAudioMode = AudioManager.MODE_INVALID;

    /**
     * 记录录音之前的扬声器状态
     */
    private boolean mSpeakerphoneOn;

    /**
     * Null until setHandler runs. start and setCanPushData dereference it, so setHandler must come
     * first; stop skips it, so a talk that never started can still be stopped.
     */
    private MediaProcessor mediaProcessor;


    /**
     * Constructor to create the audioRecorder.
     *
     * @param context         the caller context.
     * @param audioController the audio controller that is responsible for controlling the audio source and recording operation.
     */
    public EZMicPhoneRecorder(Context context, IAudioController audioController) {
        super(audioController);
        // The application context is kept, so registering the receiver does not tie it to a
        // short-lived caller context.
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void initReceiver() {
        mAudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A connected Bluetooth headset takes the route; any other state falls back to a
                // wired headset if one is present, otherwise the speaker.
                if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    if (state == BluetoothHeadset.STATE_CONNECTED) {
                        setSpeakerMode(SPEAKER_MODE_BLUETOOTH);
                    } else {
                        setSpeakerMode(isWiredHeadsetOn() ? SPEAKER_MODE_HEADSET : SPEAKER_MODE_SPEAKER);
                    }
                } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The plug broadcast reports 0 for unplugged and 1 for plugged; on unplug, a
                    // connected Bluetooth headset is preferred over the speaker.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0) {
                        //是否已连接蓝牙设备
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        boolean isBlueToothOn = adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothAdapter.STATE_CONNECTED;
                        setSpeakerMode(isBlueToothOn ? SPEAKER_MODE_BLUETOOTH : SPEAKER_MODE_SPEAKER);
                    } else if (state == 1) {
                        setSpeakerMode(SPEAKER_MODE_HEADSET);
                    }
                } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    //耳机拔出，切换为扬声器
                    setSpeakerMode(SPEAKER_MODE_SPEAKER);
                }
            }

        };

    }

    /**
     * Each call builds a new MediaProcessor for the given stream type and handler, replacing any
     * earlier one along with its handle and audio-level setting.
     */
    public void setHandler(long nativeHandle, Handler handler, int streamType, boolean calcAudioLevel) {
        mediaProcessor = new MediaProcessor(streamType, handler);
        //设置句柄
        mediaProcessor.setTalkHandle(nativeHandle);
        //设置是否计算音量
        mediaProcessor.setCalcAudioLevel(calcAudioLevel);

    }


    @Override
    public void setAudioConfig(AudioConfiguration config) {
        super.setAudioConfig(config);
        // The configuration is kept here as well because chooseVoiceMode reads its aec flag at
        // start.
        this.audioConfiguration = config;
    }

    @Override
    public synchronized int start() {
        // The processor becomes the codec listener before capture begins, so it receives data from
        // the first frame. onStartOver runs after the base start whatever its result, and that
        // result is returned unchanged.
        setOnCodecListener(mediaProcessor);
        mediaProcessor.onStartBefore();
        chooseVoiceMode();

        int ret = super.start();

        mediaProcessor.onStartOver();
        return ret;
    }

    @Override
    public synchronized void stop() {
        // Clearing the listener first means the processor gets no further codec data while the
        // base recorder stops.
        setOnCodecListener(null);
        super.stop();
        if (mediaProcessor != null) {
            mediaProcessor.onStop();
        }
        resetVoiceMode();

    }

    public void setCanPushData(boolean canPushData) {
        mediaProcessor.setCanPushData(canPushData);
    }

    /**
     * 选择合适的声音模式
     */
    private void chooseVoiceMode() {
        // The current mode and speakerphone state are saved so resetVoiceMode can restore them;
        // with echo cancellation on, communication mode is used.
        mAudioMode = audioManager.getMode();
        mSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        if (audioConfiguration.aec) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        // Route priority is Bluetooth headset first, then wired headset, then speaker.
        if (isBluetoothHeadsetOn()) {
            setSpeakerMode(SPEAKER_MODE_BLUETOOTH);
        } else if (isWiredHeadsetOn()) {
            setSpeakerMode(SPEAKER_MODE_HEADSET);
        } else {
            setSpeakerMode(SPEAKER_MODE_SPEAKER);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        // The receiver is built lazily; resetVoiceMode nulls it, so every start after a stop
        // creates a fresh one.
        if (mAudioReceiver == null) {
            initReceiver();
        }
        context.registerReceiver(mAudioReceiver, intentFilter);
    }

    private void resetVoiceMode() {
        // MODE_INVALID means chooseVoiceMode never ran, so the mode is left alone.
        if (mAudioMode != AudioManager.MODE_INVALID) {
            audioManager.setMode(mAudioMode);
        }
        // A null receiver means nothing was registered since the last stop. That makes a second
        // stop skip the unregister, which Android would otherwise reject for an unregistered
        // receiver.
        if (mAudioReceiver != null) {
            context.unregisterReceiver(mAudioReceiver);
            mAudioReceiver = null;
            // The route set while capturing is undone: SCO off, speakerphone as before start.
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(mSpeakerphoneOn);
        }
    }

    private void setSpeakerMode(int mode) {
        LogUtil.d(getClass().getSimpleName(), "setSpeakerMode " + mode);
        switch (mode) {
            case SPEAKER_MODE_HEADSET:
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(false);
                break;
            case SPEAKER_MODE_SPEAKER:
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
                break;
            case SPEAKER_MODE_BLUETOOTH:
                // SCO is only started when it is not already on, so repeated connect broadcasts do
                // not restart it.
                if (!audioManager.isBluetoothScoOn()) {
                    audioManager.setBluetoothScoOn(true);
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.startBluetoothSco();
                }
                break;
        }
    }

    private boolean isWiredHeadsetOn() {
        // Before Android M the AudioManager flag is used; from M on, the output devices are
        // scanned for a wired headset or wired headphones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        }

        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        for (AudioDeviceInfo deviceInfo : devices) {
            if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                return true;
            }
        }
        return false;
    }

    private boolean isBluetoothHeadsetOn() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android M an active SCO or A2DP route counts as a Bluetooth headset; from M
            // on, the adapter is asked whether a headset-profile device is connected.
            return audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn();
        }

        // A device without Bluetooth has no default adapter.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null
                && BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
    }

}
