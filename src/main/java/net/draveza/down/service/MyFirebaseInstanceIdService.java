/*
 * Handles a Firebase token refresh by running the base handler, then calling d on the shared
 * FirebaseInstanceId.
 */
package net.draveza.down.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        FirebaseInstanceId.getInstance().d();
    }
}
