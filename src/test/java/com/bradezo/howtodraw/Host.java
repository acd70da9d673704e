package com.bradezo.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part that Robolectric leaves to a test: a media device for the music, the music
 * service bound the way Android binds it, and a look at the screen.
 */
final class Host {

    private Host() {
    }

    /**
     * Creates the music service and hands its binder to the next bindService, as Android would.
     */
    static ServiceController<BackgroundSoundService> musicService() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        final ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class).create();
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundSoundService.class),
                service.get().onBind(null));
        return service;
    }

    /**
     * Opens the image grid that the activity asked for and picks the thumbnail at position.
     */
    static ImageGridActivity pick(final Activity opener, final int position) {
        final ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();
        final GridView thumbnails = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AnalyticsMainApp.getImageList().size(), thumbnails.getCount());
        thumbnails.performItemClick(thumbnails.getChildAt(position), position, position);
        return grid;
    }

    /**
     * Where a point of a 100 x 100 SVG lands on the view, scaled to fit as SvgPathCollector does.
     */
    static Point onView(final View view, final float svgX, final float svgY) {
        final float scale = Math.min(view.getWidth(), view.getHeight()) / 100f;
        return new Point(Math.round((view.getWidth() - 100 * scale) / 2 + svgX * scale),
                Math.round((view.getHeight() - 100 * scale) / 2 + svgY * scale));
    }

    /**
     * The view as drawn now.
     */
    static Bitmap screen(final View root) {
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void save(final Bitmap bitmap, final String file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (final IOException e) {
            throw new AssertionError(e);
        }
    }
}
