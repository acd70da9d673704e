/*
 * Runs the tracing screen: a loaded SVG is turned into paths on a shared canvas view, and the user
 * draws over them with a chosen color and stroke width. Most of its state is static (canvas view,
 * pages, page index, brush settings, undo lock), so static methods such as showPage and
 * reloadPages can work without an instance. showPage loads an SVG and sets pageIndex to -1.
 * reloadPages sees that -1, renders the paths at the view's size and resets the index to 0, after
 * which next and prev step through the pages. Saving and sharing write a white-backed PNG of the
 * canvas. The back key leads through a confirm dialog to releaseAndFinish, which drops the static
 * references. Open reads the permissions array and also updates writePermissionGranted.
 */
package com.bradezo.howtodraw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.bradezo.howtodraw.util.AdHelper;
import com.bradezo.howtodraw.util.MediaScanHelper;
import com.software.shell.fab.ActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Main2 extends Activity {

    /**
     * Set from the banner ad setup result; a value of -1 makes initAds finish the activity.
     */
    public static int adStatus;
    public static int brushColor;
    public static int brushMode;
    /**
     * While true, onUndoClick returns without undoing; onCreate resets it to false.
     */
    public static boolean undoLocked;
    static AnimatedPathView2 canvasView;
    static ActionButton nextButton;
    static Activity activity;
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Built on the shared anti-aliased paint; holds the SVG loaded by showPage until reloadPages
     * renders it.
     */
    private static final SvgPathCollector pathStore = new SvgPathCollector(paint);
    /**
     * Set by saveImage before the file is opened, then read by the media scan and by onShareClick
     * to build the content URI.
     */
    private static String lastSavedPath;
    private static Bitmap snapshot;
    /**
     * -1 means an SVG has been loaded but not yet rendered into pages; otherwise next and prev
     * keep it between 0 and pages.size() inclusive.
     */
    public static int pageIndex = 0;
    /**
     * Starts true and is overwritten by the permission results handled here and in Open;
     * onShareClick branches on it.
     */
    public static boolean writePermissionGranted = true;
    static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    static final int permissionRequestCode = 200;
    private static List<SvgPathCollector.PathEntry> pages;

    static {
        pages = new ArrayList<>(0);
    }

    private Button mainMenuButton;
    private Button imagesButton;
    private ActionButton prevButton;
    private Button modeButton;
    private Button clearButton;
    private Button colorButton;
    private Button undoButton;
    private Button shareButton;
    private Configuration config;
    private LinearLayout.LayoutParams menuLayoutParams;
    private RelativeLayout dressView;
    private HorizontalScrollView menuScroll;
    private boolean menuShown = false;
    private AdView adView;

    /**
     * The page argument indexes the app's image resource list. Setting pageIndex to -1 is the
     * signal that makes the next reloadPages call render the new SVG.
     */
    public static void showPage(final int page) {
        pathStore.loadSvg(canvasView.getContext(), AnalyticsMainApp.getImageResources().get(page));
        pageIndex = -1;
        canvasView.resetDrawing();
    }

    /**
     * Yes shows a short progress dialog and, once a 500 ms timer ends, releases and finishes the
     * activity; No only closes the dialog. The tick interval is longer than the whole countdown
     * and onTick is empty, so only onFinish does any work.
     */
    private void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_msg));
        builder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showBriefProgress();
                // Start timer on UI thread
                new CountDownTimer(500, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        releaseAndFinish();
                    }
                }.start();
            }
        });
        builder.setNegativeButton(getString(R.string.no_msg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The white fill must come first so that transparent pixels in the drawing bitmap come out
     * white in the PNG. The current drawingPath is drawn last, with the view's drawPaint, so a
     * stroke that has not yet been committed to the bitmap is still captured. The bitmap size
     * comes from the view's canvasWidth and canvasHeight.
     */
    private static void captureSnapshot() {
        snapshot = Bitmap.createBitmap(canvasView.canvasWidth, canvasView.canvasHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(snapshot);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(AnimatedPathView2.drawingBitmap, 0, 0, null);
        canvas.drawPath(AnimatedPathView2.drawingPath, canvasView.drawPaint);
    }

    /**
     * Both a -1 result and any exception during setup close the activity.
     */
    private void initAds() {
        try {
            final Resources res = getResources();
            adView = new AdView(this);
            adStatus = AdHelper.setupBannerAd(adView, res, activity, R.layout.main2, R.id.ad_view_container, "ca-app-pub-0000000000000000/0000000000");
            if (adStatus == -1) {
                finish();
            }
        } catch (final Exception ex) {
            finish();
        }
    }

    /**
     * Writes the canvas as PNG under "HowToDraw" in external storage. The file name is name
     * followed by the millisecond clock, e.g. "HowToDraw" + 1234 gives "HowToDraw1234.png".
     * Returns whether the file was written.
     */
    private boolean saveImage(final String name, final boolean sharing) {
        final File folderObj = new File(Environment.getExternalStorageDirectory().getPath() + "/HowToDraw");
        // The mkdirs result is ignored; if the folder cannot be created, opening the stream fails
        // below and the method returns false.
        folderObj.mkdirs();

        try {
            final String imageName = name + System.currentTimeMillis();
            FileOutputStream imageOutStream = null;

            // Assigned before the stream is opened, so it holds the new path even when opening
            // fails.
            lastSavedPath = folderObj.toString() + "/" + imageName + ".png";

            try {
                imageOutStream = new FileOutputStream(lastSavedPath);
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            // capture the snapshot in a bitmap
            captureSnapshot();
            // Write bitmap to file as PNG.
            snapshot.compress(Bitmap.CompressFormat.PNG, 100, imageOutStream);
            try {
                imageOutStream.flush();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            imageOutStream.close();

            // let it be garbage collected
            snapshot.recycle();
            snapshot = null;

            // Sharing skips the toast and the media scan; the share intent reads the file
            // directly.
            if (!sharing) {
                Toast.makeText(getBaseContext(), getString(R.string.img_saved), Toast.LENGTH_SHORT).show();
                new MediaScanHelper(this, new File(lastSavedPath));
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final NullPointerException nullex) {
            nullex.printStackTrace();
        }
        return false;
    }

    /**
     * True from API 23 upward, the first level with runtime permissions.
     */
    private boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Below API 23 it always reports the permission as granted; from 23 it asks the system.
     */
    private boolean hasPermission(final String permission) {
        boolean result = true;

        if (needsRuntimePermissions()) {
            if (Build.VERSION.SDK_INT >= 23) {
                result = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    /**
     * Stores false under the permission's name. getBooleanPref defaults to true, so onCreate asks
     * automatically only until this has run once. The shared editor must already exist;
     * getBooleanPref creates it when the preferences were null.
     */
    private void markPermissionAsked(final String p) {
        AnalyticsMainApp.editor.putBoolean(p, false);
        AnalyticsMainApp.editor.commit();
    }

    /**
     * Does nothing unless showPage has set pageIndex to -1. It reads the view's current width and
     * height, so the view must already be laid out. For example, an SVG with three paths gives
     * three addPath calls, a pages list of size 3 and pageIndex 0.
     */
    public static void reloadPages() {
        if (pageIndex == -1) {
            pages = pathStore.renderPaths(canvasView.getWidth(), canvasView.getHeight());
            for (int i = 0; i < pages.size(); i++) {
                canvasView.addPath(pages.get(i).path);
            }
            pageIndex = 0;
        }
    }

    /**
     * Clears the static references to the canvas and the pages before finishing. After this, pages
     * is empty until reloadPages assigns it again.
     */
    private void releaseAndFinish() {
        // Once this is null, static methods that use canvasView, such as showPage and reloadPages,
        // cannot run until a new onCreate assigns it again.
        if (canvasView != null) {
            canvasView.release();
            canvasView = null;
        }
        undoButton = null;
        nextButton = null;
        prevButton = null;
        imagesButton = null;
        modeButton = null;
        clearButton = null;
        colorButton = null;
        shareButton = null;
        if (pages != null) {
            pages.clear();
        }
        pages = new ArrayList<>(0);
        menuLayoutParams = null;
        // The interstitial is shown before super.finish, so it appears as the screen closes.
        AdHelper.showInterstitialAd();
        super.finish();
    }

    /**
     * Opens the preferences file in mode 0 (private) when it has not been opened yet, and creates
     * the shared editor at the same time. Keys that are absent read as true.
     */
    private boolean getBooleanPref(final String key) {
        boolean result = true;
        if (AnalyticsMainApp.preferences != null) {
            result = AnalyticsMainApp.preferences.getBoolean(key, true);
        } else {
            AnalyticsMainApp.preferences = getSharedPreferences("HowToDrawPrefs", 0);
            AnalyticsMainApp.editor = AnalyticsMainApp.preferences.edit();
            result = AnalyticsMainApp.preferences.getBoolean(key, true);
        }
        return result;
    }

    /**
     * Uses the static activity reference as the context for the intent.
     */
    void openImageGrid() {
        final Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Closes the dialog from a background thread after about 500 ms, which matches the exit timer
     * in showExitDialog. The dialog can be cancelled sooner.
     */
    public void showBriefProgress() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "...", "...", true);
        progressDialog.setCancelable(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * The picker opens at the current brushColor. OK stores the new color and redraws the canvas;
     * Cancel leaves the color unchanged.
     */
    public void onChooseColorClick(final View v) {
        final AmbilWarnaDialog dialog = new AmbilWarnaDialog(v.getContext(), brushColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            // Executes, when user click Cancel button
            @Override
            public void onCancel(final AmbilWarnaDialog dialog) {
            }

            // Executes, when user click OK button
            @Override
            public void onOk(final AmbilWarnaDialog dialog, final int color) {
                brushColor = color;
                canvasView.invalidate();
            }
        });
        dialog.show();
    }

    public void onChooseImageClick(final View v) {
        AdHelper.showInterstitialAd();
        openImageGrid();
    }

    /**
     * The canvas is cleared only after the user confirms with Yes.
     */
    public void onClearClick(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.erase_msg));
        builder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                canvasView.clear();
                canvasView.invalidate();
            }
        });
        builder.setNegativeButton(getString(R.string.no_msg), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(final Configuration cf) {
        super.onConfigurationChanged(cf);
    }

    /**
     * activity is assigned before initAds because the banner setup is given that static reference.
     * Only a NullPointerException is caught, for example from a missing view, and it skips the
     * rest of the setup. The image grid is started at the end so the user picks a picture first.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity = this;
            config = getResources().getConfiguration();

            System.gc();

            brushColor = Color.BLACK;
            Open.sceneMode = 2;
            undoLocked = false;

            initAds();

            dressView = findViewById(R.id.dress_view);

            menuScroll = findViewById(R.id.horizontalScrollView);
            menuScroll.setVisibility(View.GONE);

            canvasView = findViewById(R.id.animated_path);

            mainMenuButton = findViewById(R.id.main_menu);

            prevButton = findViewById(R.id.prev);
            prevButton.setButtonColor(Color.RED);
            prevButton.setImageResource(R.drawable.prev);
            prevButton.setType(ActionButton.Type.DEFAULT);
            prevButton.setImageSize(50);

            nextButton = findViewById(R.id.next);
            nextButton.setButtonColor(Color.RED);
            nextButton.setImageResource(R.drawable.next);
            nextButton.setType(ActionButton.Type.DEFAULT);
            nextButton.setImageSize(50);

            imagesButton = findViewById(R.id.images);
            imagesButton.setBackgroundResource(R.drawable.images);

            modeButton = findViewById(R.id.mode);
            modeButton.setBackgroundResource(R.drawable.pencil1);

            clearButton = findViewById(R.id.clear);
            clearButton.setBackgroundResource(R.drawable.newj);

            colorButton = findViewById(R.id.choose_color);
            colorButton.setBackgroundResource(R.drawable.color);

            undoButton = findViewById(R.id.undo);
            undoButton.setBackgroundResource(R.drawable.undo);

            shareButton = findViewById(R.id.share);
            shareButton.setBackgroundResource(R.drawable.share);

            // Mode 1 with width 5 is the first step of the cycle in onModeClick.
            brushMode = 1;
            canvasView.drawPaint.setStrokeWidth(5);
            menuLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            // One-shot layout listener on the canvas view
            final ViewTreeObserver observer = canvasView.getViewTreeObserver();
            if (observer != null) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        canvasView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                });
            }

            // The permission is requested only when it is missing and its preference is still
            // true. It is then marked as asked, so later launches do not prompt again;
            // onShareClick can still ask.
            if (needsRuntimePermissions() && Build.VERSION.SDK_INT >= 23) {
                if ((!hasPermission(permissions[0])) && getBooleanPref(permissions[0])) {
                    requestPermissions(permissions, permissionRequestCode);
                    markPermissionAsked(permissions[0]);
                }
            }
            final Intent intent = new Intent(this, ImageGridActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (final NullPointerException nullex) {
            nullex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returning true consumes the back key, so the activity only closes through the exit
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cycles the stroke width 5 → 20 → 40 → 5, with the button icon updated to match. Any value of
     * brushMode other than 2 or 3 counts as the default and moves to mode 2.
     */
    public void onModeClick(final View v) {
        switch (brushMode) {
            default:
                modeButton.setBackgroundResource(R.drawable.pencil2);
                canvasView.drawPaint.setStrokeWidth(20);
                brushMode = 2;
                break;
            case 2:
                modeButton.setBackgroundResource(R.drawable.pencil3);
                canvasView.drawPaint.setStrokeWidth(40);
                brushMode++;
                break;
            case 3:
                modeButton.setBackgroundResource(R.drawable.pencil1);
                canvasView.drawPaint.setStrokeWidth(5);
                brushMode = 1;
                break;
        }
    }

    /**
     * The index can reach pages.size(). With three pages it goes 0, 1, 2, 3 and then stays at 3.
     */
    public void onNextClick(final View v) {
        if (pageIndex < pages.size()) {
            pageIndex++;
            canvasView.invalidate();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Stops at 0. The view is redrawn only when the index changes.
     */
    public void onPrevClick(final View v) {
        if (pageIndex > 0) {
            pageIndex--;
            canvasView.invalidate();
        }
    }

    /**
     * Only the first result counts. An empty array, as when the request is cancelled, sets the
     * flag to false.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                writePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Without write permission it shows a dialog that requests it again. With permission it saves
     * without the toast or media scan and, once the file is written, shares it through the app's
     * FileProvider authority.
     */
    public void onShareClick(final View v) {
        if (writePermissionGranted) {
            if (!saveImage("HowToDraw", true)) {
                return;
            }
            // Built from the path that saveImage set a moment earlier.
            final Uri uriToImage = FileProvider.getUriForFile(this, "com.bradezo.howtodraw.provider", new File(lastSavedPath));

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            // The chooser has an empty title.
            startActivity(Intent.createChooser(shareIntent, ""));
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.request_write_permission));
            builder.setPositiveButton(getString(R.string.ok_msg), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    // Below API 23 the OK button only closes the dialog.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(permissions, permissionRequestCode);
                        Open.markPermissionAsked(permissions[0]);
                    }
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Toggles one shared layout params object between weight 0.5 and 0 and reapplies it to the
     * drawing area, while the menu bar is shown or hidden to match.
     */
    public void onShowMenuClick(final View v) {
        if (menuShown == false) {
            menuShown = true;
            menuLayoutParams.weight = 0.5f;
            dressView.setLayoutParams(menuLayoutParams);
            menuScroll.setVisibility(View.VISIBLE);
        } else {
            menuShown = false;
            menuLayoutParams.weight = 0.0f;
            dressView.setLayoutParams(menuLayoutParams);
            menuScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while undoLocked is true.
     */
    public void onUndoClick(final View v) {
        if (undoLocked) {
            return;
        }
        canvasView.undo();
    }
}
