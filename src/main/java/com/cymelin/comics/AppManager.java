/*
 * Process-wide session hub: a lazily created singleton holding device info, config, the interval
 * scheduler and, once the server config has loaded, a billing connection. startSession chains
 * device-info upload, config load, the caller's callback, billing creation, a profile fetch and a
 * service start. A local broadcast receiver halts the intervals in the background and
 * force-resumes them in the foreground. The static restarting flag is raised by setRestarting and
 * cleared by an "ActivityCreated" broadcast.
 */
package com.cymelin.comics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Debug;
import android.support.v4.content.LocalBroadcastManager;

import com.cymelin.comics.api.ApiClient;
import com.cymelin.comics.session.AppConfig;
import com.cymelin.comics.session.DeviceInfo;
import com.cymelin.comics.utils.ActionCallback;
import com.tune.Tune;

public class AppManager {

    private static AppManager instance = null;
    private static Context appContext;
    private static boolean restarting = false;
    public boolean ready = false;

    private AppManager() {
    }

    /**
     * synchronized so that concurrent first calls cannot build two instances.
     */
    public synchronized static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Reads instance directly rather than through getInstance, so the singleton must already
     * exist; e.g. version 1.2 with build 45 gives "1.2 (45)".
     */
    public static String getVersionString() {
        return new StringBuffer()
                .append(instance.deviceInfo.getAppVersion())
                .append(" (")
                .append(instance.deviceInfo.getAppBuildNumber())
                .append(")")
                .toString();
    }

    public static boolean isDebuggerAttached() {
        return Debug.isDebuggerConnected();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setRestarting() {
        restarting = true;
    }

    public static boolean isRestarting() {
        return restarting;
    }

    /**
     * One receiver serves all three actions registered in startSession, and it compares the action
     * string to choose a halt, a forced resume, or clearing restarting.
     */
    private BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("AppEnteredForeground"))
                AppManager.this.intervals.resume(true);
            else if (action.equals("AppEnteredBackground"))
                AppManager.this.intervals.halt();
            else if (action.equals("ActivityCreated"))
                AppManager.restarting = false;
        }
    };

    public DeviceInfo deviceInfo = new DeviceInfo();
    public AppConfig config = new AppConfig();
    public IntervalScheduler intervals = new IntervalScheduler();
    /**
     * Null until the loadAppConfig callback in startSession runs, so dispose depends on that chain
     * having completed.
     */
    public BillingConnection billing;

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void startSession(final Context context, final ActionCallback callback) {
        timber.log.Timber.d("DEVICE_ID" + this.deviceInfo.getAndroidId());
        Tune.getInstance().setUserId(this.deviceInfo.getAndroidId());
        ApiClient.getInstance().pushDeviceInfo(new ActionCallback() {
            @Override
            public void onComplete() {
                ApiClient.getInstance().loadAppConfig(new ActionCallback() {
                    @Override
                    public void onComplete() {
                        // The caller is notified before billing is assigned, so anything it does
                        // synchronously still sees the previous billing value.
                        callback.onComplete();
                        AppManager.this.billing = new BillingConnection();
                        ApiClient.getInstance().fetchProfile();

                        Intent intent = new Intent(context, CymelinService.class);
                        context.startService(intent);
                    }
                });
            }
        });
        // Receivers are registered at once, without waiting for the network calls, and the same
        // receiver is added once per action filter.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.foregroundReceiver, new IntentFilter("AppEnteredForeground"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.foregroundReceiver, new IntentFilter("AppEnteredBackground"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.foregroundReceiver, new IntentFilter("ActivityCreated"));
    }

    public void dispose() {
        this.billing.dispose();
    }
}
