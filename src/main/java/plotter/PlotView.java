/*
 * Custom view that draws a light grey frame and then each series as a stroked path. x comes from
 * the hour and y from the value rescaled to that series' own range. setSeries replaces the data
 * and requests a redraw; onDraw recomputes everything from the fields on each pass.
 */
package plotter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The plot: each series of {hour of the day, value} pairs drawn as a line over the day's 24 hours,
 * scaled from its own smallest to its largest value (the parameters have different units), series
 * i in colour(i).
 */
public class PlotView extends View {

    /**
     * Seven colours; colour(i) wraps with modulo, so series 7 reuses blue.
     */
    private static final int[] COLOURS = {Color.BLUE, Color.RED, 0xFF008000, Color.MAGENTA,
            0xFFFF8000, 0xFF008080, Color.BLACK};

    public final ArrayList<List<float[]>> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public static int colour(int i) {
        return COLOURS[i % COLOURS.length];
    }

    public void setSeries(List<List<float[]>> values) {
        series.clear();
        series.addAll(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame and lines are inset by the stroke width so the 4-pixel strokes are not clipped
        // at the view's edges.
        float inset = paint.getStrokeWidth();
        float width = getWidth() - 2 * inset;
        float height = getHeight() - 2 * inset;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(inset, inset, inset + width, inset + height, paint);
        for (int i = 0; i < series.size(); i++) {
            List<float[]> points = series.get(i);
            // An empty series leaves min and max at these extremes, but its path stays empty, so
            // nothing is drawn for it.
            float min = Float.MAX_VALUE;
            float max = -Float.MAX_VALUE;
            for (float[] point : points) {
                min = Math.min(min, point[1]);
                max = Math.max(max, point[1]);
            }
            if (max == min) {
                // a series of one value is drawn across the middle
                min -= 1;
                max += 1;
            }
            // Example: values 2 to 6 give range 4, so value 4 lands at half height. A constant 5
            // becomes 4 to 6, range 2, and sits in the middle.
            float range = max - min;
            Path line = new Path();
            for (int j = 0; j < points.size(); j++) {
                // Hour 0 maps to the left inset and hour 24 to the frame's right edge; hour 12
                // falls in the middle.
                float x = inset + points.get(j)[0] / 24 * width;
                // y is flipped because screen y grows downwards: min maps to the bottom of the
                // frame and max to the top.
                float y = inset + height - (points.get(j)[1] - min) / range * height;
                if (j == 0) {
                    line.moveTo(x, y);
                }
                // from the first point too, so that a single point shows as a dot
                line.lineTo(x, y);
            }
            paint.setColor(colour(i));
            canvas.drawPath(line, paint);
        }
    }
}
