/*
 * Draws a full grey ring and, over it, a green arc whose sweep follows progress. Values are
 * clamped to the range 0 to 1, and each change redraws the view.
 */
package ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled clockwise from the top, on a scale of 0 to 1.
 */
public class CircularProgress extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 6 dp, converted to pixels with the screen density.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        bar.setStyle(Paint.Style.STROKE);
        bar.setStrokeWidth(stroke);
        bar.setStrokeCap(Paint.Cap.ROUND);
        bar.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped: 1.4 becomes 1, and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are inset by half a stroke, because a stroke is centred on its path and would
        // otherwise be clipped at the view's edges.
        float inset = track.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, track);
        // Starting at -90 degrees puts the start at the top. A progress of 0.25 sweeps 90 degrees
        // clockwise, to the right-hand side.
        canvas.drawArc(bounds, -90, 360 * progress, false, bar);
    }
}
