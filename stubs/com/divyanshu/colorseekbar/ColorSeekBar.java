/*
 * Stand-in for ColorSeekBar of the "com.divyanshu.colorseekbar" library, which no registry serves
 * here. It is NOT the real library: a small replacement written for this app from its callers. It
 * draws a hue bar and, while the user touches or drags along it, reports the colour under the
 * finger as an opaque RGB int.
 */
package com.divyanshu.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int rgb);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbX = 0;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        canvas.drawRect(0, h / 4f, getWidth(), h * 3 / 4f, barPaint);
        thumbPaint.setColor(colorAt(thumbX));
        canvas.drawCircle(thumbX, h / 2f, h / 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                thumbX = Math.max(0, Math.min(event.getX(), getWidth()));
                invalidate();
                if (listener != null) {
                    listener.onColorChangeListener(colorAt(thumbX));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Hue runs from 0 degrees at the left edge to 360 at the right, at full saturation and value.
     */
    private int colorAt(float x) {
        float hue = getWidth() > 0 ? 360f * x / getWidth() : 0;
        return Color.HSVToColor(new float[]{hue % 360f, 1f, 1f});
    }
}
