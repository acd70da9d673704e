/*
 * Plays a looping music track from the app's raw resources and keeps it playing or paused from
 * three sources: messages sent through the bound Messenger, call-state changes from a telephony
 * listener, and a timer that checks every 500 ms whether the app is in the foreground. All three
 * drive the one shared mediaPlayer, the timer from its own thread, and the listener and timer also
 * read the static Open.soundOn flag. onCreate builds the player, listener and timer,
 * onStartCommand starts playback when sound is on, and onDestroy releases the player, unregisters
 * the listener and cancels the timer.
 */
package com.bradezo.howtodraw;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bradezo.howtodraw.util.ScreenReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundSoundService extends Service {

    /**
     * Null when MediaPlayer.create fails; then no call listener is registered, bound messages are
     * ignored and each timer run returns at once.
     */
    MediaPlayer mediaPlayer;
    PhoneStateListener phoneStateListener;
    TelephonyManager telephonyManager;
    private Timer timer;

    public BackgroundSoundService() {
    }

    /**
     * Clients control the service only through this binder: each Message sent to it goes to
     * IncomingHandler, which reads the command from the Bundle key "MyString".
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Created with no Looper argument while the messenger field is initialised, so messages are
     * handled on the thread that constructed the service.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {

            if (mediaPlayer != null) {
                try {
                    Log.d("SOUND", "IncomingHandler start foreground == " + Open.adShown);
                    // The screen check runs before the command, so with the screen off an "on"
                    // message pauses and then starts the player again, while any other string
                    // leaves it paused.
                    if (ScreenReceiver.screenOn) {
                        Log.d("SOUND", "Screen is on");
                    } else {
                        Log.d("SOUND", "Screen is off");
                        if (mediaPlayer.isPlaying() == true) {
                            mediaPlayer.pause();
                            Log.d("SOUND", "pause");
                        }
                    }

                    final String dataString = msg.getData().getString("MyString");
                    Log.d("SOUND", "dataString=" + dataString);
                    // A string other than "on" or "off", or a missing one, changes nothing; the
                    // isPlaying checks make a repeated command have no further effect.
                    if ("on".equals(dataString)) {
                        if (mediaPlayer.isPlaying() == false) {
                            mediaPlayer.start();
                            Log.d("SOUND", "start");
                        }
                    } else if ("off".equals(dataString)) {
                        if (mediaPlayer.isPlaying() == true) {
                            mediaPlayer.pause();
                            Log.d("SOUND", "pause");
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.d("SOUND", "IncomingHandler exeception");
                    e.printStackTrace();
                }
            }
        }
    }

    final Messenger messenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {
        super.onCreate();

        mediaPlayer = MediaPlayer.create(this, R.raw.music);

        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
            // Set the volume
            mediaPlayer.setVolume(100, 100);

            //  Handle a phone call while playing music
            phoneStateListener = new PhoneStateListener() {

                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    Log.d("SOUND", "state = " + state);

                    // Ringing or an active call pauses the player; on return to idle it restarts
                    // only when sound is on and the app is in the foreground, so music stays
                    // silent after a call that ends while the app is in the background.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        //Incoming call: Pause music
                        mediaPlayer.pause();
                        Log.d("SOUND", "pause");
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        //Not in call: Play music
                        try {
                            if (mediaPlayer.isPlaying() == false && Open.soundOn == true && ActivityLifecycleTracker.isInForeground() == true) {
                                mediaPlayer.start();
                                Log.d("SOUND", "start");
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //A call is dialing, active or on hold
                        mediaPlayer.pause();
                        Log.d("SOUND", "pause");
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };

            // Get the telephony manager
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            //Starting listening for PhoneState changes
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        timer = new Timer();
        // Runs on the Timer's own thread every 500 ms, starting at once. While sound is off, or
        // without a player, it leaves the player alone, so pausing is left to "off" messages.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Catching Exception keeps a failure in one run from ending the Timer's
                        // thread, which would stop every later check.
                        try {
                            if (Open.soundOn == false || mediaPlayer == null) {
                                return;
                            }
                            // For example, with sound on and the app sent to the background, the
                            // playing player is paused within 500 ms; back in the foreground, the
                            // next run restarts it.
                            if (mediaPlayer.isPlaying() == true && ActivityLifecycleTracker.isInForeground() == false) {
                                mediaPlayer.pause();
                                Log.d("SOUND", "Pereodic pause");
                            } else if (mediaPlayer.isPlaying() == false && ActivityLifecycleTracker.isInForeground() == true) {
                                mediaPlayer.start();
                                Log.d("SOUND", "Pereodic start");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                0, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if(telephonyManager != null) {
            //Stop listening for PhoneState changes
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Playback starts here even when the app is not in the foreground; in that case the timer
        // pauses it on its next run.
        if (Open.soundOn == true && mediaPlayer != null) { //If music is ON, start the player
            mediaPlayer.start();
        }

        return START_STICKY; // return START_NOT_STICKY - if you want to disable restarting of the service if killed
    }
}
