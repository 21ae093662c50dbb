/*
 * Keeps one shared viewer that draws incoming ultrasound packets into an inflated layout. update
 * picks an image pipeline from the live mode, probe type or rotation, shows the frame, scales the
 * pipeline's colour map onto the gray bar and fills the time, gain and depth labels. FlingListener
 * turns horizontal flings into handler messages 0x2001 and 0x2002 and vertical flings into flush
 * or close on the controller's queued frame. LoinTouchListener edits the trace on the loin view
 * through this viewer's fields. setActivity must run before update, showTrace or reset, because it
 * inflates the view and binds every child view.
 */
package com.mimero.smartvus3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ultrasound.imaging.ControllerListener;
import ultrasound.imaging.ExamConfig;
import ultrasound.imaging.ImageFrame;
import ultrasound.imaging.ImagePipeline;
import ultrasound.imaging.Packet;

import com.us.ss.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GeneralViewer extends Viewer {
    /**
     * Horizontal flings are sent only while the queued frame exists and is not busy; vertical
     * flings act only while it is busy.
     */
    protected class FlingListener extends GestureDetector.SimpleOnGestureListener {
        public FlingListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Distances are start minus end, so a swipe to the left gives a positive disX and
            // sends 0x2001, and a swipe upward gives a positive disY and flushes.
            float disX = e1.getX() - e2.getX();
            float disY = e1.getY() - e2.getY();

            float absX = Math.abs(disX);
            float absY = Math.abs(disY);

            ImageFrame frame = ControllerListener.getInstance(activity).getQueue();

            if (absX > absY) {
                if (frame != null && !frame.isBusy() && handler != null) {
                    Message msg;
                    if (disX > 0) {
                        msg = new Message();
                        msg.what = 0x2001;
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = 0x2002;
                        handler.sendMessage(msg);
                    }
                }
            } else {
                if (frame != null && frame.isBusy()) {
                    if (disY > 0) {
                        frame.flush();
                    } else {
                        frame.close();
                    }
                }
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    protected static GeneralViewer instance;
    /**
     * Receives the swipe messages; until setHandler is called FlingListener sends nothing.
     */
    protected Handler handler;

    GestureDetector gestureDetector;
    TextView timeLabel;
    TextView gainLabel;
    TextView zoomLabel;

    Packet frameData;
    ExamConfig header;
    ImagePipeline pipeline;
    float labelTextSize;

    USLoinView loinView;

    float offsetX1 = 0;
    float offsetY1 = 0;
    float offsetX2 = 0;
    float offsetY2 = 0;

    /**
     * Position of the last press and time of the last release, written by LoinTouchListener to
     * tell drags and double taps apart.
     */
    float touchX;
    float touchY;
    long lastTouchTime;

    /**
     * moved is set once a drag passes 100 px; consumed marks a press that unflagged the trace, so
     * the release that follows adds no closing segment.
     */
    boolean moved = false;
    boolean consumed = false;

    /**
     * Static, so the last drawn outline and its points outlive each LoinTouchListener until a
     * double tap either hands them to a trace or clears them.
     */
    static RecordedPath sharedPath = new RecordedPath();
    static ArrayList<RecordedPath.PathPoint> sharedPoints = new ArrayList<>();

    protected GeneralViewer() {
    }

    /**
     * Estimates the area inside the path by counting points of a 10 px grid over the loin view
     * that fall in the path's region. Returns null for a null path and "0" when no point is
     * inside.
     */
    String measureArea(Path path) {
        if (path == null)
            return null;

        ImagePipeline loinPipeline = ImagePipeline.getInstance("GENERAL_VIEW_DSCOR_LOIN");
        double spacing = loinPipeline.getSampleSpacing();

        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        // Clipping to the path's own bounds makes the region the filled interior of the path.
        region.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));

        int count = 0;
        for (int i = 0; i < loinView.getWidth() / 10; ++i) {
            for (int j = 0; j < loinView.getHeight() / 10; ++j) {
                if (region.contains(i * 10, j * 10)) {
                    ++count;
                }
            }
        }

        if (count == 0)
            return "0";
        // Each hit stands for 10x10 px, scaled by the spacing squared and divided by 100; for
        // example 50 hits at spacing 0.2 give 50*100*0.04/100 = 2.0 cm².
        float area = (float)(count * (10 * 10) * spacing * spacing / 100);
        DecimalFormat df = new DecimalFormat("##0.0");

        return df.format(area) + "cm\u00b2";
    }

    /**
     * Creates the single instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized GeneralViewer getInstance() {
        if (instance == null) {
            instance = new GeneralViewer();
        }
        return instance;
    }

    @Override
    public void setActivity(Activity a) {
        super.setActivity(a);

        // Both layouts must define every general_* id looked up below.
        if (Viewer.liveMode)
            view = activity.getLayoutInflater().inflate(R.layout.general_viewer, null);
        else
            view = activity.getLayoutInflater().inflate(R.layout.general_viewer_phone, null);

        scaleView = (USScaleView) view.findViewById(R.id.general_scale);
        imageView = (USImageView) view.findViewById(R.id.general_image);
        grayBarView = (ImageView) view.findViewById(R.id.general_grayBars);
        timeLabel = (TextView) view.findViewById(R.id.general_timelabel);
        gainLabel = (TextView) view.findViewById(R.id.general_gainlabel);
        zoomLabel = (TextView) view.findViewById(R.id.general_zoomlabel);
        patientView = (LinearLayout) view.findViewById(R.id.general_patient_view);
        controlView = (LinearLayout) view.findViewById(R.id.general_image_information_layout);
        liveLabel = (TextView) view.findViewById(R.id.general_live_label);
        countLabel = (TextView) view.findViewById(R.id.general_count_label);
        loinView = (USLoinView) view.findViewById(R.id.general_loin);
        // 7 mm converted to pixels for this display.
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 7, a.getResources().getDisplayMetrics());
        pregnancyLabel = (TextView) view.findViewById(R.id.general_pregstate_label);

        // Needs the inflated view, so it comes after the lookups.
        initListeners();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void update(Packet packet) {
        // Frames are skipped until layout gives the view a size, since the pipeline is configured
        // to the view's width and height.
        if (view.getHeight() <= 0 | view.getWidth() <= 0)
            return;

        if (packet == null)
            return;

        if (Viewer.liveMode) {
            if (packet != null && packet.examConfig != null) {
                String key;
                // Probe type 12 selects the loin pipeline, the same one measureArea reads its
                // spacing from. In live mode, a packet without examConfig keeps the pipeline
                // chosen earlier.
                if (MainActivity.probeTypeOf(packet.examConfig.rawSpec) == 12)
                    key = "GENERAL_VIEW_DSCOR_LOIN";
                else
                    key = "GENERAL_VIEW_DSCOR";
                pipeline = ImagePipeline.getInstance(key);
            }
        } else {
            // Rotation value 15 selects the portrait pipeline.
            String key = (MainActivity.currentRotation == 15)
                    ? "GENERAL_VIEW_DSCOR_PHONE_PORTRAIT"
                    : "GENERAL_VIEW_DSCOR_PHONE_LANDSCAPE";
            pipeline = ImagePipeline.getInstance(key);
        }
        // If configuration fails, the frame is dropped and frameData and header keep the previous
        // packet.
        if (!pipeline.configure(view.getWidth(), view.getHeight())) {
            return;
        }

        if (packet == null)
            return;

        frameData = packet;
        header = packet.examConfig;

        imageView.showFrame(packet, pipeline, active);

        applyScale(packet, pipeline);

        Bitmap colorMapImage = pipeline.buildColorMap(header);

        float color_w = colorMapImage.getWidth();//色标图像的宽度、高度
        float color_h = colorMapImage.getHeight();

        float gray_w = grayBarView.getWidth();
        float gray_h = grayBarView.getHeight();

        if (gray_h > 0 && gray_w > 0) {
            Matrix matrix = new Matrix();
            // Scales the colour map to the gray bar size; skipped while the gray bar has no size yet.
            matrix.setScale(gray_w / color_w, gray_h / color_h);

            Bitmap grayBarBitmap = Bitmap.createBitmap(colorMapImage, 0, 0, colorMapImage.getWidth(), colorMapImage.getHeight(), matrix, true);
            grayBarView.setImageBitmap(grayBarBitmap);
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeString = formatter.format(packet.timestamp);
        timeLabel.setText(timeString);
        gainLabel.setText("GN: " + packet.channel + "dB");
        // Depth is the mode's depth limit times getDepthMm for that mode, rounded to whole
        // millimetres.
        zoomLabel.setText("D: " + Math.round(packet.examConfig.settings.depthLimits[packet.mode] * packet.examConfig.settings.getDepthMm(packet.mode)) + "mm");
    }

    /**
     * Protected so a subclass can scale differently; here the scale view gets the pipeline's
     * sample spacing.
     */
    protected void applyScale(Packet packet, ImagePipeline pipeline) {
        scaleView.setScale(pipeline.getSampleSpacing());
    }

    /**
     * A null trace only hides the loin view and keeps the previous touch listener. Any other trace
     * installs a new LoinTouchListener, even when the trace is invalid and hidden.
     */
    public void showTrace(TraceResult measure) {
        if (measure == null) {
            loinView.setVisibility(View.INVISIBLE);
            return;
        }

        if (measure.isValid()) {
            loinView.setVisibility(View.VISIBLE);
            loinView.setMeasure(measure);
            loinView.setClickable(true);
        } else {
            loinView.setVisibility(View.INVISIBLE);
        }

        loinView.setOnTouchListener(new LoinTouchListener(this, measure));
    }

    /**
     * Also hides the last record's trace and image, so nothing of it stays if this one is not drawn.
     */
    @Override
    public void reset() {
        super.reset();
        showTrace(null);
        imageView.setImageDrawable(null);
    }

    protected void initListeners() {
        gestureDetector = new GestureDetector(activity, new FlingListener());

        // Marking the view clickable lets it keep receiving the rest of a gesture even though the
        // touch listener can return false.
        view.setOnTouchListener(new FocusTouchListener(this));
        view.setClickable(true);
        view.setLongClickable(true);
    }
}
