/*
 * Stand-in for the ads SDK's ad request, under the short name the app uses, built by
 * new c.a_2().a(): an ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

public class c {
    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
