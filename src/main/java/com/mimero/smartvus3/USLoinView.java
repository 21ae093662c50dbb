/*
 * Draws measurement overlays from a TraceResult whose scale, limit and offset values are pixel
 * rows and whose reference converts one row to millimetres. When the result is flagged, each
 * boundary row that is set gets a short dashed blue line centred in the view, and the outline path
 * is drawn in white. Otherwise the mode picks full-width lines (modes 3 and 4) or the outline (any
 * other mode). Back fat, loin depth and loin area readouts come from the three private getters and
 * are drawn as text rows at the left, from half height down.
 */
package com.mimero.smartvus3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.us.ss.R;

import java.text.DecimalFormat;

public class USLoinView extends View {
    /**
     * Set through setMeasure; onDraw and every getter read it without a null check, so it has to
     * be set before the view first draws.
     */
    private TraceResult measure;

    public USLoinView(Context context) {
        super(context);
    }

    public USLoinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public USLoinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Back fat is the row gap from scale down to limit times the millimetres per row: scale 100,
     * limit 150 and reference 0.2 give 50 × 0.2 = 10.0 mm.
     */
    private String getBackFat() {
        double realYSize = measure.getReference();
        double backFatRows = measure.getLimit() - measure.getScale();
        double backFat = (float) (realYSize * backFatRows);

        // One decimal place and at least one integer digit: 9.96 prints as 10.0 and 0.04 as 0.0.
        DecimalFormat decimalFormat=new DecimalFormat("##0.0");
        String stringBackFat = getResources().getString(R.string.BackFact) + "：" + decimalFormat.format(backFat) + "mm";
        return stringBackFat;
    }

    /**
     * Estimates the outline's area by counting 10-pixel grid points inside it, so each hit stands
     * for 100 square pixels; it returns an empty string when there is no path or no point is hit.
     */
    private String getLoinArea() {

        if (measure.getPath().toPath() == null)
            return "";

        double realYSize = measure.getReference();
        // Pixels are taken as square, so the same millimetres-per-row factor serves both axes.
        double realXSize = realYSize;
        RectF bounds = new RectF();
        measure.getPath().toPath().computeBounds(bounds, true);
        Region region = new Region();
        // The clip region is the outline's own bounding box, rounded outward to int, so the region
        // holds the whole filled outline.
        region.setPath(measure.getPath().toPath(), new Region((int)bounds.left, (int)bounds.top, (int)Math.ceil(bounds.right), (int)Math.ceil(bounds.bottom)));
        // Sample the region on a 10px grid to estimate its area
        int count = 0;
        // Only points inside the view are tried, at multiples of 10 from 0: a 1080 × 720 view
        // gives 108 × 72 samples, and parts of the outline beyond the view's edges are not
        // counted.
        for (int x = 0; x < getWidth()/10; x++)
            for (int y = 0; y < getHeight()/10; y++) {
                if (region.contains(x * 10, y * 10))
                    count++;
            }

        if (count == 0)
            return "";

        // Hits × 100 px² × (mm per px)² gives mm², and dividing by 100 turns that into cm²: 50
        // hits at 0.2 mm per px give 100 × 50 × 0.04 / 100 = 2.0 cm².
        double area = (float) (100 * count * realXSize * realYSize / 100.0);

        DecimalFormat decimalFormat=new DecimalFormat("##0.0");
        String stringArea = getResources().getString(R.string.LoinArea) + "：" + decimalFormat.format(area) + "cm²";
        return stringArea;
    }

    /**
     * Loin depth is the row gap from limit down to offset times the reference, so limit 150,
     * offset 400 and reference 0.2 give 50.0 mm; it returns null while no offset row is set, and
     * callers check for that before drawing.
     */
    private String getLoinDepth() {

        String stringLoinDepth;

        if (measure.getOffset() <= 0)
            return null;

        double realYSize = measure.getReference();

        double loinDepthRows = measure.getOffset() - measure.getLimit();
        double loinDepth = (float)(realYSize * loinDepthRows);

        DecimalFormat decimalFormat=new DecimalFormat("##0.0");
        stringLoinDepth = getResources().getString(R.string.LoinDepth) + "：" + decimalFormat.format(loinDepth) + "mm";
        return stringLoinDepth;
    }

    /**
     * Stores the given result and asks for a redraw; later changes made to that same object show
     * only at the next redraw.
     */
    public void setMeasure(TraceResult measure) {
        this.measure = measure;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // New paints are built on every draw; this dashed paint serves both the lines and the
        // outline and is recoloured per branch.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(1);
        // Dashes of 10 px on and 10 px off, starting 1 px into the pattern.
        PathEffect effects = new DashPathEffect(new float[]{10,10, 10, 10}, 1);
        paint.setPathEffect(effects);

        // Text rows sit at half height, then 50 and 100 px lower, for back fat, depth and area,
        // each starting 40 px from the left.
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(2);
        textPaint.setTextSize(40);

        // A flagged result with an offset row shows up to three lines and both millimetre
        // readouts; with only a limit row it shows scale and limit lines and back fat; with
        // neither it shows just the outline.
        if (measure.isFlagged()) {
            textPaint.setColor(Color.WHITE);

            if (measure.getOffset() > 0) {

                paint.setColor(Color.BLUE);

                // A line is drawn only for a positive row, so 0 or less means that boundary is not
                // set; the lines run 100 px either side of the horizontal middle.
                if (measure.getScale() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(getWidth() / 2  - 100, measure.getScale());
                    shapePath.lineTo(getWidth() / 2  + 100, measure.getScale());
                    canvas.drawPath(shapePath, paint);
                }

                if (measure.getLimit() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(getWidth() / 2  - 100, measure.getLimit());
                    shapePath.lineTo(getWidth() / 2  + 100, measure.getLimit());
                    canvas.drawPath(shapePath, paint);
                }

                if (measure.getOffset() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(getWidth() / 2  - 100, measure.getOffset());
                    shapePath.lineTo(getWidth() / 2  + 100, measure.getOffset());
                    canvas.drawPath(shapePath, paint);
                }
                if (getBackFat() != null)
                    canvas.drawText(getBackFat(), 40, getHeight()/2, textPaint);
                if (getLoinDepth() != null)
                    canvas.drawText(getLoinDepth(), 40, getHeight()/2+50, textPaint);

            } else if (measure.getLimit() > 0) {

                paint.setColor(Color.BLUE);

                if (measure.getScale() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(getWidth() / 2  - 100, measure.getScale());
                    shapePath.lineTo(getWidth() / 2  + 100, measure.getScale());
                    canvas.drawPath(shapePath, paint);
                }

                if (measure.getLimit() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(getWidth() / 2  - 100, measure.getLimit());
                    shapePath.lineTo(getWidth() / 2  + 100, measure.getLimit());
                    canvas.drawPath(shapePath, paint);
                }

                if (getBackFat() != null)
                    canvas.drawText(getBackFat(), 40, getHeight()/2, textPaint);
            }

            // In the flagged case a missing outline ends the draw here, after the lines and
            // readouts.
            if (measure.getPath().toPath() == null)
                return;

            paint.setColor(Color.WHITE);
            canvas.drawPath(measure.getPath().toPath(), paint);
            // The area row is drawn even when getLoinArea finds no hit, and the empty string then
            // draws nothing.
            canvas.drawText(getLoinArea(), 40, getHeight()/2 + 100, textPaint);
        } else {
            // Unflagged results use yellow text; every mode except 5 gets a dashed blue vertical
            // guide through the middle, while mode 5 draws in white.
            textPaint.setColor(Color.YELLOW);
            if (measure.getMode() != 5) {
                paint.setColor(Color.BLUE);
                Path shapePath = new Path();
                shapePath.moveTo(getWidth() / 2, 0);
                shapePath.lineTo(getWidth() / 2, getHeight());
                canvas.drawPath(shapePath, paint);
            } else {
                paint.setColor(Color.WHITE);
            }

            // Mode 4 draws scale, limit and offset lines across the full width with both readouts;
            // mode 3 draws only scale and limit, with back fat.
            if (measure.getMode() == 4) {
                if (measure.getScale() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(0, measure.getScale());
                    shapePath.lineTo(getWidth(), measure.getScale());
                    canvas.drawPath(shapePath, paint);
                }

                if (measure.getLimit() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(0, measure.getLimit());
                    shapePath.lineTo(getWidth(), measure.getLimit());
                    canvas.drawPath(shapePath, paint);
                }

                if (measure.getOffset() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(0, measure.getOffset());
                    shapePath.lineTo(getWidth(), measure.getOffset());
                    canvas.drawPath(shapePath, paint);
                }
                if (getBackFat() != null)
                    canvas.drawText(getBackFat(), 40, getHeight() / 2, textPaint);
                if (getLoinDepth() != null)
                    canvas.drawText(getLoinDepth(), 40, getHeight() / 2 + 50, textPaint);
            } else if (measure.getMode() == 3) {
                if (measure.getScale() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(0, measure.getScale());
                    shapePath.lineTo(getWidth(), measure.getScale());
                    canvas.drawPath(shapePath, paint);
                }

                if (measure.getLimit() > 0) {
                    Path shapePath = new Path();
                    shapePath.moveTo(0, measure.getLimit());
                    shapePath.lineTo(getWidth(), measure.getLimit());
                    canvas.drawPath(shapePath, paint);
                }
                if (getBackFat() != null)
                    canvas.drawText(getBackFat(), 40, getHeight() / 2, textPaint);
            } else {
                // Any other mode draws the outline when there is one, and the area readout.
                if (measure.getPath().toPath() != null)
                    canvas.drawPath(measure.getPath().toPath(), paint);
                canvas.drawText(getLoinArea(), 40, getHeight()/2 + 100, textPaint);
            }
        }
    }

}
