/*
 * Full-screen activity that hosts ImageGridFragment as its whole content, records itself in the
 * static currentActivity and requests an interstitial ad on each creation; back simply finishes
 * it.
 */
package com.bradezo.howtodraw;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bradezo.howtodraw.util.AdHelper;

public class ImageGridActivity extends FragmentActivity {

    static Activity currentActivity;

    @Override
    public void onBackPressed() {
        try {
            super.finish();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // After recreation the fragment manager restores the tagged fragment, so this check keeps
        // a second grid from being added.
        if (getSupportFragmentManager().findFragmentByTag("ImageGridActivity") == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new ImageGridFragment(), "ImageGridActivity");
            ft.commit();
        }
        AdHelper.showInterstitialAd();
    }
}
