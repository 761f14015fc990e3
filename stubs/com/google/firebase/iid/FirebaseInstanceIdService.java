/*
 * Stand-in for the push service's token service: a push service is not rebuilt here. Each start
 * command, as Android hands it over for com.google.firebase.INSTANCE_ID_EVENT, is a token refresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, not only on a token change as in Firebase.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
