/*
 * Draws one line of text rotated about the view's centre by the set angle, starting at the set x,
 * with its baseline 10 px below mid-height.
 */
package com.mimero.smartvus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VerticalTextView extends View {
    private String text = new String();
    private Paint paint = new Paint();
    private int rotateAngle = 0;
    private float coordinateX = 0;
    private float coordinateY = 0;

    /**
     * Only this constructor sets fill style and a 2 px stroke; views built from XML keep the
     * field's default Paint.
     */
    public VerticalTextView(Context context) {
        super(context);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
    }

    public VerticalTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole canvas is rotated before drawing, so x is measured along the rotated axis.
        canvas.rotate(rotateAngle, getWidth()/2, getHeight()/2);

        if (text != null && !text.isEmpty()) {
            Log.d("tttt", "onDraw: ---" + text);
            canvas.drawText(text, coordinateX, getHeight() / 2 + 10, paint);
        }

        super.onDraw(canvas);
    }

    /**
     * The angle, colour, size and x setters do not invalidate; they show at the next redraw, such
     * as the one setText requests.
     */
    public void setRotateAngle(int angle) {
        rotateAngle = angle;
    }

    public void setText(String text) {
        this.text = text;
        Log.d("tttt", "setText: ---" + text);
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setTextColor(String color) {
        paint.setColor(Color.parseColor(color));
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setCoordinateX(float x) {
        coordinateX = x;
    }

    public void setCoordinateY(float y) {
        coordinateY = y;
    }
}
