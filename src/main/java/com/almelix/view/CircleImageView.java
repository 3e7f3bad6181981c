/*
 * Draws its drawable as a disc instead of a rectangle. Each onDraw paints up to three layers in
 * order: a filled circle in the fill colour, the picture through a BitmapShader scaled to
 * centre-crop into the circle, and a stroked ring for the border. The shader is rebuilt only when
 * getDrawable returns a different object; otherwise the cached bitmap and shader are reused, and
 * only the matrix is recomputed for the current size and padding.
 */
package com.almelix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.almelix.kafeiji.R;

/**
 * An ImageView that shows its picture cropped to the centre circle, on an optional fill colour,
 * with an optional border ring (outside the picture, or over it when civ_border_overlay is set).
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    private int borderWidth;
    private int borderColor;
    private boolean borderOverlay;
    private int fillColor;

    /** The drawable the shader was made from; a new drawable makes a new shader. */
    private Drawable shaderDrawable;
    /**
     * Bitmap behind the current shader, kept in step with shaderDrawable; null when there is no
     * drawable.
     */
    private Bitmap bitmap;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A border width of 0 means no ring is drawn, and a transparent fill means no fill circle
        // is drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float outer = Math.min(width, height) / 2f;
        // Example: content 100x80 with a 4px border gives outer 40; the picture radius is 36, or
        // 40 with overlay, where the ring is then drawn over the picture's edge.
        float radius = borderOverlay ? outer : outer - borderWidth;

        if (fillColor != Color.TRANSPARENT) {
            fillPaint.setColor(fillColor);
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }

        Drawable drawable = getDrawable();
        // This is a reference comparison, so a drawable whose content changes in place while
        // remaining the same object keeps the old bitmap.
        if (drawable != shaderDrawable) {
            shaderDrawable = drawable;
            bitmap = toBitmap(drawable);
            bitmapPaint.setShader(bitmap == null ? null
                    : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        if (bitmap != null) {
            // centre crop the picture onto the circle's square
            float side = radius * 2;
            // The larger scale makes the picture cover the square, and the overflow on one axis
            // falls outside the circle. Example: side 72 and a 144x96 bitmap give max(0.5, 0.75) =
            // 0.75, so 108x72, shifted left by 18px past the square's left edge to centre it.
            float scale = Math.max(side / bitmap.getWidth(), side / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
            canvas.drawCircle(cx, cy, radius, bitmapPaint);
        }

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // The stroke is centred on its path, so a radius of outer minus half the width puts
            // the ring's outer edge exactly on the content bound.
            canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        // A ColorDrawable has no intrinsic size, and a 2x2 bitmap of one colour stretches to any
        // size under the shader. Other drawables without a size fall back to the view's size, kept
        // at least 1 because createBitmap rejects 0.
        int w = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
        int h = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = Math.max(getWidth(), 1);
            h = Math.max(getHeight(), 1);
        }
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return b;
    }
}
