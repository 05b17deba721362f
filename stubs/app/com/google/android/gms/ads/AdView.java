/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Resume. */
    public void a() {
    }

    /** Pause. */
    public void b() {
    }
}
