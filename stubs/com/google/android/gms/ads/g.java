/*
 * Stand-in for the ads SDK's interstitial ad, under the short name the app uses: an ad service is
 * not rebuilt here. There is no ad server: a load answers on the main thread as loaded, and the ad
 * stays loaded until c() shows it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
    private a_2 listener;
    private boolean loaded;
    private boolean loading;

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(c request) {
        // Every load succeeds and a(int) is never called, unlike the Google Mobile Ads
        // interstitial, which can fail to load.
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Whether an ad is loading. */
    public boolean b() {
        return loading;
    }

    /** Shows the loaded ad, which uses it up. */
    public void c() {
        loaded = false;
    }
}
