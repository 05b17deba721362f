/* Stand-in for the ad SDK, which no registry here serves: it never loads an ad, so no listener fires. */
package com.google.android.gms.ads;

public class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /** Has video content. */
    public boolean b() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        /** Video ended. */
        public void a() {
        }
    }
}
