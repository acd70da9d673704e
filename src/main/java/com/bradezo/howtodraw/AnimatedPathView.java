package com.bradezo.howtodraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the finished strokes whole and the current one up to the fraction set by setPercentage.
 */
public class AnimatedPathView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> finishedPaths = new ArrayList<>();
    private final Path segment = new Path();
    private Path path;
    private PathMeasure measure;

    public AnimatedPathView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.BLACK);
    }

    public void setPath(final Path path) {
        this.path = path;
        measure = new PathMeasure(path, false);
        segment.reset();
        invalidate();
    }

    /**
     * Shows this fraction, 0 to 1, of the current path's length.
     */
    public void setPercentage(final float percentage) {
        segment.reset();
        if (measure != null) {
            measure.getSegment(0, measure.getLength() * percentage, segment, true);
        }
        invalidate();
    }

    /**
     * Keeps the current path drawn whole.
     */
    public void finishPath() {
        if (path != null) {
            finishedPaths.add(path);
            path = null;
            measure = null;
            segment.reset();
        }
    }

    public void undo() {
        if (!finishedPaths.isEmpty()) {
            finishedPaths.remove(finishedPaths.size() - 1);
        }
    }

    public void reset() {
        finishedPaths.clear();
        path = null;
        measure = null;
        segment.reset();
        invalidate();
    }

    public void release() {
        reset();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        for (final Path finished : finishedPaths) {
            canvas.drawPath(finished, paint);
        }
        canvas.drawPath(segment, paint);
    }
}
