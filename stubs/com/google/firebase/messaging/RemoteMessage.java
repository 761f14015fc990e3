/*
 * Stand-in for the push service's message: a push service is not rebuilt here. It holds the data
 * that came with the message.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data;
    }
}
