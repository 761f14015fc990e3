/*
 * Stand-in for the ads SDK's native ad view: an ad service is not rebuilt here. There is no ad
 * server: a load answers on the main thread as loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private a_2 listener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(c request) {
        // Ignores the request and fetches nothing, unlike the real ad view, which asks an ad
        // server.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }
}
