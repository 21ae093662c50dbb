package com.mimero.smartvus3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.us.ss.R;

import ultrasound.imaging.ExamConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The probe's Wi-Fi channel picker, opened with the probe's current channel as int extra
 * "channel"; returns RESULT_OK with the chosen one under the same name. Also switches the
 * "enableMotorLE" preference that MainActivity reads for ECIQ probes.
 */
public class SettingActivity extends AppCompatActivity
        implements View.OnClickListener, ItemSelectionCallback, CompoundButton.OnCheckedChangeListener {

    // The channels ExamConfig.indexForType maps the probe's channel letters 'A'..'V' to.
    static final int[] CHANNELS = new int[22];

    static {
        // 22 entries for the letters 'A' to 'V'; list row i always stands for CHANNELS[i].
        for (int i = 0; i < CHANNELS.length; i++) CHANNELS[i] = ExamConfig.indexForType((char) ('A' + i));
    }

    LoopView loopView;
    TextView channelLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Defaults to channel 1 when there is no extra. A channel missing from CHANNELS leaves the
        // first row selected.
        int channel = getIntent().getIntExtra("channel", 1);
        List<String> items = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < CHANNELS.length; i++) {
            // LoopView marks the rows whose text ends with " " + channel.
            items.add(getString(R.string.setting_channel) + " " + CHANNELS[i]);
            // If a channel appears twice in CHANNELS, the last matching row wins.
            if (CHANNELS[i] == channel) position = i;
        }
        channelLabel = (TextView) findViewById(R.id.setting_channel_label);
        loopView = (LoopView) findViewById(R.id.setting_loopview);
        loopView.setInitPosition(position);
        loopView.setItems(items);
        loopView.setChannel(channel);
        loopView.setListener(this);
        // Called directly so the label shows the start channel before any scroll.
        onItemSelected(position);

        CheckBox motorBox = (CheckBox) findViewById(R.id.setting_motor_le);
        // Defaults to true when the preference was never saved.
        motorBox.setChecked(SettingsPrefs.getPreferences(this).getBoolean("enableMotorLE", true));
        motorBox.setOnCheckedChangeListener(this);
        findViewById(R.id.setting_ok).setOnClickListener(this);
    }

    @Override
    public void onItemSelected(int item) {
        channelLabel.setText(getString(R.string.setting_channel) + " " + CHANNELS[item]);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = SettingsPrefs.getPreferences(this).edit();
        editor.putBoolean("enableMotorLE", isChecked);
        // Saved on every toggle, so the choice holds even when the screen is left with Back
        // instead of OK.
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Returns the channel value itself, not its row index.
        data.putExtra("channel", CHANNELS[loopView.getSelectedItem()]);
        setResult(RESULT_OK, data);
        finish();
    }
}
