/*
 * Checks a server for a newer app build, downloads it and hands it to the system installer.
 * checkForUpdate form-posts params, strips a leading BOM from the reply and reads operation and
 * url from its JSON, then shows the update dialog only when operation is positive.
 * showProgressDialog opens a progress dialog and starts a thread that streams apkUrl to external
 * storage, sending what-1 and what-2 messages to handler and dismissing the dialog at the end.
 * installApk opens the saved file only when it carries this app's package name and signatures.
 * apkUrl, saveDir, fileName and cancelled pass state between the check, the download thread and
 * installApk.
 */
package com.mimero.smartvus3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.us.ss.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private String saveDir;
    private String fileName;
    private Context context;
    /**
     * Checked after each chunk by the download loop; once true, the loop ends after the current
     * chunk and the partial file stays on disk.
     */
    boolean cancelled  = false;
    private Dialog progressDialog;
    /**
     * The download thread sends this handler a message per chunk and one at end of stream, and
     * posts failure toasts through it so they run on the handler's thread.
     */
    private Handler handler = new ProgressHandler(this);
    /**
     * Last percentage computed by the download thread, e.g. 256000 of 1024000 bytes gives 25.
     */
    int progressPercent;

    // A positive value returned by the server means an update is available
    int operation  = 0;
    String apkUrl = null;

    String updateUrl = "https://updates.example/package/android/update.php";
    Map<String, String> params = new HashMap<>();

    ProgressBar progressBar;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * On API 24 and later the URI comes from the FileProvider with this authority, which must
     * match the app's provider declaration and cover the file's folder or getUriForFile throws
     * IllegalArgumentException. Older versions get a plain file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        if (null == context || null == file) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.us.ss.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then decodes it
     * with the platform default charset; the stream is left open.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int bytesRead;
        try {
            byte[] buff = new byte[1024];
            while( (bytesRead=is.read(buff)) != -1 ) {
                bo.write(buff, 0, bytesRead);
            }
        } catch(IOException e) {
            e.printStackTrace();
            // A read that fails partway gives an error, as post does, not the truncated content.
            return "err: " + e.getMessage();
        }
        String content = new String(bo.toByteArray());
        Log.d("tttt------------>", content);
        return content;
    }

    /**
     * Removes at most one leading U+FEFF so parsing starts at the reply's first real character;
     * null and empty strings come back unchanged.
     */
    public static final String stripBom(String str) {
        final char BOM = '\ufeff';

        if (TextUtils.isEmpty(str)) {
            return str;
        }

        if (str.startsWith(BOM + "")) {
            str = str.substring(1);
        }

        return str;
    }

    /**
     * Joins entries as key=value pairs separated by &, URL-encoding only the values, e.g.
     * {revision=1} gives revision=1, in the map's iteration order. For an empty map
     * deleteCharAt(-1) throws, the catch swallows it, and an empty buffer is returned.
     */
    public static StringBuffer buildQuery(Map<String, String> params, String charset) {

        StringBuffer query = new StringBuffer();

        try {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append(entry.getKey());
                query.append("=");
                query.append(URLEncoder.encode(entry.getValue(), charset));
                query.append("&");
            }
            query.deleteCharAt(query.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    /**
     * A null context does nothing; the read-URI grant lets the app that receives the intent open a
     * content URI.
     */
    public static void openFile(Context context, File file, String appType) {
        if (null == context) {
            return;
        }
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.addCategory(Intent.CATEGORY_DEFAULT);
        openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openIntent.setDataAndType(getFileUri(context, file), appType);

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(openIntent);
    }

    private void startDownload() {
        new DownloadThread().start();
    }

    /**
     * Replies from post that are not JSON objects, such as "-1" or "err: ...", fail to parse, so
     * operation keeps its earlier value (0 for a new checker) and no update is offered.
     */
    private void parseResponse(String response) {
        if (response == null)
            return;
        try {
            JSONObject jsonObject = new JSONObject(response);
            operation = jsonObject.getInt("operation");
            apkUrl = jsonObject.getString("url");
            Log.d("tttt------>", "operation:" + operation + ", apkUrl：" + apkUrl);
        } catch (JSONException e) {
            System.out.println("Json parse error");
            e.printStackTrace();
        }
    }

    private class DownloadThread extends Thread {

        @Override
        public void run() {

            InputStream ins = null;
            FileOutputStream fos = null;
            try {
                String storageState = Environment.getExternalStorageState();
                // When external storage is not mounted nothing is downloaded and the thread goes
                // straight to dismissing the dialog.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    String sdPath = Environment.getExternalStorageDirectory() + "/";
                    saveDir = sdPath + "download";
                    URL url = new URL(apkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    // Size from the Content-Length header, used as the divisor for
                    // progressPercent.
                    int length = conn.getContentLength();
                    ins = conn.getInputStream();

                    // A url ending in /files/app-2.apk saves as app-2.apk; installApk later
                    // rebuilds this path from saveDir and fileName.
                    fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);

                    File dir = new File(saveDir);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    File apkFile = new File(saveDir, fileName);
                    fos = new FileOutputStream(apkFile);

                    int count = 0;
                    int readBytes;
                    byte buf[] = new byte[1024];
                    // Each pass reads up to 1024 bytes, updates the percentage and sends message
                    // 1; a read that returns no bytes sends message 2 and leaves the loop without
                    // writing.
                    do {
                        readBytes = ins.read(buf);
                        count += readBytes;
                        progressPercent = (int) (((float) count / length) * 100);
                        handler.sendEmptyMessage(1);
                        if (readBytes > 0) {
                            fos.write(buf, 0, readBytes);
                        } else {
                            handler.sendEmptyMessage(2);
                            break;
                        }
                    } while (!cancelled);

                    fos.flush();

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.post(() -> Toast.makeText(context, R.string.app_update_failed, Toast.LENGTH_SHORT).show());
            } catch (IOException e) {
                e.printStackTrace();
                handler.post(() -> Toast.makeText(context, R.string.app_update_failed, Toast.LENGTH_SHORT).show());
            } finally {
                // The streams are closed also when the read or the write fails partway.
                try {
                    if (fos != null) fos.close();
                    if (ins != null) ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Relies on saveDir and fileName set by the download thread, and returns silently when the
     * file is missing or fails the signature check.
     */
    final void installApk() {
        File apkFile = new File(saveDir, fileName);
        if (!apkFile.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(apkFile)) {
            return;
        }
        openFile(context, apkFile, "application/vnd.android.package-archive");
    }

    /**
     * Accepts the archive only when it parses as a package, has this app's package name and has a
     * non-empty signature array equal, element by element in order, to the installed app's; any
     * failure gives false.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            return archiveSignatures != null && archiveSignatures.length > 0
                    && Arrays.equals(archiveSignatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Failed requests and unparsable replies leave operation unchanged, so the result is false for
     * a new checker.
     */
    private boolean checkUpdate() {
        // Runs the network call synchronously on the calling thread; post lifts the StrictMode
        // checks that would otherwise forbid this on the main thread.
        // The "updateUrl" setting, when present, names another server (e.g. a local stand-in).
        String response = post(SettingsPrefs.getPreferences(context).getString("updateUrl", updateUrl), params, "utf-8");
        parseResponse(stripBom(response));
        return operation > 0;
    }

    final void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_updating);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View progressView = inflater.inflate(R.layout.appupdate_progress, null);
        // The bar is kept in a field so it stays reachable after this method returns.
        progressBar = (ProgressBar) progressView.findViewById(R.id.update_progress);
        builder.setView(progressView);
        builder.setNegativeButton(R.string.app_update_cancel, new DownloadCancelListener(this));
        progressDialog = builder.create();
        progressDialog.show();
        // The dialog can only be dismissed through the cancel button, which goes through
        // DownloadCancelListener.
        progressDialog.setCanceledOnTouchOutside(false);
        // progressDialog is assigned before the thread starts because the thread dismisses it when
        // it finishes.
        startDownload();
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_update_title);
        builder.setMessage(R.string.app_update_info);
        builder.setPositiveButton(R.string.app_update_updatebtn, new DownloadStartListener(this));
        builder.setNegativeButton(R.string.app_update_later, new CancelClickListener(this));
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * Returns the reply body on HTTP 200, "-1" on any other status and "err: " plus the message on
     * an I/O failure; callers tell these apart only by parsing. The connect timeout is 3000 ms.
     */
    public String post(String url, Map<String, String> params, String charset) {

        StringBuffer query = buildQuery(params, charset);
        byte[] content = {};
        HttpURLConnection conn = null;
        try {
            // Content-Length is set from this byte count so it matches what is written.
            content = query.toString().getBytes();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);      // Connection timeout
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);          // Don't use cache
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(content.length));

            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(content);
            outputStream.close();

            int statusCode = conn.getResponseCode();
            if (statusCode == 200) {
                // readStream consumes the whole body before the finally block disconnects, so the
                // returned content is complete.
                return readStream(conn.getInputStream());
            }
            else return "-1";
        } catch (IOException e) {
            // getMessage may be null, which gives "err: null".
            return "err: " + e.getMessage();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public void checkForUpdate() {
        if (checkUpdate()) {
            showUpdateDialog();
        }
    }

    /**
     * The request is built from this map when checkForUpdate runs, so it must be set before that
     * call.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
