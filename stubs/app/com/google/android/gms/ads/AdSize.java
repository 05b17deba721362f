/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads;

public class AdSize {
    /** The 320x50 banner. */
    public static final AdSize a = new AdSize(50);
    /** The smart banner. */
    public static final AdSize g = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The height in dp. */
    public int a() {
        return heightDp;
    }
}
