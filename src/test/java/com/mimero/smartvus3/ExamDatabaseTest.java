/*
 * Exercises the exam record store through its list and write calls and through its CSV export,
 * using Robolectric's application context for storage. The helper record builds an exam around a
 * frame with a fixed timestamp and fixed pig details. exportCsv fills an emptied store, exports it
 * and reads the file back for the locale test. Export formatting follows the default locale, so
 * each test's locale change is undone after it runs.
 */
package com.mimero.smartvus3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ultrasound.imaging.Packet;

@RunWith(RobolectricTestRunner.class)
public class ExamDatabaseTest {
    /**
     * Captured when JUnit creates the test instance, which is before any test body changes the
     * default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    static ExamRecord record(String id, int gender, int pregState, TraceResult trace) {
        Packet frame = new Packet();
        // The deprecated constructor counts the year from 1900 and the month from zero; this gives
        // the day that every expected CSV row shows in its Date column.
        frame.timestamp = new Date(124, 4, 6, 12, 0);
        ExamRecord r = new ExamRecord(frame);
        r.probe = new PigRecord();
        r.probe.setId(id);
        r.probe.setGender(gender);
        r.probe.setPregState(pregState);
        r.probe.setWeight("95");
        r.probe.setBatch("B1");
        r.probe.setFarrowingNo("2");
        r.trace = trace;
        return r;
    }

    /**
     * Gives the pig IDs in the order loadRecords returns them, which is newest first in these
     * tests.
     */
    private static List<String> ids(ExamDatabase db) {
        List<String> ids = new ArrayList<>();
        for (ExamRecord r : db.loadRecords()) ids.add(r.probe.getId());
        return ids;
    }

    @Test
    public void recordsAddedListedNewestFirstUpdatedDeletedAndCleared() {
        ExamDatabase db = new ExamDatabase(RuntimeEnvironment.getApplication());
        // Four adds in the order a to d list back as d, c, b, a, because each new record goes to
        // the front.
        for (String id : new String[]{"a", "b", "c", "d"}) {
            db.loadRecords();
            db.addRecord(record(id, 0, 6, null));
        }
        assertEquals(Arrays.asList("d", "c", "b", "a"), ids(db));
        // Index 1 of the newest-first list is "c". Updating it at that index replaces it in place,
        // and its position does not change.
        ExamRecord c = db.records.get(1);
        c.probe.setId("c2");
        db.updateRecord(c, 1);
        assertEquals(Arrays.asList("d", "c2", "b", "a"), ids(db));
        // Deletion is by list position: index 2 is "b" in d, c2, b, a.
        db.deleteRecord(2);
        assertEquals(Arrays.asList("d", "c2", "a"), ids(db));
        // "d" is found at its shifted id
        db.deleteRecord(0);
        assertEquals(Arrays.asList("c2", "a"), ids(db));
        // A new add goes to the front, ahead of the older records that remain.
        db.addRecord(record("e", 0, 6, null));
        assertEquals(Arrays.asList("e", "c2", "a"), ids(db));
        db.clearAll();
        assertTrue(db.loadRecords().isEmpty());
    }

    private static List<String> exportCsv(Locale locale) throws Exception {
        Locale.setDefault(locale);
        // The export writes under external storage, so the shadow storage state is set to mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExamDatabase db = new ExamDatabase(RuntimeEnvironment.getApplication());
        // Clears what earlier calls left, so each locale run exports exactly the three rows below.
        db.clearAll();
        // Only L1 gets this trace. Its values lead to the back fat, loin depth and loin area cells
        // of the L1 row. The label passes through as stored text, so it keeps its decimal point in
        // every locale.
        TraceResult trace = new TraceResult();
        trace.setReference(0.5f);
        trace.setScale(10);
        trace.setLimit(30);
        trace.setOffset(70);
        trace.setLabel("12.5cm\u00B2");
        // Each row holds an ID, a gender code and a pregnancy state. In the expected output, 0
        // reads as Female, 1 as Male, and state 6 on a female as pregnant.
        String[][] rows = {{"L1", "0", "0"}, {"P1", "0", "6"}, {"M1", "1", "6"}};
        for (String[] row : rows) {
            db.loadRecords();
            ExamRecord r = record(row[0], Integer.parseInt(row[1]), Integer.parseInt(row[2]), row[0].equals("L1") ? trace : null);
            if (row[0].equals("P1")) r.probe.setAnnote("calm");
            db.addRecord(r);
        }
        db.exportCsv("farm");
        // The path is built from today's date in yyyy-MM-dd form, as
        // UltraSound/<day>/farm_<day>.csv under external storage.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        File file = new File(Environment.getExternalStorageDirectory(), "UltraSound/" + date + "/farm_" + date + ".csv");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The export starts with a byte order mark. It is checked, stripped, and the rest is split
        // on CRLF line ends.
        assertTrue(text.startsWith("\ufeff"));
        return Arrays.asList(text.substring(1).split("\r\n"));
    }

    @Test
    public void csvExportInEnglishGermanAndPolishLocales() throws Exception {
        // Rows come back newest first, M1 to L1, and the male row shows -- for pregnancy and
        // farrowing. Under the US locale the separator is a comma and decimals use a point.
        assertEquals(Arrays.asList(
                "ID,Gender,Weight,Batch,Back fat,Loin depth,Loin area,Pregnant,Farrowing,Date,Note",
                "M1,Male,95,B1,--,--,--,--,--,2024-05-06,--",
                "P1,Female,95,B1,--,--,--,Yes,2,2024-05-06,calm",
                "L1,Female,95,B1,10.0mm,20.0mm,12.5cm\u00B2,--,2,2024-05-06,--"), exportCsv(Locale.US));
        // Germany's decimal comma switches the separator to a semicolon, so 10,0mm stays one cell.
        // Headers and values keep their English text.
        assertEquals(Arrays.asList(
                "ID;Gender;Weight;Batch;Back fat;Loin depth;Loin area;Pregnant;Farrowing;Date;Note",
                "M1;Male;95;B1;--;--;--;--;--;2024-05-06;--",
                "P1;Female;95;B1;--;--;--;Yes;2;2024-05-06;calm",
                "L1;Female;95;B1;10,0mm;20,0mm;12.5cm\u00B2;--;2;2024-05-06;--"), exportCsv(Locale.GERMANY));
        // not a listed language, but a decimal comma: ';' too, so "10,0mm" stays one cell
        assertEquals(Arrays.asList(
                "ID;Gender;Weight;Batch;Back fat;Loin depth;Loin area;Pregnant;Farrowing;Date;Note",
                "M1;Male;95;B1;--;--;--;--;--;2024-05-06;--",
                "P1;Female;95;B1;--;--;--;Yes;2;2024-05-06;calm",
                "L1;Female;95;B1;10,0mm;20,0mm;12.5cm\u00B2;--;2;2024-05-06;--"), exportCsv(new Locale("pl", "PL")));
    }
}
