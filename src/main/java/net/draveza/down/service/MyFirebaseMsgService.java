/*
 * Handles incoming Firebase messages by running the base handler and logging one fixed line; the
 * message contents are never read.
 */
package net.draveza.down.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMsgService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("TGA", "yyyyyyyyyyyyyyyy");
    }
}
