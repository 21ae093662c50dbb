package com.mimero.smartvus3;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.mimero.smartvus3.LiveHost.idle;
import static com.mimero.smartvus3.LiveHost.touch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.us.ss.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Measuring, the patient, the pregnancy check and the records list, driven through the running app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class MeasureAndRecordJobsTest {
    @After
    public void tearDown() throws Exception {
        MainActivity.patient = new PigRecord();
        MainActivity.selectedRecord = null;
        // calibrationMm is a private static float, so it is reset by reflection, with a null
        // target, to its 2.0 mm starting value.
        Field offset = MainActivity.class.getDeclaredField("calibrationMm");
        offset.setAccessible(true);
        offset.setFloat(null, 2.0f);
    }

    /** Connects, goes live until a few frames arrived and freezes again, as a user would. */
    static MainActivity frozenScan(LiveHost host) throws Exception {
        MainActivity a = host.startLive();
        // At least three buffered frames give the cine bar room to pick the last two, as the
        // records-list test does.
        assertTrue(host.runUntil(() -> a.records.size() >= 3, 20000));
        a.freezeButton.performClick();
        assertTrue(host.runUntil(() -> a.measureButton.isEnabled(), 20000));
        // A short idle after enabling lets the updates from freezing settle before measuring.
        host.runUntil(() -> false, 300);
        return a;
    }

    /** Taps the measure button, then the popup's item; gives the texts the overlay draws. */
    static List<String> measure(MainActivity a, int item) {
        a.measureButton.performClick();
        a.measureView.findViewById(item).performClick();
        // Picking an item must close the popup, which leaves the field null.
        assertNull(a.measurePopup);
        idle();
        return drawn(((GeneralViewer) Viewer.getCurrent()).loinView);
    }

    static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // A canvas subclass that records each non-empty String passed to this drawText overload.
        // Text drawn through other drawText overloads is not collected.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (!text.isEmpty()) texts.add(text);
            }
        });
        return texts;
    }

    /** Edits the patient in PatientActivity and hands its result back to MainActivity. */
    static PatientActivity editPatient(MainActivity a, String id, boolean male) {
        a.patientButton.performClick();
        // The patient window is started for a result. A batch set on the patient beforehand shows
        // in it, as loinRecordIsRefusedWithoutAPigIdAndSavedForTheEditedPatient checks.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        PatientActivity p = Robolectric.buildActivity(PatientActivity.class, request).setup().get();
        p.idEdit.setText(id);
        p.findViewById(male ? R.id.patient_male : R.id.patient_female).performClick();
        p.findViewById(R.id.patient_ok).performClick();
        // The window's result code and intent are fed back to MainActivity as the system would
        // deliver them.
        shadowOf(a).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return p;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows the records window lists. */
    static List<View> rows(MainActivity a) {
        // Idling first lets the list lay out its rows. Only child views present in the list are
        // returned.
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < a.measureListView.getChildCount(); i++) rows.add(a.measureListView.getChildAt(i));
        return rows;
    }

    static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the latest AlertDialog's message before tapping its positive button.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void measurePopupShowsBackFatLoinDepthAndAreaMirrorsAndTakesTheCalibrationOffset() throws Exception {
        try (LiveHost host = new LiveHost("SUECI6 CA0001", 10)) {
            MainActivity a = frozenScan(host);
            GeneralViewer viewer = (GeneralViewer) Viewer.getCurrent();
            // the stand-in's fat/muscle boundary and loin bottom, less the 2 mm calibration offset
            assertEquals(asList("Back fat：13.5mm"), measure(a, R.id.measure_back));
            assertEquals(asList("Back fat：13.5mm", "Loin depth：46.2mm"), measure(a, R.id.measure_loin));
            // the clock's next tick labels the image
            assertTrue(host.runUntil(() -> "MEASURE".equals(viewer.liveLabel.getText().toString()), 3000));

            // an outline traced with a finger over 200 x 100 px
            assertEquals(asList(), measure(a, R.id.measure_area));
            // The area item draws no text until an outline is traced.
            assertEquals(View.VISIBLE, viewer.loinView.getVisibility());
            // Corners at (100,100), (300,100), (300,200) and (100,200) trace a 200 by 100 px
            // rectangle, lifting where it closes.
            touch(viewer.loinView, MotionEvent.ACTION_DOWN, 100, 100);
            touch(viewer.loinView, MotionEvent.ACTION_MOVE, 300, 100);
            touch(viewer.loinView, MotionEvent.ACTION_MOVE, 300, 200);
            touch(viewer.loinView, MotionEvent.ACTION_MOVE, 100, 200);
            touch(viewer.loinView, MotionEvent.ACTION_UP, 100, 200);
            assertEquals(asList("Loin area：14.3cm²"), drawn(viewer.loinView));

            // R-R mirrors the image and back
            float[] m = new float[9];
            for (boolean mirrored : new boolean[]{true, false}) {
                measure(a, R.id.measure_r_r);
                viewer.imageView.getImageMatrix().getValues(m);
                // A negative x scale in the image matrix means mirrored. The first tap mirrors,
                // and the second restores.
                assertEquals(mirrored, m[0] < 0);
            }

            // the calibration window sets the offset in 0.5 mm steps, from 0 to 10 mm
            a.settingButton.performClick();
            TextView offset = a.baisView.findViewById(R.id.bais_label);
            assertEquals("2.0mm", offset.getText().toString());
            View less = a.baisView.findViewById(R.id.bais_lessen), more = a.baisView.findViewById(R.id.bais_add);
            // From 2.0 mm, six 0.5 mm steps down would reach -1.0, so the value stops at 0.0.
            for (int i = 0; i < 6; i++) less.performClick();
            assertEquals("0.0mm", offset.getText().toString());
            // Twenty steps up reach 10.0; the last two are held at the upper limit.
            for (int i = 0; i < 22; i++) more.performClick();
            assertEquals("10.0mm", offset.getText().toString());
            // Fourteen steps down from 10.0 give 3.0.
            for (int i = 0; i < 14; i++) less.performClick();
            assertEquals("3.0mm", offset.getText().toString());
            a.baisView.findViewById(R.id.bais_close).performClick();
            assertNull(a.baisPopup);
            assertEquals(asList("Back fat：12.5mm", "Loin depth：46.2mm"), measure(a, R.id.measure_loin));
        }
    }

    @Test
    public void loinRecordIsRefusedWithoutAPigIdAndSavedForTheEditedPatient() throws Exception {
        try (LiveHost host = new LiveHost("SUECI6 CA0001", 10)) {
            MainActivity a = frozenScan(host);
            measure(a, R.id.measure_loin);
            a.saveDatabaseButton.performClick();
            // Without an ID the save is refused with a toast, nothing is stored and the trace is
            // not flagged.
            assertEquals("Enter the pig's ID first", ShadowToast.getTextOfLatestToast());
            assertTrue(a.database.loadRecords().isEmpty());
            assertFalse(a.currentRecord.trace.isFlagged());

            // the patient window opens with the current patient and returns the edited one
            MainActivity.patient.setBatch("B2");
            // Batch B2 was set on the static patient beforehand and appears in the window; the ID
            // is typed there.
            PatientActivity p = editPatient(a, "A7", false);
            assertEquals("B2", p.batchEdit.getText().toString());
            assertEquals("ID: A7", a.idLabel.getText().toString());
            assertEquals("Batch: B2", a.batchLabel.getText().toString());

            a.saveDatabaseButton.performClick();
            // A successful save marks the current trace as flagged.
            assertTrue(a.currentRecord.trace.isFlagged());
            List<View> rows = rows(a);
            assertEquals(1, rows.size());
            assertEquals("ID:A7", text(rows.get(0), R.id.loin_id));
            assertEquals("Back fat : 13.5mm", text(rows.get(0), R.id.loin_backfact));
            assertEquals("Loin depth : 46.2mm", text(rows.get(0), R.id.loin_loindepth));
        }
    }

    @Test
    public void pregnancyCheckMarksThePigAndSavesItsRecord() throws Exception {
        try (LiveHost host = new LiveHost("ECI6 CA0001", 10)) {
            MainActivity a = frozenScan(host);
            editPatient(a, "S5", true);
            // a boar cannot be checked
            a.saveDatabaseButton.performClick();
            assertFalse(a.pregnancyButton.isEnabled());
            a.pregCheckView.findViewById(R.id.pregcheck_cancel).performClick();
            assertNull(a.pregCheckPopup);

            editPatient(a, "S5", false);
            a.saveDatabaseButton.performClick();
            assertTrue(a.pregnancyButton.isEnabled());
            a.pregnancyButton.performClick();
            // Tapping pregnant updates the viewer's label at once, before anything is saved.
            assertEquals("Pregnant: Yes", Viewer.getCurrent().pregnancyLabel.getText().toString());
            ((EditText) a.pregCheckView.findViewById(R.id.pregcheck_annote)).setText("calm");
            // The confirm button saves the record with its note and closes the popup.
            a.pregCheckView.findViewById(R.id.pregcheck_sure).performClick();
            assertNull(a.pregCheckPopup);
            List<View> rows = rows(a);
            assertEquals(1, rows.size());
            assertEquals("ID:S5", text(rows.get(0), R.id.pregstate_id));
            assertEquals("Pregnant: Yes", text(rows.get(0), R.id.pregstate_pregstate));
            assertEquals("calm", text(rows.get(0), R.id.pregstate_annote));
        }
    }

    @Test
    public void recordsListOpensARecordSavesItOverItselfDeletesOneAndClearsAll() throws Exception {
        try (LiveHost host = new LiveHost("SUECI6 CA0001", 10)) {
            MainActivity a = frozenScan(host);
            for (String id : new String[]{"L1", "L2"}) {
                // the last two frames of the cine buffer
                a.playSeekBar.setProgress(a.records.size() - (id.equals("L1") ? 2 : 1));
                editPatient(a, id, false);
                measure(a, R.id.measure_back);
                a.saveDatabaseButton.performClick();
            }
            List<View> rows = rows(a);
            // Newest first: L2 is the top row.
            assertEquals("ID:L2", text(rows.get(0), R.id.loin_id));

            // swiping the older row left shows its buttons; edit opens the record
            View row = rows.get(1);
            // A 100 px leftward drag on the older row reveals its edit and delete buttons.
            touch(row, MotionEvent.ACTION_DOWN, 400, 20);
            touch(row, MotionEvent.ACTION_MOVE, 300, 20);
            assertEquals(View.VISIBLE, row.findViewById(R.id.loin_edit).getVisibility());
            row.findViewById(R.id.loin_edit).performClick();
            idle();
            // Editing sets selectedRecord and loads that record's patient into the labels.
            assertNotNull(MainActivity.selectedRecord);
            assertEquals("ID: L1", a.idLabel.getText().toString());

            // measured again and saved over itself
            touch(a.measureResultView, MotionEvent.ACTION_DOWN, -10, -10);
            assertNull(a.measureResultPopup);
            assertEquals(asList("Back fat：13.5mm", "Loin depth：46.2mm"), measure(a, R.id.measure_loin));
            a.saveDatabaseButton.performClick();
            // Saving an opened record asks first, and confirming overwrites it.
            confirm("Save the changes to this record?");
            rows = rows(a);
            // There are still two rows and L1 stays second, so the record was replaced in place,
            // not added.
            assertEquals(2, rows.size());
            assertEquals("ID:L1", text(rows.get(1), R.id.loin_id));
            assertEquals("Loin depth : 46.2mm", text(rows.get(1), R.id.loin_loindepth));

            // deleting one, then clearing all
            rows.get(0).findViewById(R.id.loin_clear).performClick();
            // After the top row, L2, is deleted, only L1 remains.
            rows = rows(a);
            assertEquals(1, rows.size());
            assertEquals("ID:L1", text(rows.get(0), R.id.loin_id));
            a.measureResultView.findViewById(R.id.measure_result_clear).performClick();
            // Clearing all also asks first; afterwards both the list and the store are empty.
            confirm("Delete all saved records?");
            assertEquals(0, rows(a).size());
            assertTrue(a.database.loadRecords().isEmpty());
        }
    }
}
