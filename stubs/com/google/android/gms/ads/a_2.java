/*
 * Stand-in for the ads SDK's ad listener, under the short name the app uses: an ad service is not
 * rebuilt here. a(int) is a failed load with its code, a() a finished one.
 */
package com.google.android.gms.ads;

public class a_2 {
    public void a(int code) {
    }

    public void a() {
    }
}
