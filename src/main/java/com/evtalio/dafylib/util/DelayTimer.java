/*
 * Wraps java.util.Timer to call a callback once after a delay. The builder stores the callback,
 * the delay and a TimerTask that calls it. build() creates the timer, and the constructor
 * schedules the task right away, so the countdown starts at build time. stop() cancels the timer.
 */
package com.evtalio.dafylib.util;

import java.util.Timer;
import java.util.TimerTask;

public class DelayTimer extends Timer {
    public static boolean running = false;
    public int delayMillis;
    public TimerTask task;

    private DelayTimer(DelayTimerBuilder timerBuilder) {
        this.delayMillis = timerBuilder.delayMillis;
        this.task = timerBuilder.task;
        // Call delay() before build(): after only withTask() the delay is 0, and with neither call
        // the task is null, so schedule throws NullPointerException. A negative delay makes
        // schedule throw IllegalArgumentException.
        this.schedule(task, delayMillis);
    }

    public static DelayTimerBuilder builder(DelayTimerCallback callback) {
        return new DelayTimerBuilder(callback);
    }

    public interface DelayTimerCallback {
        public void onTimeout();
    }

    public void stop() {
        // Timer.cancel drops pending tasks and ends the timer thread; a cancelled timer cannot
        // schedule anything again.
        this.cancel();
    }

    public static final class DelayTimerBuilder {
        private int delayMillis;
        private TimerTask task;
        private DelayTimerCallback callback;

        private DelayTimerBuilder(DelayTimerCallback callback) {
            this.callback = callback;
        }

        public DelayTimerBuilder delay(int delayMillis) {
            this.delayMillis = delayMillis;
            this.task = new TimerTask() {

                @Override
                public void run() {
                    callback.onTimeout();
                }
            };
            return this;
        }

        /**
         * Builds the same callback task as delay() but leaves delayMillis unchanged, so a timer
         * built after only this call fires immediately.
         */
        public DelayTimerBuilder withTask() {
            this.task = new TimerTask() {

                @Override
                public void run() {
                    callback.onTimeout();
                }
            };
            return this;
        }

        public DelayTimer build() {
            return new DelayTimer(this);
        }
    }
}
