/*
 * Holds a drawing mode and, only when that mode is LINE, its own copies of the given path and
 * paint; the other constructor arguments are not kept. After reset both getters return null.
 */
package com.bradezo.howtodraw;

import android.graphics.Paint;
import android.graphics.Path;

public class DrawStroke {
    private DrawMode mode;
    private Path path;
    private Paint paint;

    public DrawStroke(final int target, final int brush, final Path p, final DrawMode mode, final int shaderOffsetX, final Paint brushPaint) {
        this.mode = mode;
        if (mode == DrawMode.LINE) {
            this.path = new Path(p);
            this.paint = new Paint(brushPaint);
        }
    }

    public void reset() {
        path = null;
        paint = null;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }

    public enum DrawMode {
        FILL, FILL_SHADER, LINE, MAGIC
    }
}
