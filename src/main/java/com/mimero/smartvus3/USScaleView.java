/*
 * Draws a vertical ruler: a white line down the left edge, then horizontal ticks that alternate
 * between full width and 60% width, then a filled, left-pointing triangle in the given colour for
 * each value. scale is value units per pixel, so a value v sits at y = v / scale.
 */
package com.mimero.smartvus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class USScaleView extends View {
    /**
     * Units per pixel; the default 0.2 puts a tick every 25 px and value 10 at y = 50.
     */
    public double scale = 0.2;
    protected float[] values;
    protected int color;

    public USScaleView(Context context) {
        super(context);
    }

    public USScaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public USScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing false for refresh lets a caller change both scale and values and then invalidate
     * once.
     */
    public void applyScale(float scale, boolean refresh) {
        this.scale = scale;
        if (refresh)
            invalidate();
    }

    public void setValues(float[] values, int color) {
        setValues(values, color, true);
    }

    public void setValues(float[] values, int color, boolean refresh) {
        this.values = values;
        this.color = color;
        if (refresh)
            invalidate();
    }

    public void setScale(float scale) {
        applyScale(scale, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = this.getWidth();
        float height = this.getHeight();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(5.0f);
        float y = 1;
        canvas.drawLine(0, 0, 0, height, paint);
        boolean isLong = true;
        // height cancels out, which leaves 5 / scale pixels, so ticks mark every 5 units: scale
        // 0.2 gives 25 px.
        float increase = (float)(height / (height * scale) * 5.0);
        while (y <= height) {
            if (isLong) {
                canvas.drawLine(0, y, width, y, paint);
            } else {
                canvas.drawLine(0, y, width * 0.6f, y, paint);
            }

            isLong = !isLong;
            y += increase;
        }

        // color stays 0, fully transparent, until setValues is called.
        paint.setColor(color);

        if (values == null)
            return;

        // Each marker has its tip on the left edge and is 20 px wide and 30 px tall, centred on
        // its value's row.
        for (int i = 0; i < values.length; i++) {
            Path shapePath = new Path();
            shapePath.moveTo(0, (float)(values[i] / scale));
            shapePath.lineTo(20, (float)(values[i] / scale - 15));
            shapePath.lineTo(20, (float)(values[i] / scale + 15));
            shapePath.close();
            canvas.drawPath(shapePath, paint);
        }
    }
}
