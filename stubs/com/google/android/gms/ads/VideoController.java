// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
// The stand-in's ads have no video, so no lifecycle event is ever sent.
package com.google.android.gms.ads;

public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
    }
}
