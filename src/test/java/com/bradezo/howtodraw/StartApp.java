/*
 * Builds the music service's controller before launching Open, so the activity finds the service
 * ready to bind. It then sends the start command, captures the decor view as an image and prints
 * the player's state.
 */
package com.bradezo.howtodraw;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as a device launches it, with Robolectric as the host: the manifest's application,
 * the launcher activity Open with its music service bound and started, then saves the screen to
 * target/start-screen.png. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        final ServiceController<BackgroundSoundService> service = Host.musicService();
        final Open open = Robolectric.buildActivity(Open.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Runs only after setup() has finished create, start and resume, so Open is already on
        // screen when the service starts; start id 1 marks the first start.
        service.startCommand(0, 1);
        Host.save(Host.screen(open.getWindow().getDecorView()), "target/start-screen.png");
        System.out.println("Start screen saved to target/start-screen.png; music playing: " + service.get().mediaPlayer.isPlaying());
    }
}
