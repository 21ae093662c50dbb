/*
 * Robolectric tests that drive MainActivity the way a user would, through a LiveHost with a
 * simulated probe. Each test builds its own host, either connected to an SU probe spec or to no
 * probe, so `host` and `app` are per-test state that the @After method releases. The helpers
 * `view`, `click` and `counter` read `app`, so they only work after `frozenWith` or `host.start`
 * has set it. The tests cover cine scrubbing, flinging and playback, JPEG and MP4 saving, CSV
 * export through the measurement popups and the file list, and a start-up update check served by a
 * local UpdateServer.
 */
package com.mimero.smartvus3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.mimero.smartvus3.LiveHost.idle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mimero.smartvus3.fileuntil.MyFileActivity;
import com.us.ss.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import example.updates.UpdateServer;

/** Cine buffer, image and video saving, CSV export with the file list, and the update check, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CineAndExportJobsTest {
    LiveHost host;
    MainActivity app;

    @After
    public void close() throws Exception {
        // The null check covers a test that fails before it assigns a host.
        if (host != null) host.close();
    }

    /** Connects to an SU probe, goes live until `frames` records are buffered, then freezes. */
    void frozenWith(int frames) throws Exception {
        host = new LiveHost("SUECI6 CA0001", 20);
        app = host.startLive();
        assertTrue(host.runUntil(() -> app.records.size() >= frames, 10000));
        click(R.id.button_freeze);
        // Freezing counts as done only when the probe has stopped and image saving is enabled.
        assertTrue(host.runUntil(() -> !host.probe.isRunning() && view(R.id.button_save_image).isEnabled(), 5000));
        // The condition is never true, so this simply runs the host for 500 ms. Any frame still in
        // flight lands first, which keeps `records.size()` stable when callers read it afterwards.
        host.runUntil(() -> false, 500); // a frame still on its way lands
    }

    View view(int id) {
        return app.findViewById(id);
    }

    void click(int id) throws Exception {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here. idle then runs the posted work before the next assertion.
        assertTrue(view(id).performClick());
        idle();
    }

    String counter() {
        // The label reads "current/total", with the current index counted from 1.
        return Viewer.getCurrent().countLabel.getText().toString();
    }

    /** A finger down at x0 and up at x1 within 50 ms, halfway down the view. */
    static void swipe(View v, float x0, float x1) {
        // Events are stamped 10 ms apart: a DOWN at x0, four MOVEs, then an UP at x1 at t+50. For
        // example, 100 to 600 passes through 200, 300, 400 and 500.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x0 + (x1 - x0) * i / 5, y, 0));
    }

    @Test
    public void cineIsScrubbedFlungAndPlayedBack() throws Exception {
        frozenWith(10);
        int n = app.records.size();
        // Right after freezing, the shown record is the last one.
        assertEquals(n + "/" + n, counter());
        // dragging the play bar to its start shows the first record
        swipe(view(R.id.seekbar_play), 0, 0);
        idle();
        assertEquals("1/" + n, counter());
        assertEquals(app.records.get(0), app.currentRecord);
        // a fling to the right on the image steps forward, to the left back; neither passes an end
        View image = Viewer.getCurrent().view;
        // Starting from record 1, two forward flings end on record 3.
        swipe(image, 100, 600);
        swipe(image, 100, 600);
        idle();
        assertEquals("3/" + n, counter());
        // Four backward flings from record 3 would overshoot, so the counter stopping at 1 shows
        // that the lower end holds.
        for (int i = 0; i < 4; i++) swipe(image, 600, 100);
        idle();
        assertEquals("1/" + n, counter());
        // play runs through to the last record and stops there
        click(R.id.button_play);
        // Play stops by itself: the `playing` flag clears with the last record shown.
        assertTrue(host.runUntil(() -> !app.playing && counter().equals(n + "/" + n), 5000));
        assertEquals(app.records.get(n - 1), app.currentRecord);
    }

    @Test
    public void saveImageWritesAJpegOfTheImage() throws Exception {
        frozenWith(2);
        // The start-up update check found nothing newer: no offer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(R.id.button_save_image);
        assertEquals(app.getString(R.string.image_complete), ShadowToast.getTextOfLatestToast());
        File[] jpegs = new File(Environment.getExternalStorageDirectory(), "UltraSound").listFiles((d, f) -> f.endsWith(".jpg"));
        assertEquals(1, jpegs.length);
        byte[] jpeg = Files.readAllBytes(jpegs[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The JPEG has the same pixel size as the image area.
        assertEquals(app.imageArea.getWidth(), saved.getWidth());
        assertEquals(app.imageArea.getHeight(), saved.getHeight());
    }

    @Test
    public void saveVideoEncodesEveryRecordAndReturnsToTheShownOne() throws Exception {
        frozenWith(4);
        int n = app.records.size();
        swipe(view(R.id.seekbar_play), 0, 0);
        click(R.id.button_save_video);
        // Freeze stays disabled while the video is being written.
        assertFalse(view(R.id.button_freeze).isEnabled());
        assertTrue(host.runUntil(() -> !app.videoSaving, 20000));
        assertEquals(app.getString(R.string.video_complete), ShadowToast.getTextOfLatestToast());
        File[] videos = new File(Environment.getExternalStorageDirectory(), "UltraSound").listFiles((d, f) -> f.endsWith(".mp4"));
        assertEquals(1, videos.length);
        // the pass-through encoder stores each YUV 4:2:0 frame as it is, at the image size rounded to 16
        int w = (app.imageArea.getWidth() + 8) / 16 * 16, h = (app.imageArea.getHeight() + 8) / 16 * 16;
        // The long cast keeps n*w*h from overflowing int. Each frame takes w*h*3/2 bytes in 4:2:0.
        assertEquals((long) n * w * h * 3 / 2, videos[0].length());
        assertEquals("1/" + n, counter());
        assertTrue(view(R.id.button_freeze).isEnabled());
    }

    @Test
    public void saveVideoWithAnEncoderListingOnlyFlexibleYuvSendsTheFrames() throws Exception {
        frozenWith(2);
        // After the reset, the only encoder offered lists COLOR_FormatYUV420Flexible alone.
        ShadowMediaCodecList.reset();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("pass-through.avc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        click(R.id.button_save_video);
        assertTrue(host.runUntil(() -> !app.videoSaving, 20000));
        File[] videos = new File(Environment.getExternalStorageDirectory(), "UltraSound").listFiles((d, f) -> f.endsWith(".mp4"));
        // the first frame's first luma byte, at least 16 in YUV 4:2:0
        assertTrue((Files.readAllBytes(videos[0].toPath())[0] & 0xff) >= 16);
    }

    @Test
    public void saveVideoThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        frozenWith(2);
        // a file where the UltraSound folder belongs: the video cannot be opened
        assertTrue(new File(Environment.getExternalStorageDirectory(), "UltraSound").createNewFile());
        click(R.id.button_save_video);
        assertTrue(host.runUntil(() -> !app.videoSaving, 20000));
        assertEquals(app.getString(R.string.video_failed), ShadowToast.getTextOfLatestToast());
        // No media-scanner broadcast is sent for a video that failed to save.
        for (Intent sent : shadowOf(host.app).getBroadcastIntents())
            assertFalse(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()));
    }

    @Test
    public void csvIsExportedUnderTheTypedNameAndOpenedFromTheFileList() throws Exception {
        frozenWith(3);
        click(R.id.button_measure_data);
        // The save button in the measurement popup opens a second popup where the file is named.
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.measure_result_save).performClick();
        View naming = shadowOf(host.app).getLatestPopupWindow().getContentView();
        ((EditText) naming.findViewById(R.id.savedb_name_et)).setText("farm");
        naming.findViewById(R.id.savedb_sure_btn).performClick();
        // Exports go into a folder named with the current date, under the typed name followed by
        // that date.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        String csv = date + "/farm_" + date + ".csv";
        File file = new File(Environment.getExternalStorageDirectory(), "UltraSound/" + csv);
        // The file starts with a UTF-8 byte order mark and then the header row.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("\ufeffID,Gender,"));

        // After the export, the file list activity is started.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyFileActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is built from the intent that was started, so it receives the same extras.
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, opened).setup().get();
        ListView list = files.findViewById(R.id.file_list);
        // The newly written CSV is the first entry, listed by its path relative to the UltraSound
        // folder.
        assertEquals(csv, list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/csv", view.getType());
        // The file is handed out through the app's FileProvider as a content URI.
        assertEquals("content://com.us.ss.fileprovider/external/UltraSound/" + csv, view.getData().toString());

        click(R.id.button_open_csv);
        assertEquals(MyFileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startUpOffersANewerVersionAndRefusesADownloadNotSignedAsThisApp() throws Exception {
        // No probe spec is given: this test only starts the app.
        host = new LiveHost(null, 20);
        File archive = File.createTempFile("app-", ".apk");
        // The archive is 5000 zero bytes, so it is not a package signed as this app.
        byte[] bytes = new byte[5000];
        Files.write(archive.toPath(), bytes);
        // The server advertises version "2.0" with this archive as the download.
        UpdateServer newer = new UpdateServer(0, "2.0", archive);
        try {
            // The stored updateUrl points the start-up check at the local server, so it must be
            // set before start.
            SettingsPrefs.getPreferences(host.app).edit().putString("updateUrl", newer.checkUrl()).commit();
            app = host.start();
            assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog closes once the download has ended.
            assertTrue(host.runUntil(() -> !progress.isShowing(), 5000));
            idle();
            File saved = new File(Environment.getExternalStorageDirectory(), "download/" + archive.getName());
            // The download is saved under download/ with the archive's own file name, byte for
            // byte.
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
            // not an archive of this app, signed as it: the installer is not opened
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            newer.stop();
        }
    }
}
