/*
 * Supplies the rows of the exam record list, choosing one of two layouts per record. Records whose
 * probe type is 12 or 14 get a loin row that shows back fat, loin depth and a traced area computed
 * from the record's trace. Every other record gets a pregnancy-state row. Each row receives click
 * listeners for its edit and clear buttons and a touch listener that reveals or hides those
 * buttons on a horizontal swipe. The touch-down point and the most recently revealed buttons are
 * kept on the adapter and shared by every row.
 */
package com.mimero.smartvus3;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.us.ss.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PigListAdapter extends BaseAdapter {
    Handler handler;
    MainActivity activity;
    List<ExamRecord> items;
    /**
     * Buttons of the row last revealed by a left swipe; on the next touch down,
     * PregStateSwipeListener hides them so that an older row does not stay open.
     */
    Button swipedEditButton = null;
    Button swipedClearButton = null;
    /**
     * Touch-down coordinates written by the row touch listeners; each move is measured against
     * touchX.
     */
    float touchX;
    float touchY;

    public PigListAdapter(MainActivity activity, List<ExamRecord> items) {
        this.activity = activity;
        this.items = items;
        handler = activity.mainHandler;
    }

    @Override
    public int getCount() { return items.size(); }

    /**
     * The item is the position itself; the rows read their records from items by index.
     */
    @Override
    public Object getItem(int position) { return position; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Probe type 12 or 14 selects the loin layout; every other type falls through to the
        // pregnancy-state layout.
        boolean loin = (MainActivity.probeTypeOf(items.get(position).frame.examConfig.rawSpec) == 12);
        boolean loinAlt = (MainActivity.probeTypeOf(items.get(position).frame.examConfig.rawSpec) == 14);

        if (loin | loinAlt) {
            return buildLoinView(position, convertView);
        } else {
            return buildPregStateView(position, convertView);
        }
    }

    /**
     * Estimates the traced area as a string such as "10.0cm²", or returns an empty string when
     * there is no path or no sampled point falls inside it.
     */
    private String computeArea(ExamRecord entry) {
        String areaText = new String("");
        if (entry.trace.getPath().toPath() == null) return areaText;
        // Used as millimetres per pixel, squared below to convert the pixel area.
        double mmPerPixel = entry.trace.getReference();
        double cellArea = 10 * 10;
        float area = 0;
        RectF rectF = new RectF();
        entry.trace.getPath().toPath().computeBounds(rectF, true);
        Region region = new Region();
        // The clip region is the path's own bounding box, so the region holds only the path's
        // interior.
        region.setPath(entry.trace.getPath().toPath(), new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        // sample the region on a 10 px grid
        for (int i = 0; i < activity.screenWidth / 10.0F; i++) {
            // The grid spans the whole screen rather than the path bounds; a 1080 px wide screen
            // samples x from 0 to 1070 in steps of 10.
            for (int j = 0; j < activity.screenHeight / 10.0F; j++) {
                if (region.contains(i * 10, j * 10)) {
                    area += 1;
                }
            }
        }
        // Each sampled point stands for a 10 x 10 px cell; for example, 250 points at 0.2 mm per
        // pixel give 100 * 250 * 0.04 / 100 = 10.0 cm².
        if (area != 0) {
            // map pixel area to cm^2
            area = (float) (cellArea * area * mmPerPixel * mmPerPixel / 100);
            // transform to string
            DecimalFormat df = new DecimalFormat("##0.0");
            areaText = df.format(area) + "cm\u00B2";

        }
        return areaText;
    }

    /**
     * Views of one loin row, stored as the row's tag and passed to its listeners so they can
     * toggle the edit and clear buttons.
     */
    final class LoinHolder {
        public TextView idText;
        public TextView genderText;
        public TextView weightText;
        public TextView batchText;
        public TextView backFactText;
        public TextView loinDepthText;
        public TextView loinAreaText;
        public TextView farrowingNoText;
        public TextView timeText;
        public Button editButton;
        public Button clearButton;
    }
    /**
     * Builds a loin row showing identity fields, and, when the record has a trace, back fat, loin
     * depth and area converted from pixels to mm and cm².
     */
    private View buildLoinView(final int position, View convertView) {
        LoinHolder holder = new LoinHolder();
        String backFatValue = "";
        String loinDepthValue = "";
        // A new row is inflated on every call and convertView is overwritten, so rows are not
        // recycled.
        convertView = View.inflate(activity, R.layout.listview_item_loin, null);
        holder.idText = (TextView) convertView
                .findViewById(R.id.loin_id);
        holder.genderText = (TextView) convertView
                .findViewById(R.id.loin_gender);
        holder.weightText = (TextView) convertView
                .findViewById(R.id.loin_weight);
        holder.batchText = (TextView) convertView
                .findViewById(R.id.loin_batch);
        holder.backFactText = (TextView) convertView
                .findViewById(R.id.loin_backfact);
        holder.loinDepthText = (TextView) convertView
                .findViewById(R.id.loin_loindepth);
        holder.loinAreaText = (TextView) convertView
                .findViewById(R.id.loin_loinarea);
        holder.farrowingNoText = (TextView) convertView
                .findViewById(R.id.loin_farrowingno);
        holder.timeText = (TextView) convertView
                .findViewById(R.id.loin_time);
        holder.editButton = (Button) convertView.findViewById(R.id.loin_edit);
        // Both listeners capture the position at build time, so they act on the index the row had
        // when it was built.
        holder.editButton.setOnClickListener(new ItemSelectClickListener(this, position, holder));
        holder.clearButton = (Button) convertView.findViewById(R.id.loin_clear);
        holder.clearButton.setOnClickListener(new ItemRemoveClickListener(this, position, holder));
        convertView.setTag(holder);
        // Odd positions get a grey background to stripe the list.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#cccccc"));
        }

        //显示
        holder.idText.setText(activity.getString(R.string.id) + items.get(position).probe.getId());
        // Gender 1 shows Male with "--" for farrowing; 0 shows Female with the farrowing number;
        // any other value leaves both texts as the layout has them.
        if (items.get(position).probe.getGender() == 1) {
            holder.genderText.setText(activity.getString(R.string.gender) + activity.getString(R.string.Male));
            holder.farrowingNoText.setText(activity.getString(R.string.farrow) + "--");
        } else if (items.get(position).probe.getGender() == 0) {
            holder.genderText.setText(activity.getString(R.string.gender) + activity.getString(R.string.Female));
            holder.farrowingNoText.setText(activity.getString(R.string.farrow) + items.get(position).probe.getFarrowingNo());
        }
        holder.weightText.setText(activity.getString(R.string.weight) + items.get(position).probe.getWeight());
        holder.batchText.setText(activity.getString(R.string.batch) + items.get(position).probe.getBatch());
        // The labels are filled with empty values first, so a record without a trace still shows
        // all three labels.
        holder.backFactText.setText(activity.getString(R.string.BackFact) + " : ");
        holder.loinDepthText.setText(activity.getString(R.string.LoinDepth) + " : ");
        holder.loinAreaText.setText(activity.getString(R.string.LoinArea) + " : ");
        if (items.get(position).trace != null) {
            double mmPerPixel = items.get(position).trace.getReference();
            DecimalFormat df = new DecimalFormat("##0.0");
            // Back fat is the distance from scale to limit; for example, limit 300, scale 200 and
            // 0.1 mm per pixel give "10.0mm". A limit of 0 or less leaves the value blank.
            if (items.get(position).trace.getLimit() > 0)
                backFatValue = df.format((items.get(position).trace.getLimit() - items.get(position).trace.getScale()) * mmPerPixel) + "mm";
            // Loin depth is measured from limit to offset in the same way, and is left blank when
            // the offset is 0 or less.
            if (items.get(position).trace.getOffset() > 0)
                loinDepthValue = df.format((items.get(position).trace.getOffset() - items.get(position).trace.getLimit()) * mmPerPixel) + "mm";
            holder.backFactText.setText(activity.getString(R.string.BackFact) + " : " + backFatValue);
            holder.loinDepthText.setText(activity.getString(R.string.LoinDepth) + " : " + loinDepthValue);
            holder.loinAreaText.setText(activity.getString(R.string.LoinArea) + " : " + computeArea(items.get(position)));
        }
        // Formats the frame timestamp with a 24-hour pattern in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date timestamp = items.get(position).frame.timestamp;
        String timeString = dateFormat.format(timestamp);
        holder.timeText.setText(timeString);
        convertView.setClickable(true);
        // The touch listener handles swipes on the whole row; setClickable lets the row receive
        // the full touch sequence.
        convertView.setOnTouchListener(new SwipeRevealTouchListener(this, holder));
        return convertView;
    }
    final class PregStateHolder {
        public TextView idText;
        public TextView genderText;
        public TextView weightText;
        public TextView batchText;
        public TextView farrowingNoText;
        public TextView pregStateText;
        public TextView annoteText;
        public TextView timeText;
        public Button clearButton;
        public Button editButton;
    }
    /**
     * Builds a pregnancy-state row with the same identity fields as a loin row, plus the pregnancy
     * state and an annotation, using the PregStateClearListener, PregStateEditListener and
     * PregStateSwipeListener types shown alongside.
     */
    private View buildPregStateView(final int position, View convertView) {
        PregStateHolder holder = new PregStateHolder();
        convertView = View.inflate(activity, R.layout.listview_item_pregstate, null);
        holder.idText = (TextView) convertView
                .findViewById(R.id.pregstate_id);
        holder.genderText = (TextView) convertView
                .findViewById(R.id.pregstate_gender);
        holder.weightText = (TextView) convertView
                .findViewById(R.id.pregstate_weight);
        holder.batchText = (TextView) convertView
                .findViewById(R.id.pregstate_batch);
        holder.farrowingNoText = (TextView) convertView
                .findViewById(R.id.pregstate_farrowingno);
        holder.pregStateText = (TextView) convertView
                .findViewById(R.id.pregstate_pregstate);
        holder.annoteText = (TextView) convertView.
                findViewById(R.id.pregstate_annote);
        holder.timeText = (TextView) convertView
                .findViewById(R.id.pregstate_time);
        holder.clearButton = (Button) convertView.findViewById(R.id.pregstate_clear);
        holder.clearButton.setOnClickListener(new PregStateClearListener(this, position, holder));
        holder.editButton = (Button) convertView.findViewById(R.id.pregstate_edit);
        holder.editButton.setOnClickListener(new PregStateEditListener(this, position, holder));
        convertView.setTag(holder);
        if (position % 2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#cccccc"));
        }
        holder.idText.setText(activity.getString(R.string.id) + items.get(position).probe.getId());
        // Male rows show "--" for both the farrowing number and the pregnancy state.
        if (items.get(position).probe.getGender() == 1) {
            holder.genderText.setText(activity.getString(R.string.gender) + activity.getString(R.string.Male));
            holder.farrowingNoText.setText(activity.getString(R.string.farrow) + "--");
            holder.pregStateText.setText(activity.getString(R.string.pregstate) + "--");
        } else if (items.get(position).probe.getGender() == 0) {
            holder.genderText.setText(activity.getString(R.string.gender) + activity.getString(R.string.Female));
            holder.farrowingNoText.setText(activity.getString(R.string.farrow) + items.get(position).probe.getFarrowingNo());
            // Pregnancy states 6, 7 and 8 map to the yes, no and other strings; any other value,
            // such as the default 0, leaves the layout text.
            if (items.get(position).probe.getPregState() == 6) {
                holder.pregStateText.setText(activity.getString(R.string.pregstate) + activity.getString(R.string.pregstate_yes));
            } else if (items.get(position).probe.getPregState() == 7) {
                holder.pregStateText.setText(activity.getString(R.string.pregstate) + activity.getString(R.string.pregstate_no));
            } else if (items.get(position).probe.getPregState() == 8) {
                holder.pregStateText.setText(activity.getString(R.string.pregstate) + activity.getString(R.string.pregstate_other));
            }
        }
        holder.weightText.setText(activity.getString(R.string.weight) + items.get(position).probe.getWeight());
        holder.batchText.setText(activity.getString(R.string.batch) + items.get(position).probe.getBatch());
        // The annotation is shown without a label prefix.
        holder.annoteText.setText(items.get(position).probe.getAnnote());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date timestamp = items.get(position).frame.timestamp;
        String timeString = dateFormat.format(timestamp);
        holder.timeText.setText(timeString);
        convertView.setClickable(true);
        // Unlike the loin row, this row's swipe handling is done by PregStateSwipeListener, which
        // writes the adapter's shared touch fields.
        convertView.setOnTouchListener(new PregStateSwipeListener(this, holder));
        return convertView;
    }
}
