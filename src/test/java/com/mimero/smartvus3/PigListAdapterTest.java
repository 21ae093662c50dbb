/*
 * Checks that a pig list row from PigListAdapter shows back fat, loin depth and loin area taken
 * from an exam record's trace, and that all three lines go blank once that trace is reset. The
 * test fills a TraceResult by hand, wraps it in a record, and asks the adapter for the row view at
 * position 0 before and after the reset.
 */
package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.us.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import ultrasound.imaging.ExamConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PigListAdapterTest {

    /**
     * Returns the shown text of the view with the given id in the row; a view that is not a
     * TextView makes the cast throw.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loinRowShowsBackFatLoinDepthAndAreaOfTheTraceUntilReset() {
        // The activity is only built, not set up, so its lifecycle does not run and the screen
        // size below must be set by hand.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.screenWidth = 200;
        activity.screenHeight = 200;
        TraceResult trace = new TraceResult();
        trace.reset();
        trace.setReference(0.5f);
        trace.setScale(10);
        trace.setLimit(30);
        trace.setOffset(70);
        // a 100 x 50 px outline: 10 x 5 points of the 10 px grid, each 100 px of 0.25 mm²
        trace.getPath().moveTo(20, 20);
        trace.getPath().lineTo(120, 20);
        trace.getPath().lineTo(120, 70);
        trace.getPath().lineTo(20, 70);
        ExamRecord record = ExamDatabaseTest.record("L1", 0, 0, trace);
        // An empty anonymous subclass gives an ExamConfig on which only the raw spec is set here.
        record.frame.examConfig = new ExamConfig() {};
        record.frame.examConfig.rawSpec = "SU CA0001";

        // A null convert view makes the adapter build a fresh row instead of reusing one.
        View row = new PigListAdapter(activity, Arrays.asList(record)).getView(0, null, null);
        assertEquals("Back fat : 10.0mm", text(row, R.id.loin_backfact));
        assertEquals("Loin depth : 20.0mm", text(row, R.id.loin_loindepth));
        // Worked number: 10 x 5 = 50 grid points, each 100 px of 0.25 mm², gives 50 x 100 x 0.25 =
        // 1250 mm², shown as 12.5 cm².
        assertEquals("Loin area : 12.5cm\u00B2", text(row, R.id.loin_loinarea));

        // a swipe-reset clears all three lines and the outline
        trace.reset();
        // A new adapter renders the row again from the same record, whose trace has now been
        // reset.
        row = new PigListAdapter(activity, Arrays.asList(record)).getView(0, null, null);
        assertEquals("Back fat : ", text(row, R.id.loin_backfact));
        assertEquals("Loin depth : ", text(row, R.id.loin_loindepth));
        assertEquals("Loin area : ", text(row, R.id.loin_loinarea));
    }
}
