// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members the app calls.
// It makes plain ads itself and delivers them later on the main thread, as the SDK's loader does.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pending;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    /**
     * This stub ignores the request, whereas the SDK loads ads according to it.
     */
    public void loadAds(AdRequest request, int count) {
        if (adUnitId.isEmpty()) {
            handler.post(() -> adListener.onAdFailedToLoad(new LoadAdError()));
            return;
        }
        pending += count;
        for (int i = 1; i <= count; i++) {
            NativeAd ad = new NativeAd("Sample ad " + i, "Open",
                    Color.HSVToColor(new float[]{i * 67 % 360, 0.6f, 0.9f}));
            handler.post(() -> {
                pending--;
                nativeAdListener.onNativeAdLoaded(ad);
            });
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        /**
         * This stub ignores the context, whereas the SDK's builder uses it to load ads.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
