package com.bradezo.howtodraw.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {

    public static DisplayMetrics getDisplayMetrics(final WindowManager windowManager) {
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
