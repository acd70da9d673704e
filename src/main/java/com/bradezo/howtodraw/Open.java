/*
 * Runs the start screen: it sets up ads, binds and starts a background sound service, and shows
 * two buttons that open Main and Main2, plus a music toggle. The sound setting is read from
 * preferences at creation and written back on destroy. The service connection fills the static
 * messenger and bound flag. sendToService sends short text commands to the service in a Bundle
 * under the key "MyString" and does nothing while the service is unbound. The lifecycle methods
 * send "p", "r", "on" and "off" to the service, and the visible flag decides whether leaving the
 * app turns the sound off.
 */
package com.bradezo.howtodraw;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bradezo.howtodraw.util.AdHelper;
import com.bradezo.howtodraw.util.ScreenMetrics;
import com.software.shell.fab.ActionButton;

import pl.droidsonroids.gif.GifImageView;

public class Open extends Activity implements View.OnClickListener {
    /**
     * Read from the "SoundIsOn" preference in onCreate, changed by the music button and saved back
     * in onDestroy.
     */
    public static boolean soundOn;
    public static boolean adShown = false;
    public static InterstitialAd interstitialAd;
    public static int adInterval = 3;
    public static int sceneMode;
    static Activity openActivity;
    static Messenger serviceMessenger;
    static boolean serviceBound;
    private static AdRequest adRequest;
    public Intent serviceIntent;
    /**
     * Set true in onResume and false on back or when a drawing screen is opened; onUserLeaveHint
     * sends "off" only while it is true.
     */
    private static boolean visible;
    public static boolean isTablet;
    /**
     * Time in elapsedRealtime milliseconds; initAds sets it 60000 ms in the past, and onCreate
     * then overwrites it with the current time.
     */
    public static long lastAdTime;
    /**
     * 120000 ms, which is two minutes.
     */
    public static long adIntervalMillis = 120000;
    private Configuration config;
    private RelativeLayout rootLayout;
    private GifImageView paperButton;
    private GifImageView dottedButton;
    private ActionButton musicButton;
    /**
     * Time of the last accepted click, used to ignore clicks that come less than a second apart.
     */
    private long lastClickTime = 0;

    private ViewGroup.LayoutParams buttonLayoutParams;
    /**
     * Only the connection callbacks set the messenger and bound flag; sendToService checks the
     * flag before it sends.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(final ComponentName className, final IBinder service) {
            Open.serviceMessenger = new Messenger(service);
            Open.serviceBound = true;
        }

        public void onServiceDisconnected(final ComponentName className) {
            Open.serviceMessenger = null;
            Open.serviceBound = false;
        }
    };

    private boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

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
     * The child-directed and under-age tags are set before initialization so they apply to the ad
     * requests that follow. The listener callbacks are empty. A failure while loading is only
     * printed, and loading is then also started through AdHelper.
     */
    public static void initAds(final Activity activity) {
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(1)
                .setTagForUnderAgeOfConsent(1)
                .build());
        MobileAds.initialize(activity);
        lastAdTime = SystemClock.elapsedRealtime() - 60000;
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(final int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }


        });
        try {
            Open.adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(Open.adRequest);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        AdHelper.loadInterstitialAd();
    }

    /**
     * Stores false under the permission name through the shared editor, which must already exist.
     */
    public static void markPermissionAsked(final String p) {
        AnalyticsMainApp.editor.putBoolean(p, false);
        AnalyticsMainApp.editor.commit();
    }

    /**
     * Takes a Message from the system pool. A RemoteException, for example when the service
     * process has died, is printed and the command is lost.
     */
    public static void sendToService(final String text) {
        if (serviceBound == false) {
            return;
        }
        final Message msg = Message.obtain();
        final Bundle b = new Bundle();
        b.putString("MyString", text);
        msg.setData(b);
        try {
            Open.serviceMessenger.send(msg);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears visible so that a leave hint during back navigation does not send "off".
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Open.visible = false;
    }

    /**
     * A click less than 1000 ms after the last accepted one is ignored: with an accepted click at
     * 5000, a click at 5800 is dropped and one at 6000 goes through, since 6000 - 5000 is not
     * below 1000. visible is cleared before each start so that onUserLeaveHint does not turn the
     * music off on the way to a drawing screen.
     */
    @Override
    public void onClick(final View view) {
        System.gc();

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.dotted_button:
                final Intent i2 = new Intent(this, Main2.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Open.visible = false;
                startActivity(i2);
                break;
            case R.id.paper_button:
                final Intent i1 = new Intent(this, Main.class);
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Open.visible = false;
                startActivity(i1);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration cf) {
        super.onConfigurationChanged(cf);
    }

    /**
     * requestWindowFeature must run before setContentView, or the framework rejects it. The
     * preferences object must already exist when soundOn is read. The service is both bound, to
     * get the messenger, and started, so it keeps running apart from the binding; onDestroy undoes
     * both.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // set default media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // clean up RAM
        System.gc();
        adInterval = 3;
        config = getResources().getConfiguration();

        Open.openActivity = this;
        Open.initAds(this);
        Open.lastAdTime = SystemClock.elapsedRealtime();

        Open.soundOn = AnalyticsMainApp.preferences.getBoolean("SoundIsOn", true);

        serviceIntent = new Intent(this, BackgroundSoundService.class);
        serviceIntent.setAction("com.bradezo.howtodraw.BackgroundSoundService");
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        startService(serviceIntent);

        setContentView(R.layout.open);

        rootLayout = findViewById(R.id.myLayout);
        paperButton = findViewById(R.id.paper_button);
        paperButton.setOnClickListener(this);
        dottedButton = findViewById(R.id.dotted_button);
        dottedButton.setOnClickListener(this);

        buttonLayoutParams = paperButton.getLayoutParams();

        DisplayMetrics metrics = ScreenMetrics.getDisplayMetrics(getWindowManager());

        // Integer division first: a width of 1080 gives 270 * 2 = 540, and 1081 also gives 540, so
        // each button is square and at most half the screen wide.
        buttonLayoutParams.width = metrics.widthPixels / 4 * 2;
        buttonLayoutParams.height = metrics.widthPixels / 4 * 2;

        buttonLayoutParams = dottedButton.getLayoutParams();
        buttonLayoutParams.width = metrics.widthPixels / 4 * 2;
        buttonLayoutParams.height = metrics.widthPixels / 4 * 2;


        isTablet = getResources().getBoolean(R.bool.isTablet);

        musicButton = findViewById(R.id.music);
        musicButton.setButtonColor(Color.argb(0xFF, 0x8C, 0xD3, 0xD4));

        if (Open.soundOn) {
            musicButton.setImageResource(R.drawable.music_on);
        } else {
            musicButton.setImageResource(R.drawable.music_off);
        }

        // Tablets get the large button with a 50 image size, and other devices the mini one with
        // 30.
        if (isTablet) {
            musicButton.setType(ActionButton.Type.BIG);
            musicButton.setImageSize(50);
        } else {
            musicButton.setType(ActionButton.Type.MINI);
            musicButton.setImageSize(30);
        }

        // Each tap flips soundOn, swaps the icon and sends the matching "on" or "off" command.
        musicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (Open.soundOn == true) {
                    musicButton.setImageResource(R.drawable.music_off);
                    Open.soundOn = false;
                    Open.sendToService("off");
                } else {
                    musicButton.setImageResource(R.drawable.music_on);
                    Open.soundOn = true;
                    Open.sendToService("on");

                }
            }

        });

        // The request is made only when the permission is missing, but the permission is marked as
        // asked on every launch from API 23. Its result arrives in onRequestPermissionsResult
        // below and updates Main2's flag.
        if (needsRuntimePermissions() && Build.VERSION.SDK_INT >= 23) {
            if (!hasPermission(Main2.permissions[0]))
                requestPermissions(Main2.permissions, Main2.permissionRequestCode);
            markPermissionAsked(Main2.permissions[0]);
        }
    }

    @Override
    public void onDestroy() {
        // The sound setting is saved before the service is stopped.
        AnalyticsMainApp.editor.putBoolean("SoundIsOn", Open.soundOn);
        AnalyticsMainApp.editor.commit();

        stopService(serviceIntent);
        unbindService(serviceConnection);
        // Cleared here as well, because unbinding does not call onServiceDisconnected; this keeps
        // sendToService from using a stale messenger.
        Open.serviceMessenger = null;
        Open.serviceBound = false;

        Open.interstitialAd = null;

        super.onDestroy();

    }

    /**
     * Sends "p" to the service each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Open.sendToService("p");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Shares Main2's request code, so a result here updates the flag that Main2 reads when
            // sharing.
            case Main2.permissionRequestCode:
                Main2.writePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    /**
     * Sends "on" again after a state restore, only when the sound setting is on.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (Open.soundOn == true) {
            Open.sendToService("on");
        }
    }

    /**
     * The background is set again on each resume, before super.onResume; then "r" is sent and the
     * screen is marked visible.
     */
    @Override
    public void onResume() {
        rootLayout.setBackgroundResource(R.drawable.texture2);
        super.onResume();
        Open.sendToService("r");
        Open.visible = true;
    }

    /**
     * Sends "off" only while this screen is marked visible, for example when the user leaves with
     * the home key.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (Open.visible == false) {
            return;
        }
        Open.sendToService("off");
    }

}
