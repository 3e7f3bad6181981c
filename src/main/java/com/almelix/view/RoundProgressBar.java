/*
 * Draws a circular progress indicator. The constructor reads colours, sizes, max, the text flag
 * and the style from XML attributes, falling back to defaults. onDraw paints the full background
 * ring, then an arc (a pie in FILL style) sweeping progress/max of 360 degrees, then the
 * whole-number percentage. Progress is guarded by the object's lock, while the two active colours
 * are volatile and swapped by newColor. Both setters ask for a redraw with postInvalidate.
 */
package com.almelix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.almelix.kafeiji.R;

/**
 * A ring that fills clockwise from the top as the progress grows, with the percentage in its
 * middle. setProgress and newColor may be called from any thread.
 */
public class RoundProgressBar extends View {

    private static final int STROKE = 0;
    private static final int FILL = 1;

    /**
     * One Paint serves ring, arc and text, so onDraw sets style, stroke width and colour before
     * each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private boolean textIsDisplayable;
    private int style;

    /**
     * Read and written only under this object's lock through getProgress and setProgress, and
     * clamped to 0..max by setProgress.
     */
    private int progress;
    /** The colours in use; newColor(2) swaps ring and progress colours, newColor(1) restores them. */
    private volatile int ringColor;
    private volatile int arcColor;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF33B5E5);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF33B5E5);
        // The defaults scale with the device: 15 scaled pixels for text follows the user's font
        // size, and 5 dp sets the ring width.
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * getResources().getDisplayMetrics().scaledDensity);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        // Every value is copied out before the TypedArray is recycled, since it must not be read
        // afterwards.
        a.recycle();
        // Start in the normal scheme, the same one newColor(1) sets.
        ringColor = roundColor;
        arcColor = roundProgressColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2f;
        // Half the stroke is taken off so the ring fits inside the smaller side: for 200x100 px
        // and a 10 px ring, radius = 50 - 5 = 45 around (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
        float centreY = getHeight() / 2f;

        // Set again on each draw because the text step below leaves the shared paint in FILL style
        // with zero stroke width.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(centre, centreY, radius, paint);

        // Read once under the lock so the arc and the text use the same value even if another
        // thread calls setProgress meanwhile.
        int value = getProgress();
        oval.set(centre - radius, centreY - radius, centre + radius, centreY + radius);
        paint.setColor(arcColor);
        // Start angle -90 is twelve o'clock and the sweep goes clockwise: 30 of 100 sweeps 108
        // degrees. With useCenter the arc becomes a pie, and a zero sweep is skipped in that
        // style.
        if (style == FILL) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if (value != 0)
                canvas.drawArc(oval, -90, 360f * value / max, true, paint);
        } else {
            canvas.drawArc(oval, -90, 360f * value / max, false, paint);
        }

        // Truncated toward zero: 1 of 300 gives 0, so no text appears until a full percent is
        // reached.
        int percent = (int) (value * 100f / max);
        if (textIsDisplayable && percent != 0 && style == STROKE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            String text = percent + "%";
            float textWidth = paint.measureText(text);
            // Centred horizontally by the measured width; adding half the text size to the
            // baseline places it roughly mid-height.
            canvas.drawText(text, centre - textWidth / 2, centreY + textSize / 2, paint);
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Sets the progress, kept between 0 and max, and redraws; callable from any thread. */
    public synchronized void setProgress(int progress) {
        // Out-of-range values are clamped rather than rejected: -5 becomes 0, and 150 becomes 100
        // when max is 100.
        if (progress < 0)
            progress = 0;
        if (progress > max)
            progress = max;
        this.progress = progress;
        // postInvalidate rather than invalidate, so the redraw can be requested from a non-UI
        // thread.
        postInvalidate();
    }

    /** 1: ring in roundColor, progress in roundProgressColor; 2: the two swapped. */
    public void newColor(int type) {
        // Any type other than 2, not only 1, restores the normal colours.
        if (type == 2) {
            ringColor = roundProgressColor;
            arcColor = roundColor;
        } else {
            ringColor = roundColor;
            arcColor = roundProgressColor;
        }
        postInvalidate();
    }
}
