package com.mimero.smartvus3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ultrasound.imaging.ImagePipeline;
import ultrasound.imaging.Packet;

/**
 * Shows the pipeline's picture of a frame at the pipeline's scale, centred across and aligned to
 * the top, since the ruler and the loin overlay count rows from the top.
 */
public class USImageView extends ImageView {

    public USImageView(Context context) {
        super(context);
    }

    public USImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public USImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mirror (the viewer's "R-R" state) flips the image left to right.
     */
    public void showFrame(Packet packet, ImagePipeline pipeline, boolean mirror) {
        Bitmap bitmap = pipeline.renderFrame(packet);
        float scale = pipeline.getScale();
        float width = bitmap.getWidth() * scale;
        Matrix matrix = new Matrix();
        // A negative x scale flips the image about x = 0, so it lies left of the origin until
        // translated.
        matrix.setScale(mirror ? -scale : scale, scale);
        // With view 1080 and scaled width 800, the offset is 140. Mirrored it is 940, and the
        // flipped image spans 140 to 940 the same way.
        matrix.postTranslate(mirror ? (getWidth() + width) / 2 : (getWidth() - width) / 2, 0);
        // ImageView uses the image matrix only with ScaleType.MATRIX.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setImageBitmap(bitmap);
    }
}
