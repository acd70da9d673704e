package com.bradezo.howtodraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Trace canvas: the first Main2.pageIndex guide paths as dotted lines, and the finger strokes,
 * finished ones in drawingBitmap and the one in progress in drawingPath.
 */
public class AnimatedPathView2 extends View {
    public static Bitmap drawingBitmap;
    public static Path drawingPath = new Path();
    public final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int canvasWidth;
    public int canvasHeight;
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> guidePaths = new ArrayList<>();
    private final List<DrawStroke> strokes = new ArrayList<>();
    private Canvas drawingCanvas;

    public AnimatedPathView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(4);
        guidePaint.setColor(Color.GRAY);
        guidePaint.setPathEffect(new DashPathEffect(new float[]{4, 12}, 0));
    }

    public void addPath(final Path path) {
        guidePaths.add(path);
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            redrawStrokes();
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        redrawStrokes();
    }

    /**
     * Clears strokes and guide for a new drawing, whose paths Main2.reloadPages adds once this view
     * has its size.
     */
    public void resetDrawing() {
        guidePaths.clear();
        clear();
        invalidate();
        if (canvasWidth > 0) {
            Main2.reloadPages();
        }
    }

    public void release() {
        strokes.clear();
        if (drawingBitmap != null) {
            drawingBitmap.recycle();
            drawingBitmap = null;
        }
        drawingCanvas = null;
    }

    private void redrawStrokes() {
        if (drawingCanvas == null) {
            return;
        }
        drawingBitmap.eraseColor(Color.TRANSPARENT);
        for (final DrawStroke stroke : strokes) {
            drawingCanvas.drawPath(stroke.getPath(), stroke.getPaint());
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        canvasWidth = w;
        canvasHeight = h;
        drawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawingCanvas = new Canvas(drawingBitmap);
        redrawStrokes();
        Main2.reloadPages();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        for (int i = 0; i < Main2.pageIndex && i < guidePaths.size(); i++) {
            canvas.drawPath(guidePaths.get(i), guidePaint);
        }
        if (drawingBitmap != null) {
            canvas.drawBitmap(drawingBitmap, 0, 0, null);
        }
        canvas.drawPath(drawingPath, drawPaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPaint.setColor(Main2.brushColor);
                drawingPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drawingPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                drawingPath.lineTo(x, y);
                drawingCanvas.drawPath(drawingPath, drawPaint);
                strokes.add(new DrawStroke(0, Main2.brushMode, drawingPath, DrawStroke.DrawMode.LINE, 0, drawPaint));
                drawingPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }
}
