/*
 * Runs three repeating refresh jobs, numbered 0 to 2, on a Handler. Each IntervalTask does its
 * work and then messages the handler, whose callback posts a fresh task after that job's
 * configured period in seconds. halt cancels everything and records the time, and resume
 * reschedules each job for whatever is left of its period since the halt.
 */
package com.cymelin.comics;

import android.os.Handler;
import android.os.Message;

import com.cymelin.comics.session.AppConfig;

public class IntervalScheduler {

    private boolean paused = false;
    private long haltTime = nowSeconds();

    /**
     * Built with the looper of the thread that constructs the scheduler, so tasks run on that
     * thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            IntervalTask task = (IntervalTask)msg.obj;
            scheduleRefresh(task.interval);
            return true;
        }
    });

    private void scheduleRefresh(int id) {
        AppConfig config = AppManager.getInstance().config;
        IntervalTask task = new IntervalTask(this, id);
        // Ids other than 0 to 2 fall back to one hour.
        long refreshTime = 3600;
        switch (id) {
            case 0:
                refreshTime = config.reloadTimelineEvery;
                break;

            case 1:
                refreshTime = config.reloadPersonEvery;
                break;

            case 2:
                refreshTime = config.pushReadTrackingEveryRows;
                break;
        }

        handler.postDelayed(task, refreshTime * 1000);
    }

    private void scheduleIfDue (int id, int refreshTime) {
        long now = nowSeconds();
        long sinceHalt = now - haltTime;
        IntervalTask task = new IntervalTask(this, id);

        // E.g. a 300-second period halted 120 seconds ago waits 180000 ms, while one halted 400
        // seconds ago runs at once.
        if (sinceHalt >= refreshTime) {
            // Boom, refresh now!
            handler.post(task);
        } else {
            // Not due, wait until it is
            handler.postDelayed(task, (refreshTime - sinceHalt) * 1000);
        }
    }

    private long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public void halt() {
        timber.log.Timber.d("***** haltIntervals");
        paused = true;
        haltTime = nowSeconds();
        handler.removeCallbacksAndMessages(null);
    }

    public void resume(boolean force) {
        if (!force && !paused)
            return;
        timber.log.Timber.d("***** resumeIntervals");
        AppConfig config = AppManager.getInstance().config;
        paused = false;
        scheduleIfDue(0, config.reloadTimelineEvery);
        scheduleIfDue(1, config.reloadPersonEvery);
        scheduleIfDue(2, config.pushReadTrackingEveryRows);
    }

}
