/*
 * Viewer shown when there is no image: it ignores packets and shows placeholder depth and gain, a
 * frozen-state label and a 0/0 count. setActivity inflates one of two layouts depending on the
 * shared live-mode flag, binds the labels and starts a one-second Timer. On each tick,
 * TimeTickTask posts message 100001 to this viewer's TimeHandler, which calls updateTime. The
 * clock label is therefore set on the handler's thread, not the timer thread.
 */
package com.mimero.smartvus3;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ultrasound.imaging.Packet;

import com.us.ss.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class NullViewer extends Viewer {
    TextView timeLabel;
    TextView gainLabel;
    TextView zoomLabel;
    /**
     * Same value that TimeTickTask sends and TimeHandler matches.
     */
    private final int tickWhat = 100001;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating this
     * instance, so the first getInstance call decides which thread runs updateTime; on a thread
     * without a Looper it throws.
     */
    Handler handler = new TimeHandler(this);


    protected static NullViewer instance;
    /**
     * Creates the single shared instance on first use; synchronized so two threads cannot each
     * create one.
     */
    public static synchronized NullViewer getInstance() {
        if (instance == null) {
            instance = new NullViewer();
        }
        return instance;
    }
    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        // The layout follows the static live-mode flag at the time of this call; setLiveMode later
        // does not re-inflate it.
        if(Viewer.liveMode)
            view = this.activity.getLayoutInflater().inflate(R.layout.null_viewer,null);
        else
            view = this.activity.getLayoutInflater().inflate(R.layout.null_viewer_phpne,null);
        timeLabel = (TextView) view.findViewById(R.id.null_timelabel);
        zoomLabel = (TextView) view.findViewById(R.id.null_zoomlabel);
        gainLabel = (TextView) view.findViewById(R.id.null_gainlabel);
        patientView = (LinearLayout) view.findViewById(R.id.null_patient_view);
        liveLabel = (TextView) view.findViewById(R.id.null_live_label);
        countLabel = (TextView) view.findViewById(R.id.null_count_label);
        // Each call to setActivity creates and schedules its own Timer.
        startTimer();

        zoomLabel.setText("D: --");
        gainLabel.setText("GN: --");
        liveLabel.setText(view.getResources().getString(R.string.freeze));
        countLabel.setText("0/0");
    }

    /**
     * Packets are ignored; this viewer draws no image data.
     */
    @Override
    public void update(Packet packet) {
    }
    public void startTimer(){
        Timer timer = new Timer();
        // Timer provides task scheduling functionality
        TimeTickTask task = new TimeTickTask(this);
        // TimeTickTask inherits from TimerTask, we take it as an task for precisely this.
        timer.schedule(task, 0, 1000);
    }


    //update time when the function is called
    public void updateTime()
    {
        // Formats with the default time zone, a 24-hour clock and seconds; it must run on the
        // thread that owns the label, which TimeHandler provides.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        timeLabel.setText(formatter.format(date));
    }
}
