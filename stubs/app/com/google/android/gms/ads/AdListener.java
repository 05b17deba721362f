/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    /** Loaded. */
    public void a() {
    }

    /** Opened. */
    public void b() {
    }

    /** Closed. */
    public void c() {
    }

    /** Left the application. */
    public void d() {
    }
}
