/*
 * Abstract base for RTC session implementations. It declares the media controls that subclasses
 * must provide and owns the statistics timer. startMainStat starts one Timer with two tasks. The
 * main task refreshes mainStat's end time every period and pushes it to the listener. The video
 * task folds pending remote-video marks into mainStat every 2 s. stopMainStat cancels both tasks
 * and pushes a final snapshot. A subclass must assign mainStat before startMainStat, because the
 * main task calls it directly.
 */
package com.oblatix.sdk.videotalk.meeting;

import android.app.Activity;
import android.content.Intent;
import android.view.Surface;

import com.oblatix.sdk.videotalk.RtcStatisticListener;
import com.oblatix.sdk.videotalk.sdk.EZRtc;
import com.oblatix.sdk.videotalk.statistics.ERTCMainStat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 特殊基类, 抽象了定时线程功能
 */
public abstract class BaseEZRtc {

    protected RtcStatisticListener rtcStatisticListener;

    protected int interval;

    protected ERTCMainStat mainStat;

    private Timer timer;
    /**
     * Volatile because callers set it on their own thread, while the Timer thread reads and clears
     * it.
     */
    private volatile boolean videoFlag;

    private TimerTask timerTaskMain;
    private TimerTask timerTaskVideo;

    public abstract void setMsgCallback(EZRtcCallback msgCallback);

    public abstract void setLogCallback(EZRtcLogCallback logCallback);

    public abstract void setDebugPath(String path);

    public abstract void setSmallVideoEncodeParam(EZRtcParam.EncodeParam encodeParam);

    public abstract void startScreenShareWithName(Activity activity, int requestCode, String uploadedName, EZRtc.OnApplyResultListener onApplyResultListener);

    public abstract void stopScreenShare();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void setScreenShareWindow(Surface surface);

    public abstract void enableLocalSmallVideo(boolean enabled);

    public abstract void enableLocalAudio(boolean enabled, EZRtc.OnApplyResultListener onApplyResultListener);

    public abstract void switchCamera();

    public final void setStatisticListener(RtcStatisticListener rtcStatisticListener) {
        this.rtcStatisticListener = rtcStatisticListener;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }


    public void exitRoom() {
        if (mainStat != null) {
            mainStat.exit();
        }
    }

    /**
     * The period is in seconds. For example, startMainStat(5) fires the main task first at 5000 ms
     * and then every 5000 ms, while 0 or a negative value falls back to 60000 ms.
     */
    public void startMainStat(int time) {
        if (time <= 0) {
            time = 60;
        }

        initTimerAndTask();

        timer.schedule(timerTaskMain, time * 1000, time * 1000);
        timer.schedule(timerTaskVideo, 2000, 2000);
    }

    public void stopMainStat() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here and initTimerAndTask
            // builds a new one on the next start.
            timer.cancel();
            timer = null;
        }
        // Clears a pending mark so that it is not counted after a restart.
        videoFlag = false;
        // Delivers the final totals once on stop, in addition to the periodic pushes.
        if (rtcStatisticListener != null && mainStat != null) {
            rtcStatisticListener.onMainStatistics(mainStat);
        }
    }

    /**
     * Marks this only; the video task turns at most one mark per 2 s tick into
     * mainStat.accuRemoteVideoTime, so several calls within one tick count once.
     */
    public void accuRemoteVideoTime() {
        videoFlag = true;
    }

    private void initTimerAndTask() {
        timer = new Timer();

        timerTaskMain = new TimerTask() {
            @Override
            public void run() {
                // update main statistics
                mainStat.updateEndTime();
                if (rtcStatisticListener != null && mainStat != null) {
                    rtcStatisticListener.onMainStatistics(mainStat);
                }
            }
        };

        timerTaskVideo = new TimerTask() {
            @Override
            public void run() {
                // update video time
                if (videoFlag) {
                    mainStat.accuRemoteVideoTime();
                    videoFlag = false;
                }
            }
        };
    }
}
