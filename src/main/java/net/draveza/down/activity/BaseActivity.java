/*
 * Base activity that the other screens extend, sharing one protected interstitialAd object with
 * them. Subclasses call loadInterstitialAd from onCreate to create the object and send it a
 * request built from the splash_ad_unitId string. onDestroy calls c() on the object when a()
 * returns true, before the superclass teardown.
 */
package net.draveza.down.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.g;

import net.draveza.down.R;

public class BaseActivity extends AppCompatActivity {
    protected g interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.c();
        }
        super.onDestroy();
    }

    protected void loadInterstitialAd() {
        // A new object is built only when none exists yet or when a() and b() both return false.
        // Otherwise the current object is kept and no new request is sent.
        if (interstitialAd == null || (!interstitialAd.a() && !interstitialAd.b())) {
            interstitialAd = new g(this);
            interstitialAd.a(getString(R.string.splash_ad_unitId));
            // The listener only logs: the int overload logs the code it receives, and the
            // no-argument overload logs a success line.
            interstitialAd.a(new a_2() {
                @Override
                public void a(int i) {
                    super.a(i);
                    Log.e("TGA", "interstitialAd ad load failed:" + i);
                }

                @Override
                public void a() {
                    super.a();
                    Log.e("TGA", "interstitialAd ad load ok");
                }
            });
            c adRequest = new c.a_2().a();
            interstitialAd.a(adRequest);
        }
    }
}
