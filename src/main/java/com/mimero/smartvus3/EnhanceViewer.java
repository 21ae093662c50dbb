/*
 * Enhanced-mode image viewer, kept as one shared instance, that reuses GeneralViewer's drawing and
 * adds three labels read from each packet. setActivity must be called before update: it inflates
 * one of two layouts, chosen by Viewer.liveMode, binds the view fields to that layout's widgets
 * and then attaches the listeners. update lets the parent draw first, then fills the ENH, DR and
 * frequency labels from the packet and its exam config.
 */
package com.mimero.smartvus3;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ultrasound.imaging.DataPacket;
import ultrasound.imaging.ImagePipeline;
import ultrasound.imaging.Packet;
import ultrasound.imaging.ScanBase;

import com.us.ss.R;

public class EnhanceViewer extends GeneralViewer {
    /**
     * Last packet seen by update and its exam config; both stay null until the first non-null
     * packet.
     */
    DataPacket enhanceState;
    ScanBase probeState;

    TextView enhLabel;
    TextView drLabel;
    TextView frequencyLabel;

    protected EnhanceViewer(){
    }

    protected static EnhanceViewer enhanceInstance = null;

    /**
     * Creates the instance on first use; being synchronized, two threads calling at once cannot
     * create two instances.
     */
    public static synchronized EnhanceViewer getInstance(){
        if (null == enhanceInstance){
            enhanceInstance = new EnhanceViewer();
        }
        return enhanceInstance;
    }

    @Override
    public void setActivity(Activity a){
        super.activity = a;

        LayoutInflater inflater;
        // Each call inflates a new view, so widget references from an earlier call point at
        // widgets that are no longer shown.
        if(Viewer.liveMode) {
            inflater = a.getLayoutInflater();
            view = inflater.inflate(R.layout.enhance_viewer, null);
        }
        else
        {
            inflater = a.getLayoutInflater();
            view = inflater.inflate(R.layout.enhance_viewer_phone, null);
        }

        imageView = (USImageView)view.findViewById(R.id.enhance_image);
        scaleView = (USScaleView)view.findViewById(R.id.enhance_scale);
        grayBarView = (ImageView)view.findViewById(R.id.enhance_grayBars);
        timeLabel = (TextView)view.findViewById(R.id.enhance_timelabel);
        gainLabel = (TextView)view.findViewById(R.id.enhance_gainlabel);
        zoomLabel = (TextView)view.findViewById(R.id.enhance_zoomlabel);
        patientView = (LinearLayout)view.findViewById(R.id.enhance_patient_view);
        controlView = (LinearLayout)view.findViewById(R.id.enhance_image_information_layout);

        enhLabel = (TextView)view.findViewById(R.id.enhance_enh);
        drLabel = (TextView)view.findViewById(R.id.enhance_dr);
        frequencyLabel = (TextView)view.findViewById(R.id.enhance_f);
        liveLabel = (TextView)view.findViewById(R.id.enhance_live_label);
        countLabel = (TextView) view.findViewById(R.id.enhance_count_label);

        loinView = (USLoinView) view.findViewById(R.id.enhance_loin);

        // Converts 7 mm to pixels from the display metrics; for example, about 88 px on a screen
        // with 320 dpi along x.
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 7, a.getResources().getDisplayMetrics());


        pregnancyLabel = (TextView)view.findViewById(R.id.enhance_pregstate_label);

        // Runs last so the listeners attach to the widgets bound above.
        initListeners();
    }

    @Override
    protected void applyScale(Packet packet, ImagePipeline pipeline){
        // The packet must be a DataPacket, or the cast throws.
        scaleView.applyScale(pipeline.getSampleSpacing(), false);
        scaleView.setValues(((DataPacket)packet).getSamples(), -1);
    }

    @Override
    public void showTrace(TraceResult measure)
    {
        super.showTrace(measure);
    }


    @Override
    protected void initListeners(){
        super.initListeners();
    }

    @Override
    public void update(Packet packet){
        super.update(packet);

        // Returns after the parent update, so a null packet leaves these three labels with their
        // previous text.
        if(packet == null)
            return;

        enhanceState = (DataPacket)packet;
        // examConfig must be a ScanBase, or the cast throws.
        probeState = (ScanBase)packet.examConfig;

        enhLabel.setText("ENH: " + enhanceState.status);
        drLabel.setText("DR: " + enhanceState.sampleCount);

        // valid marks harmonic imaging, which shows the harmonic frequency
        if (enhanceState.valid)
        {
            // For example, a valid packet whose config has maxDepth 5 shows "F: H5 MHz"; otherwise
            // the minDepth value is shown with no H.
            frequencyLabel.setText("F: H" + probeState.sensorParams.maxDepth + " MHz");
        }
        else
        {
            frequencyLabel.setText("F: " + probeState.sensorParams.minDepth + " MHz");
        }
    }
}
