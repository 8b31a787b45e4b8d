// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
// A plain ad: a headline, a call to action, and an icon and a still image in one solid colour.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private boolean destroyed;

    public NativeAd(String headline, String callToAction, int color) {
        this.headline = headline;
        this.callToAction = callToAction;
        icon = new Image(new ColorDrawable(color));
        mediaContent = new MediaContent(new ColorDrawable(color));
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Not in the SDK's NativeAd; it shows whether destroy was called.
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
