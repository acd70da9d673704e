package com.bradezo.howtodraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the path elements of an SVG raw resource and renders them, in document order, scaled to
 * fit a given size.
 */
public class SvgPathCollector {
    private final List<String> pathData = new ArrayList<>();
    private final RectF viewBox = new RectF();

    /**
     * The callers hand in their drawing paint; reading and scaling paths needs none of it.
     */
    public SvgPathCollector(final Paint paint) {
    }

    public void loadSvg(final Context context, final int rawId) {
        pathData.clear();
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    final String[] box = parser.getAttributeValue(null, "viewBox").trim().split("[\\s,]+");
                    final float left = Float.parseFloat(box[0]);
                    final float top = Float.parseFloat(box[1]);
                    viewBox.set(left, top, left + Float.parseFloat(box[2]), top + Float.parseFloat(box[3]));
                } else if ("path".equals(parser.getName())) {
                    pathData.add(parser.getAttributeValue(null, "d"));
                }
            }
        } catch (final XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loaded paths, centred and scaled to fit width by height.
     */
    public List<PathEntry> renderPaths(final int width, final int height) {
        final Matrix matrix = new Matrix();
        matrix.setRectToRect(viewBox, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        final List<PathEntry> entries = new ArrayList<>(pathData.size());
        for (final String data : pathData) {
            final Path path = PathParser.createPathFromPathData(data);
            path.transform(matrix);
            entries.add(new PathEntry(path));
        }
        return entries;
    }

    public static class PathEntry {
        public final Path path;

        PathEntry(final Path path) {
            this.path = path;
        }
    }
}
