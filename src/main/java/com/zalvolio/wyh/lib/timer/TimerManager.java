/*
 * Counts down on a java.util.Timer: start schedules a task every stepTime ms after delayTime ms,
 * passes the remaining tick count to OnTimerListener, and the task calls stop itself once the
 * count drops below zero. Pausing keeps the timer running but skips ticks. A cancelled Timer
 * cannot be reused, so each fresh start builds a new one in init.
 */
package com.zalvolio.wyh.lib.timer;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {
    private Timer timer;
    private TimerTask timerTask;
    //定时时间，单位毫秒
    private int time;
    //延迟时间，单位毫秒
    private int delayTime;
    //执行间隔，单位毫秒
    private int stepTime;
    // Read and written by the caller's thread and the Timer thread.
    private volatile int number = 0;

    /**
     * Starts true so the first start() takes the init path.
     */
    private volatile boolean isCancel = true;
    private volatile boolean isPause = false;
    private OnTimerListener onTimerListener;
    //true时Timer使用守护线程
    private boolean isDaemon;

    public TimerManager(int time, int delayTime, int stepTime, OnTimerListener onTimerListener, boolean isDaemon) {
        this.time = time;
        this.delayTime = delayTime;
        this.stepTime = stepTime;
        this.onTimerListener = onTimerListener;
        this.isDaemon = isDaemon;
    }

    /**
     * Example: time 5000 and stepTime 1000 set number to 5; ticks report 5, 4, 3, 2, 1, 0, and the
     * seventh tick sees -1 and stops.
     */
    private void init() {
        if (stepTime != 0) {
            number = time / stepTime;
        }
        timer = new Timer(isDaemon);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A paused tick neither reports nor decrements, so pausing freezes the count, not
                // the schedule.
                if (!isPause) {
                    //number小于0时计时结束，停止
                    if (number < 0) {
                        // Runs on the Timer thread; cancelling from inside the task makes this the
                        // last run.
                        stop();
                    } else {
                        if (onTimerListener != null) {
                            onTimerListener.onExecute(number);
                        }
                    }
                    //每执行一次，剩余次数减一
                    number--;
                }
            }
        };
    }

    public void start() {
        if (onTimerListener != null) {
            // A new run reports the tick count that init() below sets; a resumed one, the count
            // left.
            onTimerListener.onStart(isCancel && stepTime != 0 ? time / stepTime : number);
        }
        // Resuming only clears the flag; the schedule keeps its phase, so the first tick after a
        // resume can come sooner than stepTime.
        if (isPause) {
            isPause = false;
        } else if (isCancel) {
            isCancel = false;
            init();//重新初始化
            // stepTime must be positive, because Timer.schedule rejects a period of zero or less
            // with IllegalArgumentException.
            timer.schedule(timerTask, delayTime, stepTime);//延迟delayTime毫秒后执行，每隔stepTime毫秒执行一次
        }
    }

    public void pause() {
        // Has no effect when already paused or not running, so onPause fires once per pause.
        if (!isPause && !isCancel) {
            if (onTimerListener != null) {
                onTimerListener.onPause();
            }
            isPause = true;
        }
    }

    public void stop() {
        if (timer != null) {
            if (onTimerListener != null) {
                onTimerListener.onStop();
            }
            isCancel = true;
            // A pause ends with the timer, so the next start() schedules a new run.
            isPause = false;
            timer.cancel();
        }
    }

    /**
     * Same state change as stop, but onStop is not called.
     */
    public void destroy() {
        if (timer != null) {
            isCancel = true;
            isPause = false;
            timer.cancel();
        }
    }

    public interface OnTimerListener {
        void onStart(int number);

        void onExecute(int number);

        void onPause();

        void onStop();
    }
}
