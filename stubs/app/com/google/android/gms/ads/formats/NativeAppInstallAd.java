/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public abstract class NativeAppInstallAd extends NativeAd {
    /** Star rating. */
    public abstract Double g();

    /** Store. */
    public abstract CharSequence h();

    /** Price. */
    public abstract CharSequence i();

    /** Video controller. */
    public abstract VideoController j();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
