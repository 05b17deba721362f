/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /** Starts muted. */
        public Builder a(boolean muted) {
            return this;
        }

        /** Builds the options. */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
