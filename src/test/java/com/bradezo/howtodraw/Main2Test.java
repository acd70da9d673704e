package com.bradezo.howtodraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Main2Test {
    private Main2 main2;
    private AnimatedPathView2 canvas;

    @Before
    public void openTheTraceScreenAndPickTheHouse() {
        main2 = Robolectric.buildActivity(Main2.class).setup().get();
        canvas = main2.findViewById(R.id.animated_path);
        Host.pick(main2, 0);
        assertEquals(0, Main2.pageIndex);
    }

    private void swipe(final float y) {
        final long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, y, 0));
    }

    private void click(final int id) {
        main2.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(final AlertDialog dialog, final int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dotted guide passes near this point of the 100 x 100 SVG. */
    private boolean guideNear(final float svgX, final float svgY) {
        final Bitmap screen = Host.screen(canvas);
        final Point point = Host.onView(canvas, svgX, svgY);
        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                if (Color.alpha(screen.getPixel(point.x + dx, point.y + dy)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void pickColour(final boolean ok) {
        click(R.id.choose_color);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final View satVal = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // Full saturation and brightness at the picker's starting hue, red.
        final long now = SystemClock.uptimeMillis();
        satVal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, satVal.getWidth() + 10, -10, 0));
        satVal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, satVal.getWidth() + 10, -10, 0));
        press(dialog, ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void traceTheGuideWithWidthsColoursUndoAndClear() {
        click(R.id.next);
        click(R.id.next);
        assertTrue("walls", guideNear(20, 70));
        assertTrue("roof", guideNear(50, 15));
        click(R.id.prev);
        assertTrue(guideNear(20, 70));
        assertFalse(guideNear(50, 15));

        swipe(100);
        assertEquals(Color.BLACK, AnimatedPathView2.drawingBitmap.getPixel(100, 100));
        assertEquals(0, AnimatedPathView2.drawingBitmap.getPixel(100, 106));
        click(R.id.mode);
        swipe(200);
        assertEquals(Color.BLACK, AnimatedPathView2.drawingBitmap.getPixel(100, 208));
        pickColour(true);
        swipe(300);
        assertEquals(Color.RED, AnimatedPathView2.drawingBitmap.getPixel(100, 300));
        pickColour(false);
        assertEquals(Color.RED, Main2.brushColor);
        Host.save(Host.screen(canvas), "target/trace-screen.png");

        click(R.id.undo);
        assertEquals(0, AnimatedPathView2.drawingBitmap.getPixel(100, 300));
        assertEquals(Color.BLACK, AnimatedPathView2.drawingBitmap.getPixel(100, 200));
        assertEquals(Color.BLACK, AnimatedPathView2.drawingBitmap.getPixel(100, 100));

        click(R.id.clear);
        final AlertDialog erase = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main2.getString(R.string.erase_msg), shadowOf(erase).getMessage());
        press(erase, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, AnimatedPathView2.drawingBitmap.getPixel(100, 100));
        click(R.id.clear);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AnimatedPathView2.drawingBitmap.sameAs(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue("the guide stays", guideNear(20, 70));

        // The boat replaces the house: its hull is the first step.
        click(R.id.images);
        Host.pick(main2, 2);
        click(R.id.next);
        assertTrue(guideNear(80, 70));
        assertFalse(guideNear(20, 88));
    }

    @Test
    public void modeCyclesTheBrushWidths() {
        final float[] widths = {20, 40, 5, 20};
        for (final float width : widths) {
            click(R.id.mode);
            assertEquals(width, canvas.drawPaint.getStrokeWidth(), 0);
        }
    }

    @Test
    public void menuTogglesAndBackExitsAfterHalfASecond() {
        final View menu = main2.findViewById(R.id.horizontalScrollView);
        click(R.id.main_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(R.id.main_menu);
        assertEquals(View.GONE, menu.getVisibility());

        click(R.id.next);
        main2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main2.getString(R.string.exit_msg), shadowOf(exit).getMessage());
        press(exit, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(main2.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(main2.isFinishing());

        // Opened again, and the grid left before a drawing is picked: the arrows and the canvas
        // work on an empty drawing.
        final Main2 again = Robolectric.buildActivity(Main2.class).setup().get();
        again.findViewById(R.id.next).performClick();
        Host.screen(again.findViewById(R.id.animated_path));
    }

    @Test
    public void shareSavesTheDrawingAsPngAndOffersItThroughTheProvider() throws IOException {
        swipe(100);
        swipe(200);
        click(R.id.share);

        final File[] saved = new File(Environment.getExternalStorageDirectory(), "HowToDraw").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("HowToDraw\\d+\\.png"));
        final byte[] bytes = Files.readAllBytes(saved[0].toPath());
        final Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(Color.WHITE, png.getPixel(5, 5));
        assertEquals(Color.BLACK, png.getPixel(100, 100));
        assertEquals(Color.BLACK, png.getPixel(100, 200));

        final Intent chooser = shadowOf(main2).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.bradezo.howtodraw.provider", uri.getAuthority());
        assertEquals(saved[0].getName(), uri.getLastPathSegment());
    }

    @Test
    public void whenTheFileCannotBeWrittenNothingIsShared() throws IOException {
        shadowOf(main2).getNextStartedActivity();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HowToDraw").createNewFile());
        click(R.id.share);
        assertNull(shadowOf(main2).getNextStartedActivity());
    }

    @Test
    public void withoutThePermissionShareAsksForItAgain() {
        final ShadowActivity.PermissionsRequest atCreate = shadowOf(main2).getLastRequestedPermission();
        assertEquals(200, atCreate.requestCode);
        try {
            // An interrupted request comes back with no results: not granted.
            shadowOf(main2).internalCallDispatchActivityResult("@android:requestPermissions:", Main2.permissionRequestCode, Activity.RESULT_CANCELED, null);
            assertFalse(Main2.writePermissionGranted);
            // The host answers the request: denied.
            Main2.writePermissionGranted = true;
            shadowOf(main2).internalCallDispatchActivityResult("@android:requestPermissions:", Main2.permissionRequestCode, Activity.RESULT_OK,
                    new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, Main2.permissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
            assertFalse(Main2.writePermissionGranted);
            click(R.id.share);
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main2.getString(R.string.request_write_permission), shadowOf(dialog).getMessage());
            assertSame(atCreate, shadowOf(main2).getLastRequestedPermission());
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertNotSame(atCreate, shadowOf(main2).getLastRequestedPermission());
            assertEquals(200, shadowOf(main2).getLastRequestedPermission().requestCode);
            assertFalse("nothing saved", new File(Environment.getExternalStorageDirectory(), "HowToDraw").exists());

            // Asked once already, so a new trace screen does not ask at create.
            final Main2 again = Robolectric.buildActivity(Main2.class).setup().get();
            assertNull(shadowOf(again).getLastRequestedPermission());
        } finally {
            Main2.writePermissionGranted = true;
        }
    }
}
