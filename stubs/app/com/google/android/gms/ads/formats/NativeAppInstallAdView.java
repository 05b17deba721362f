/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    private View icon, price, starRating, store;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) { icon = view; }
    public View getIconView() { return icon; }
    public void setPriceView(View view) { price = view; }
    public View getPriceView() { return price; }
    public void setStarRatingView(View view) { starRating = view; }
    public View getStarRatingView() { return starRating; }
    public void setStoreView(View view) { store = view; }
    public View getStoreView() { return store; }

    /**
     * Does nothing in this stub, unlike the ad SDK, which registers the view to show the ad's
     * media.
     */
    public void setMediaView(MediaView view) {
    }
}
