/*
 * Walks the UltraSound folder tree once in onCreate, keeping only files with a known type, and
 * sorts them newest first. It then builds one display name per file in that same order, so a list
 * position indexes both lists alike. A tap maps the position back to its File and hands it, with
 * the type that admitted it, to UpdateChecker.openFile.
 */
package com.mimero.smartvus3.fileuntil;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mimero.smartvus3.UpdateChecker;
import com.us.ss.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists what the app writes under <external storage>/UltraSound/ (CSV exports in their date
 * folders, JPEG and MP4), newest first, and opens the one tapped in another app.
 */
public class MyFileActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    File root;
    /**
     * Its order must match the adapter's rows: onItemClick reads files.get(position) directly.
     */
    List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file);

        root = new File(Environment.getExternalStorageDirectory(), "UltraSound");
        // Recurses depth first through every subfolder, so files in date folders are found at any
        // depth.
        collectFiles(root);
        // Sorting must finish before the names are built, or rows and files would no longer line
        // up. Long.compare(b, a) puts the larger timestamp first without risking overflow from
        // subtraction.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // Shown relative to UltraSound/, e.g. "2024-05-01/farm_2024-05-01.csv".
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(root.toURI().relativize(f.toURI()).getPath());
        }

        ListView list = (ListView) findViewById(R.id.file_list);
        list.setEmptyView(findViewById(R.id.file_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    private void collectFiles(File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, so nothing is added and the
        // list shows file_empty.
        if (children == null) return;
        for (File f : children) {
            if (f.isDirectory()) {
                collectFiles(f);
            } else if (mimeType(f) != null) {
                files.add(f);
            }
        }
    }

    /**
     * Matches on the lower-cased name, so "A.JPG" is accepted but "a.jpeg" is not. A null return
     * means the file is not listed.
     */
    static String mimeType(File f) {
        String name = f.getName().toLowerCase();
        if (name.endsWith(".csv")) return "text/csv";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        try {
            UpdateChecker.openFile(this, file, mimeType(file));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.file_no_app), Toast.LENGTH_SHORT).show();
        }
    }
}
