package com.bradezo.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;

import com.software.shell.fab.ActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Lets the time pass a frame at a time, with the choreographer paused. */
    private static void idle(final long millis) {
        for (long passed = 0; passed < millis; passed += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The colour of the canvas at a point of the 100 x 100 SVG. */
    private static int pixelAt(final AnimatedPathView view, final float svgX, final float svgY) {
        final Point point = Host.onView(view, svgX, svgY);
        return Host.screen(view).getPixel(point.x, point.y);
    }

    @Test
    public void tapsAnimateTheChosenDrawingStrokeByStrokeAndUndoRemovesThem() {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final AnimatedPathView canvas = main.findViewById(R.id.animated_path);
        final ActionButton undo = main.findViewById(R.id.undo);
        assertTrue(undo.isHidden());

        // "images" opens the grid with every thumbnail; the second is the tree.
        main.findViewById(R.id.images).performClick();
        assertTrue(Host.pick(main, 1).isFinishing());

        // The tree: ground (10,90)-(90,90), trunk, then crown. Frames now advance no clock of their
        // own, so the animation runs at the test's pace.
        ShadowChoreographer.setPaused(true);
        canvas.performClick();
        idle(1000);
        assertNotEquals("half drawn after 1 s", Color.BLACK, pixelAt(canvas, 85, 90));
        idle(1200);
        assertEquals(Color.BLACK, pixelAt(canvas, 85, 90));
        assertFalse(undo.isHidden());
        canvas.performClick();
        idle(2200);
        canvas.performClick();
        idle(2200);
        assertEquals(Color.BLACK, pixelAt(canvas, 35, 65));
        final Bitmap allDrawn = Host.screen(canvas);
        canvas.performClick();
        idle(2200);
        assertTrue("no fourth path", allDrawn.sameAs(Host.screen(canvas)));

        undo.performClick();
        assertNotEquals(Color.BLACK, pixelAt(canvas, 35, 65));
        assertEquals(Color.BLACK, pixelAt(canvas, 45, 80));
        undo.performClick();
        undo.performClick();
        assertNotEquals(Color.BLACK, pixelAt(canvas, 85, 90));
        assertTrue(undo.isHidden());
        Host.save(allDrawn, "target/main-screen.png");
    }

    @Test
    public void backAsksOnceAndYesFinishesAfterTheProgress() {
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        idle(2300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_msg), shadowOf(dialog).getMessage());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertSame("no second dialog within 2.3 s", dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(2300);
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        final AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, second);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2100);
        assertFalse(main.isFinishing());
        idle(200);
        assertTrue(main.isFinishing());
    }
}
