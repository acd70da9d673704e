package com.bradezo.howtodraw.util;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.bradezo.howtodraw.Open;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Banner and interstitial ads shared by the drawing screens.
 */
public class AdHelper {

    /**
     * Sets the activity's content to layoutId and puts the caller's banner for adUnitId into
     * containerId.
     * Returns -1 when the layout has no such container.
     */
    public static int setupBannerAd(AdView adView, final Resources res, final Activity activity, final int layoutId, final int containerId, final String adUnitId) {
        activity.setContentView(layoutId);
        final ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            return -1;
        }
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return 0;
    }

    /**
     * Shows the loaded interstitial once Open.adIntervalMillis has passed since the last one.
     */
    public static void showInterstitialAd() {
        if (Open.interstitialAd != null && Open.interstitialAd.isLoaded()
                && SystemClock.elapsedRealtime() - Open.lastAdTime >= Open.adIntervalMillis) {
            Open.interstitialAd.show();
            Open.lastAdTime = SystemClock.elapsedRealtime();
        }
    }

    public static void loadInterstitialAd() {
        if (Open.interstitialAd != null) {
            Open.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
