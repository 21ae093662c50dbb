package com.mimero.smartvus3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import example.updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private static void check(Activity activity, String version) {
        UpdateChecker checker = new UpdateChecker(activity);
        Map<String, String> params = new HashMap<>();
        params.put("revision", "1");
        params.put("app_version", version);
        checker.setParams(params);
        checker.checkForUpdate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateOfferedDeclinedThenDownloadedAndRefusedAsNotThisApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File archive = File.createTempFile("app-", ".apk");
        byte[] bytes = new byte[5000];
        Files.write(archive.toPath(), bytes);
        UpdateServer server = new UpdateServer(0, "2.1", archive);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SettingsPrefs.getPreferences(activity).edit().putString("updateUrl", server.checkUrl()).commit();

            check(activity, "2.1");
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            check(activity, "2.0");
            Dialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            click(DialogInterface.BUTTON_NEGATIVE);
            assertFalse(offer.isShowing());

            check(activity, "2.0");
            click(DialogInterface.BUTTON_POSITIVE);
            Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
            for (int i = 0; i < 500 && progress.isShowing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(progress.isShowing());
            File saved = new File(Environment.getExternalStorageDirectory(), "download/" + archive.getName());
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
            // not an archive of this app, signed as it: the installer is not opened
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }
}
