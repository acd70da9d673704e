package com.bradezo.howtodraw;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.bradezo.howtodraw.util.ScreenReceiver;

import java.util.Arrays;
import java.util.List;

/**
 * Opens the preferences, tracks which activities are in front and whether the screen is on, and
 * lists the drawings.
 */
public class AnalyticsMainApp extends Application {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    private static final List<Integer> imageResources = Arrays.asList(R.raw.house, R.raw.tree, R.raw.boat);
    private static final List<Integer> imageList = Arrays.asList(R.drawable.thumb_house, R.drawable.thumb_tree, R.drawable.thumb_boat);

    /**
     * The drawings as SVG raw resource ids.
     */
    public static List<Integer> getImageResources() {
        return imageResources;
    }

    /**
     * One thumbnail per drawing, in the order of getImageResources().
     */
    public static List<Integer> getImageList() {
        return imageList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("HowToDrawPrefs", 0);
        editor = preferences.edit();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        final IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenReceiver(), screenFilter);
    }
}
