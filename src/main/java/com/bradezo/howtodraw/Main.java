/*
 * Draws a chosen SVG image stroke by stroke: each tap on the path view animates the next path over
 * two seconds, the undo button removes the last one, and the images button opens ImageGridActivity
 * to choose another. The static pathGenerator, pathView, undoButton and imageIndex are shared so
 * that the static selectImage can swap the image; imageIndex counts drawn paths and, at zero,
 * makes the next tap render the paths at the view's current size. A banner ad is set up at
 * creation, and back asks for confirmation, shows a progress dialog and finishes after a short
 * delay.
 */
package com.bradezo.howtodraw;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.ads.AdView;
import com.bradezo.howtodraw.util.AdHelper;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Main extends Activity {

    static public boolean exiting;
    public static AnimatedPathView pathView;
    public static int adResult; // -1 when the ad setup fails


    static Activity activity;
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static final SvgPathCollector pathGenerator = new SvgPathCollector(paint);
    private static ActionButton undoButton;
    /**
     * Number of paths drawn so far, from 0 to pathList.size(); 0 also means the paths are rendered
     * again on the next tap.
     */
    private static int imageIndex = 0;
    private ActionButton imagesButton;
    private Configuration configuration;
    private AdView adView;
    private List<SvgPathCollector.PathEntry> pathList = new ArrayList<SvgPathCollector.PathEntry>(0);
    /**
     * Time of the last handled back press, from SystemClock.elapsedRealtime, used to ignore
     * presses that follow within 2300 ms.
     */
    private long lastBackPress = 0;

    /**
     * Needs onCreate to have set pathView and undoButton. Loads the SVG at index ind of the image
     * resources, and resetting imageIndex to 0 makes the next tap render the new paths at the
     * view's current size.
     */
    public static void selectImage(int ind) {

        pathGenerator.loadSvg(pathView.getContext(), AnalyticsMainApp.getImageResources().get(ind));
        imageIndex = 0;
        pathView.reset();
        undoButton.setHideAnimation(ActionButton.Animations.SCALE_DOWN);
        undoButton.playHideAnimation();
        undoButton.hide();
    }

    private void showExitDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_msg));
        builder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Setting exiting first blocks taps, undo and image changes while the app closes;
                // the 2200 ms countdown outlasts the 2000 ms progress dialog, so the dialog is
                // gone before finishApp runs, and the 1000 ms ticks do nothing.
                exiting = true;
                showExitProgress();
                new CountDownTimer(2200,1000) {
                    public void onTick(long millisUntilFinished) {} // do nothing
                    public void onFinish() {
                        finishApp();
                    }
                }.start();
            }
        });

        builder.setNegativeButton(getString(R.string.no_msg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A result of -1, or any exception while setting up the banner, closes the activity.
     */
    private void initAds() {
        try {
            Resources res = getResources();
            adView = new AdView(this);
            adResult = AdHelper.setupBannerAd(adView, res, activity, R.layout.main, R.id.ad_view_container, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            if (adResult == -1) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Releasing and clearing the static pathView is why onAnimationEnd checks it for null: an
     * animation still running at this point ends with no view to finish.
     */
    private void finishApp() {

        if (pathView != null){
            pathView.release();
            pathView = null;
        }
        undoButton = null;
        imagesButton = null;
        pathList = null;
        AdHelper.showInterstitialAd();
        super.finish();
    }

    void openImageGrid() {
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The user can cancel the dialog; otherwise a background thread dismisses it after 2000 ms.
     */
    public void showExitProgress () {

        final ProgressDialog dialog = ProgressDialog.show(this,
                "...", "...", true);
        dialog.setCancelable(true);

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {

                }
                dialog.dismiss();
            }
        }).start();
    }

    /**
     * Handle click events for the "Change image" button.
     *
     * @param view the button view.
     */
    public void onChangeImageClick(View view) {
        if (exiting) return;
        try {

            AdHelper.showInterstitialAd();
            openImageGrid();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        configuration = getResources().getConfiguration();
        System.gc();
        Open.sceneMode = 1;
        exiting = false;
        initAds();
        // Undo button
        undoButton = findViewById(R.id.undo);
        undoButton.setButtonColor(Color.RED);
        undoButton.setImageResource(R.drawable.undo);

        undoButton.setType(ActionButton.Type.DEFAULT);
        undoButton.setImageSize(50);

        //new graphics images button
        imagesButton = findViewById(R.id.images);
        imagesButton.setButtonColor(Color.RED);
        imagesButton.setImageResource(R.drawable.images);
        imagesButton.setType(ActionButton.Type.DEFAULT);
        imagesButton.setImageSize(50);

        // Undo starts hidden and appears only once the first path is drawn, while the images
        // button is shown with a scale-up animation.
        undoButton.hide();
        imagesButton.hide();
        imagesButton.setShowAnimation(ActionButton.Animations.SCALE_UP);
        imagesButton.playShowAnimation();
        imagesButton.show();

        Random random = new Random();

        pathView = findViewById(R.id.animated_path);
        ViewTreeObserver vto = pathView.getViewTreeObserver();

        // The layout listener removes itself on the first layout pass and does nothing else.
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (pathView != null) {
                        pathView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (exiting) return;
                try {

                    // On the first tap after selectImage or a full undo, the paths are rendered at
                    // the view's laid-out width and height, so they fit its current size.
                    if (imageIndex == 0) {
                        pathList = pathGenerator.renderPaths(pathView.getWidth(), pathView.getHeight());
                        undoButton.setShowAnimation(ActionButton.Animations.SCALE_UP);
                        undoButton.playShowAnimation();
                        undoButton.show();
                    }

                    // Once every path is drawn (imageIndex equals the list size), further taps do
                    // nothing. The index is raised before the animation starts, so on the first
                    // tap it goes from 0 to 1 and onAnimationStart shows path 0.
                    if (imageIndex < pathList.size()) {
                        imageIndex++;

                        // ObjectAnimator drives the view's "percentage" property from 0 to 1 at a
                        // constant rate over 2000 ms, through the view's setter of that name.
                        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "percentage", 0, 1);
                        animator.setDuration(2000);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                ((AnimatedPathView) view).setPath(pathList.get(imageIndex - 1).path);
                            }


                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (pathView != null) {  // pathView is cleared once the activity is finishing
                                    pathView.finishPath();
                                    pathView.invalidate();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                // do nothing
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                                //do nothing
                            }
                        });
                        animator.start();
                    }

                } catch (Exception e) {
                }
            }
        });
        // Picks a random index from 0 to size-1 of the image list; an empty list makes nextInt
        // throw IllegalArgumentException.
        selectImage(random.nextInt(AnalyticsMainApp.getImageList().size()));
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back presses are consumed, so the activity never closes directly. For example, a press
        // at 10000 ms shows the dialog, one at 11000 ms (1000 ms later) is ignored, and one at
        // 12400 ms shows it again; other keys get the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastBackPress < 2300){
                return true;
            }
            lastBackPress = SystemClock.elapsedRealtime();
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Steps back one path, e.g. from 3 drawn to 2; reaching 0 hides undo, and the next tap then
     * renders the paths again and draws from the first.
     */
    public void onUndoClick(View view) {
        if (exiting) return;
        if (imageIndex > 0) {
            imageIndex -= 1;
            pathView.undo();
            pathView.invalidate();
            if (imageIndex == 0) {
                undoButton.setHideAnimation(ActionButton.Animations.SCALE_DOWN);
                undoButton.playHideAnimation();
                undoButton.hide();
            }
        }
    }
}
