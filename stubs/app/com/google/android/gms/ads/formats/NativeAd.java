/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {
    /** Headline. */
    public abstract CharSequence b();

    /** Images. */
    public abstract List<Image> c();

    /** Body. */
    public abstract CharSequence d();

    /** Icon or logo. */
    public abstract Image e();

    /** Call to action. */
    public abstract CharSequence f();

    public abstract static class Image {
        /** The drawable. */
        public abstract Drawable a();
    }
}
