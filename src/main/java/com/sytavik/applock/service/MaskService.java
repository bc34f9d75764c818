/*
 * Unbound service whose lifetime matches the guide overlay's: each start shows the overlay, and
 * destruction hides it.
 */
package com.sytavik.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sytavik.applock.util.WindowUtils;

/**
 * Shows the WindowUtils guide over the system settings screen while the user is sent there, and
 * hides it when stopped.
 */
public class MaskService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WindowUtils.getInstance().show(this);
        // Not restarted by the system if the process dies, so the overlay does not reappear by
        // itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        WindowUtils.getInstance().hide();
        super.onDestroy();
    }
}
