package com.fenletia.elite.teleprompter.View;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Countdown that fires ticks on the main thread at a fixed delay from a single background
 * scheduler; it stops after the first cancelled or finished callback, and start() runs it again.
 */
public class CountDownTimer {

    private ScheduledExecutorService scheduler;
    // The interval in millis that the user receives callbacks
    private long countdownInterval;

    private volatile long stopTimeInFuture;

    private long millisInFuture;

    private TimerTickListener tickListener;

    private boolean isCancelled = false;

    private android.os.Handler mainThreadHandler = new android.os.Handler(Looper.getMainLooper());

    public interface TimerTickListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onCancel();
    }

    public CountDownTimer(long millisInFuture, long countDownInterval, TimerTickListener tickListener) {
        this.millisInFuture = millisInFuture;
        // The deadline is fixed at construction, not at start(), so time passing before start() is
        // counted down too.
        this.stopTimeInFuture = SystemClock.elapsedRealtime() + this.millisInFuture;
        this.countdownInterval = countDownInterval;

        this.tickListener = tickListener;

        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Start the countdown.
     */
    public synchronized void start() {
        isCancelled = false;
        // A cancelled or finished countdown has shut its scheduler down: starting it again takes a
        // new scheduler and counts the whole time again.
        if (scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        }
        // Fixed delay with no initial wait: the first tick is posted immediately.
        scheduler.scheduleWithFixedDelay(new TimerRunnable(), 0, countdownInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        // Cancellation only takes effect on the next scheduled run, which reports onCancel and
        // shuts the scheduler down.
        isCancelled = true;
    }

    /**
     * Pushes the deadline later by millis; a negative value shortens it.
     */
    public void extendTime(long millis) {
        this.stopTimeInFuture = this.stopTimeInFuture + millis;
        this.millisInFuture = this.millisInFuture + millis;
    }

    // Runnable that we pass to handler to be executed
    private class TimerRunnable implements Runnable {
        public void run() {
            mainThreadHandler.post(new Runnable() {
                // Remaining time is captured when the task is posted, not when it runs on the main
                // thread, so the reported value can lag slightly.
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                @Override
                public void run() {
                    if (isCancelled) {
                        tickListener.onCancel();
                        scheduler.shutdown();
                    } else if (millisLeft <= 0) {
                        tickListener.onFinish();
                        scheduler.shutdown();
                    } else {
                        tickListener.onTick(millisLeft);
                    }
                }
            });
        }
    }
}
