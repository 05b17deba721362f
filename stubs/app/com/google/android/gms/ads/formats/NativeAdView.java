/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** What both native ad views share: the asset views they are given back. */
public class NativeAdView extends FrameLayout {
    private View headline, body, callToAction, image;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { headline = view; }
    public View getHeadlineView() { return headline; }
    public void setBodyView(View view) { body = view; }
    public View getBodyView() { return body; }
    public void setCallToActionView(View view) { callToAction = view; }
    public View getCallToActionView() { return callToAction; }
    public void setImageView(View view) { image = view; }
    public View getImageView() { return image; }

    /**
     * The ad is ignored in this stub, whereas the SDK's view registers it with the asset views for
     * clicks and impressions.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
