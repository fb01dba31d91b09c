package com.cymelin.comics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by AppManager once the session is up; it does no work of its own.
 */
public class CymelinService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service can only be started.
        return null;
    }
}
