/*
 * Performs one tick of a scheduler job: run does the work for its id, then hands itself back to
 * the owner's handler so that the next run gets scheduled. This keeps the cycle going until halt
 * clears the handler.
 */
package com.cymelin.comics;

import android.os.Message;

import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.api.EventTracker;

class IntervalTask implements Runnable {

    public int interval;
    private IntervalScheduler owner;

    public IntervalTask(IntervalScheduler owner, int interval) {
        this.owner = owner;
        this.interval = interval;
    }

    @Override
    public void run() {
        switch (interval) {
            case 0:
                // Job 0 only raises AppManager's ready flag.
                AppManager.getInstance().ready = true;
                timber.log.Timber.d("***** Refreshing HomeTiers");
                break;

            case 1:
                ApiClient.getInstance().fetchProfile();
                timber.log.Timber.d("***** Refreshing Person");
                break;

            case 2:
                EventTracker.flushEvents();
                timber.log.Timber.d("***** Refreshing TrackableActions");
                break;
        }
        Message message = owner.handler.obtainMessage();
        message.obj = this;
        message.sendToTarget();
    }
}
