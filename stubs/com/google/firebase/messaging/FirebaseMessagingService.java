/*
 * Stand-in for the push service's message service: a push service is not rebuilt here. Each start
 * command, as Android hands it over for com.google.firebase.MESSAGING_EVENT, is a message built
 * from the intent's extras.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start command becomes a message whatever its action, unlike the Firebase service.
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
