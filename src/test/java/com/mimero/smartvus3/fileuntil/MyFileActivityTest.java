/*
 * Checks that the file activity lists files under the external UltraSound folder newest first,
 * leaves out a text file, and shows a toast when no app can open a chosen file. It plants an old
 * jpg, a text file and a CSV export from ExamDatabase, then starts the activity and reads its list
 * view.
 */
package com.mimero.smartvus3.fileuntil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.widget.ListView;

import com.mimero.smartvus3.ExamDatabase;
import com.us.ss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class MyFileActivityTest {
    @Test
    public void listsTheExportNewestFirstAndToastsWhenNoAppOpensAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(Environment.getExternalStorageDirectory(), "UltraSound");
        root.mkdirs();
        File jpg = new File(root, "1700000000000.jpg");
        jpg.createNewFile();
        // A modification time one second after the epoch makes the jpg older than the CSV written
        // just after, so it is listed second.
        jpg.setLastModified(1000);
        // This text file must not appear, as the count of two items below shows.
        new File(root, "notes.txt").createNewFile();
        new ExamDatabase(app).exportCsv("farm");

        MyFileActivity activity = Robolectric.buildActivity(MyFileActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.file_list);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        assertEquals(2, list.getCount());
        // The export is listed under a folder named by today's date, and the same date is in its
        // file name; the date is formatted when the test runs.
        assertEquals(date + "/farm_" + date + ".csv", list.getItemAtPosition(0));
        assertEquals("1700000000000.jpg", list.getItemAtPosition(1));

        // With no app for the type, a toast says so.
        shadowOf(app).checkActivities(true);
        shadowOf(list).performItemClick(1);
        assertEquals(activity.getString(R.string.file_no_app), ShadowToast.getTextOfLatestToast());
    }
}
