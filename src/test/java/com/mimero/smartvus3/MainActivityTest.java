/*
 * Checks MainActivity without a probe: which buttons are enabled and dimmed in each state, how the
 * frame buffer drops its oldest record, and how a refused permission request is handled. Tests set
 * fields such as connected, videoSaving and records directly, then call the probe callback or
 * refreshButtons so the button rules are applied again.
 */
package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.us.ss.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import ultrasound.imaging.EciPreset;
import ultrasound.imaging.Packet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main looper, so anything posted during setup has taken
        // effect before a test reads state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void assertEnabled(boolean enabled, View... views) {
        for (View v : views) {
            assertEquals(enabled, v.isEnabled());
            // Enabled views must be fully opaque and disabled ones exactly half transparent, with
            // zero tolerance.
            assertEquals(enabled ? 1.0f : 0.5f, v.getAlpha(), 0f);
        }
    }

    @After
    public void tearDown() {
        // selectedRecord is static and would otherwise carry into the next test.
        MainActivity.selectedRecord = null;
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletButtonRules() {
        MainActivity a = start();
        // Live: the probe runs, so gain works and everything that needs a still image is off.
        a.connected = true;
        // true here means the probe is running. connected is set first, since losing the
        // connection turns freeze off, as phoneButtonRules shows.
        a.probeCallback.onFreezeChanged(true);
        assertEnabled(true, a.freezeButton, a.gainMinusButton, a.gainAddButton);
        assertEnabled(false, a.saveImageButton, a.saveVideoButton, a.measureButton, a.saveDatabaseButton,
                a.measureDataButton, a.settingButton, a.playSeekBar, a.openCsvButton);
        // The patient button is checked for its enabled state only, not for alpha.
        assertFalse(a.patientButton.isEnabled());
        // Frozen with frames in the buffer.
        a.records.add(new ExamRecord());
        a.probeCallback.onFreezeChanged(false);
        assertEnabled(false, a.gainMinusButton, a.gainAddButton);
        assertEnabled(true, a.freezeButton, a.saveImageButton, a.saveVideoButton, a.measureButton,
                a.saveDatabaseButton, a.measureDataButton, a.settingButton, a.playSeekBar, a.openCsvButton);
        assertTrue(a.patientButton.isEnabled());
        // Exporting a video: nothing may change the records or the view.
        a.videoSaving = true;
        a.refreshButtons();
        assertEnabled(false, a.freezeButton, a.saveImageButton, a.saveVideoButton, a.measureButton,
                a.saveDatabaseButton, a.measureDataButton, a.settingButton, a.playSeekBar, a.openCsvButton);
        assertFalse(a.patientButton.isEnabled());
        // A history record: its image can be saved, but no video and no scrubbing.
        a.videoSaving = false;
        // A non-null selectedRecord means a saved record is shown rather than the cine buffer.
        MainActivity.selectedRecord = new ExamRecord();
        a.refreshButtons();
        assertEnabled(true, a.saveImageButton, a.measureButton, a.saveDatabaseButton);
        assertEnabled(false, a.saveVideoButton, a.playSeekBar);
    }

    @Test
    public void phoneButtonRules() {
        MainActivity a = start();
        a.connected = true;
        a.probeCallback.onFreezeChanged(true);
        assertEnabled(true, a.freezeButton, a.gainMinusButton, a.gainAddButton);
        assertEnabled(false, a.saveImageButton);
        a.probeCallback.onFreezeChanged(false);
        // Frozen with an empty buffer, save image stays off.
        assertEnabled(false, a.gainMinusButton, a.gainAddButton, a.saveImageButton);
        a.records.add(new ExamRecord());
        // refreshButtons applies the rules again after the record is added.
        a.refreshButtons();
        assertEnabled(true, a.freezeButton, a.saveImageButton);
        a.probeCallback.onConnectionChanged(false);
        assertEnabled(false, a.freezeButton);
    }

    @Test
    public void aFullBufferReleasesTheFrameOfTheRecordItDrops() {
        MainActivity a = start();
        EciPreset probe = new EciPreset("ECI6 CA0001");
        // 101 frames go into a buffer of 100. The first frame pushed out must have its raw data
        // nulled, while the last is kept as the current frame.
        Packet[] packets = new Packet[101];
        for (int i = 0; i < packets.length; i++) {
            packets[i] = new Packet();
            packets[i].examConfig = probe;
            packets[i].timestamp = new Date();
            // Raw data is sized as lines times samples from the probe's settings.
            packets[i].rawData = new byte[probe.settings.lines * probe.settings.samples];
            a.probeCallback.onRecordStarted(packets[i]);
        }
        assertEquals(100, a.records.size());
        assertNull(packets[0].rawData);
        assertNotNull(packets[100].rawData);
        assertEquals(packets[100], a.currentRecord.frame);
    }

    @Test
    public void locationRefusedForGoodIsNotAskedForAgainAtOnce() {
        MainActivity a = start();
        // The activity asks for permissions on start, and both are denied here.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object is still the last one, so no new request followed the denial.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
    }
}
