/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /** Adds a test device. */
        public Builder b(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
