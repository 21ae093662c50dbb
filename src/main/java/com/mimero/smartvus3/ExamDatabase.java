/*
 * Keeps exam records as Java-serialized blobs in one SQLite table and exports them as a CSV file.
 * Besides the autoincrement key, each row carries _realid, a counter that addRecord takes from
 * recordCount and that deleteRecord and shiftRealIds renumber after a removal. loadRecords sets
 * recordCount and the newest-first list order, which add, update and delete rely on when they turn
 * a list index into a _realid. exportCsv reloads every record and writes a header plus one line
 * per record, using ',' or ';' depending on the locale.
 */
package com.mimero.smartvus3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.us.ss.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ExamDatabase extends SQLiteOpenHelper {

    /**
     * Number of records deserialized by the last loadRecords; only loadRecords assigns it.
     */
    int recordCount = 0;
    private Context context;
    /**
     * Shared list returned by loadRecords; each call clears and refills it, so a caller holding it
     * sees it change.
     */
    ArrayList<ExamRecord> records = new ArrayList<ExamRecord>();

    /**
     * Opens the database named "test" at schema version 1; onCreate builds the table on the first
     * open.
     */
    public ExamDatabase(Context context) {
        super(context, "test", null, 1);
        this.context = context;
    }

    /**
     * Returns false for the listed languages (es, pt, de, el, da, ru, nl, it, fr) and for any
     * locale whose decimal separator is ',', which take ';' as the CSV separator, since the
     * measurements are written with the locale's decimal separator. Every other locale gets ','.
     */
    private boolean usesCommaSeparator() {
        String language = Locale.getDefault().getLanguage();

        if(!(language.startsWith("es")) && !(language.startsWith("pt")) && !(language.startsWith("de")) && !(language.startsWith("el")) &&
                !(language.startsWith("da")) &&!(language.startsWith("ru")) &&!(language.startsWith("nl")) &&!(language.startsWith("it")) &&
                !(language.startsWith("fr")) && DecimalFormatSymbols.getInstance().getDecimalSeparator() != ',')
        {
            return true;
        }
        else return false;
    }
    /**
     * Stores record with _realid set to the current recordCount and returns that value. For
     * example, with 3 rows loaded the new row gets _realid 3. If serialization or the insert throws, the
     * exception is printed and recordCount is still returned.
     */
    public long addRecord(ExamRecord record) {

        // Stays 0 if serialization throws before recordCount is copied into it below.
        long realid = 0;

        SQLiteDatabase db;
        ContentValues values;
        ByteArrayOutputStream baos;
        ObjectOutputStream oos;

        baos = new ByteArrayOutputStream();

        byte[] buf = null;

        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(record);
            oos.flush();
            buf= baos.toByteArray();
            oos.close();
            baos.close();

            values = new ContentValues();
            values.put("_patient", buf);
            // recordCount is not advanced here, so a second add before the next loadRecords gets
            // the same _realid.
            realid = recordCount;
            values.put("_realid", (int)realid);

            db = this.getWritableDatabase();
            // insert reports a failure by returning -1 rather than throwing; that result is not
            // read, so realid is returned either way.
            db.insert("test", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return realid;
    }
    /**
     * Removes every row; recordCount and the loaded list keep their values until the next
     * loadRecords.
     */
    public void clearAll(){
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        db.execSQL("delete from test");

        db.close();
    }
    /**
     * index is a position in the reversed list from loadRecords, newest first. It maps back to
     * _realid as recordCount-index-1. For example, with 5 rows, index 0 is _realid 4.
     */
    public void deleteRecord(int index){
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        Log.d("ttt", "delete: "+recordCount);
        Log.d("ttt", "delete: "+(recordCount-index));
        Log.d("ttt", "delete: "+index);
        // With 5 rows and index 1, the row with _realid 3 is removed, then shiftRealIds(3) moves
        // _realid 4 down to 3.
        db.delete("test", "_realid=?", new String[] {Integer.toString(recordCount-index-1)});
        shiftRealIds(recordCount-index-1);
    }

    /**
     * Replaces the stored record at list position index, which uses the same newest-first mapping as
     * deleteRecord. recordCount must come from the most recent loadRecords.
     */
    public void updateRecord(ExamRecord record, int index){
        ByteArrayOutputStream baos;
        ObjectOutputStream oos;
        SQLiteDatabase db;
        ContentValues values;

        // convert object to a byte_array
        baos = new ByteArrayOutputStream();

        byte[] buf = null;

        try {
            // write this object to a byte array output stream
            oos = new ObjectOutputStream(baos);
            oos.writeObject(record);
            oos.flush();

            buf = baos.toByteArray();
            oos.close();
            baos.close();

            values = new ContentValues();
            values.put("_patient", buf);

            Log.d("ttt", "update: "+recordCount);

            // Same newest-first mapping as deleteRecord; with 4 rows, index 3 targets _realid 0.
            // If no row matches, update changes nothing and raises no error.
            String[] args = new String[] {Integer.toString(recordCount-index-1)};
            Log.d("ttt", "update: "+(recordCount-index));
            db = this.getWritableDatabase();
            db.update("test", values, "_realid=?", args);

            Log.d("ttt", "update: ");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every stored record to a CSV file under external storage in UltraSound/<yyyy-MM-dd>/.
     * The name is fileNamePrefix_<date>.csv, or <date>.csv when fileNamePrefix is null or empty.
     */
    public void exportCsv(String fileNamePrefix)
    {
        Log.i("CSV", "db2CSV");

        StringBuffer sb;
        String CRLF = "\r\n";

        sb = new StringBuffer();

        // Reloading also resets recordCount and the shared list to what is stored.
        List allRecords = loadRecords();

        // The separator follows usesCommaSeparator.
        if (usesCommaSeparator()) {
            sb.append(context.getString(R.string.id_db) + ","
                    + context.getString(R.string.gender_db) + ","
                    + context.getString(R.string.weight_db) + ","
                    + context.getString(R.string.batch_db) + ","
                    + context.getString(R.string.BackFact) + ","
                    + context.getString(R.string.LoinDepth) + ","
                    + context.getString(R.string.LoinArea) + ","
                    + context.getString(R.string.pregstate_db) + ","
                    + context.getString(R.string.farrow_db) + ",");
        }else{
            sb.append(context.getString(R.string.id_db) + ";"
                    + context.getString(R.string.gender_db) + ";"
                    + context.getString(R.string.weight_db) + ";"
                    + context.getString(R.string.batch_db) + ";"
                    + context.getString(R.string.BackFact) + ";"
                    + context.getString(R.string.LoinDepth) + ";"
                    + context.getString(R.string.LoinArea) + ";"
                    + context.getString(R.string.pregstate_db) + ";"
                    + context.getString(R.string.farrow_db) + ";");
        }
        // The header has eleven cells ending with date and note, and both kinds of data row below
        // also write eleven, so the columns line up.
        sb.append(context.getString(R.string.date) + (usesCommaSeparator() ? "," : ";")
                + context.getString(R.string.note_db) + CRLF);
        for (int i = 0; i < allRecords.size(); i++) {
            ExamRecord record = (ExamRecord) allRecords.get(i);

            // A fixed locale keeps this numeric date the same on every device, whatever its own
            // locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String recordDate = dateFormat.format(record.frame.timestamp);
            String gender = "";
            String pregstate = "";
            String farrowingNo = "";
            String note = "";

            // Gender 1 is written as male, with "--" for pregnancy state and farrowing number; any
            // other value is female. For females, pregState 6 gives Yes, 7 gives No and any other
            // value gives Other.
            if (record.probe.getGender() == 1) {
                gender = context.getString(R.string.Male);
                farrowingNo = "--";
                pregstate = "--";
            } else {
                gender = context.getString(R.string.Female);
                farrowingNo = record.probe.getFarrowingNo();
                if (record.probe.getPregState() == 6) {
                    pregstate = "Yes";
                } else if (record.probe.getPregState() == 7) {
                    pregstate = "No";
                } else {
                    pregstate = "Other";
                }
            }

            String annote = record.probe.getAnnote();
            if (annote == null || annote.isEmpty() == true) {
                note = "--";
            } else {
                note = annote;
                // A note holding the separator, a quote or a line break is quoted, with its inner
                // quotes doubled, so it stays one cell.
                if (note.contains(usesCommaSeparator() ? "," : ";") || note.contains("\"") || note.contains("\n") || note.contains("\r")) {
                    // For example, with ';' as the separator, the note a;b is written as "a;b" and
                    // the note 5"x as "5""x".
                    note = "\"" + note.replace("\"", "\"\"") + "\"";
                }
            }

            // A row with a trace fills the two length cells, puts the trace label under the loin
            // area header and writes "--" for pregnancy state; a row without one writes "--" in
            // those three cells and gives the pregnancy state.
            if(record.trace!=null) {
                float reference = record.trace.getReference();
                // Keeps one decimal and at least one integer digit, using the default locale's
                // decimal mark.
                DecimalFormat df = new DecimalFormat("##0.0");
                String right = "";
                String left ="";
                // left = (limit - scale) * reference, written only when limit is above 0 and left
                // empty otherwise; limit 120, scale 100 and reference 0.1 give 2.0mm.
                if (record.trace.getLimit() > 0)
                {
                    float span = record.trace.getLimit() - record.trace.getScale();
                    String s = df.format(span * reference);
                    left = s + "mm";
                }
                // right = (offset - limit) * reference when offset is above 0; offset 150, limit
                // 120 and reference 0.1 give 3.0mm.
                if (record.trace.getOffset() > 0)
                {
                    float span = record.trace.getOffset() - record.trace.getLimit();
                    String s = df.format(span * reference);
                    right = s + "mm";
                }
                if (usesCommaSeparator()) {

                    sb.append(record.probe.getId() + "," +
                            gender + "," +
                            record.probe.getWeight() + "," +
                            record.probe.getBatch() + "," +
                            left + "," +
                            right + "," +
                            record.trace.getLabel() + "," +
                            "--" + "," +
                            farrowingNo + "," +
                            recordDate + "," +
                            note +
                            CRLF);
                }
                else
                {
                    sb.append(record.probe.getId() + ";" +
                            gender + ";" +
                            record.probe.getWeight() + ";" +
                            record.probe.getBatch() + ";" +
                            left + ";" +
                            right + ";" +
                            record.trace.getLabel() + ";" +
                            "--" + ";" +
                            farrowingNo + ";" +
                            recordDate + ";" +
                            note +
                            CRLF);
                }
            }
            else {
                if (usesCommaSeparator()) {
                    sb.append(record.probe.getId() + "," +
                            gender + "," +
                            record.probe.getWeight() + "," +
                            record.probe.getBatch() + "," +
                            "--" + "," +
                            "--" + "," +
                            "--" + "," +
                            pregstate + "," +
                            farrowingNo + "," +
                            recordDate + "," +
                            note +
                            CRLF);
                }
                else{
                    sb.append(record.probe.getId() + ";" +
                            gender + ";" +
                            record.probe.getWeight() + ";" +
                            record.probe.getBatch() + ";" +
                            "--" + ";" +
                            "--" + ";" +
                            "--" + ";" +
                            pregstate + ";" +
                            farrowingNo + ";" +
                            recordDate + ";" +
                            note +
                            CRLF); }
            }
        }

        String csvText = sb.toString();

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String date = df.format(System.currentTimeMillis());
            String fileName = null;
            // A null or empty prefix gives a name made of the date alone; an existing file with
            // the same name is overwritten.
            if (fileNamePrefix != null && !fileNamePrefix.isEmpty()) {
                fileName = fileNamePrefix + "_" + date + ".csv";
            } else {
                fileName = date + ".csv";
            }
            // The folder and the file name both use today's date, so exports on different days go
            // to different folders.
            String path = Environment.getExternalStorageDirectory() + "/UltraSound" + "/" + date;

            File folder = new File(path);
            if (!folder.exists()){
                // If the folder still does not exist after this, opening the file below throws and
                // the failure toast is shown.
                folder.mkdirs();
            }

            File file = new File(path, fileName);
            FileOutputStream fout = new FileOutputStream(file);
            try {
                // UTF-8 byte order mark
                byte bom[] = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};
                fout.write(bom);
                // getBytes uses the platform default charset, which is UTF-8 on Android and so
                // matches the mark written before it.
                byte[] csvBytes = csvText.getBytes();
                fout.write(csvBytes);
            } finally {
                fout.close();
            }
            // Reached only when the write and the close succeed; any exception in this block shows
            // the failure toast instead.
            Toast.makeText(context, context.getString(R.string.db_complete), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.db_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public ArrayList<ExamRecord> loadRecords(){

        // Clearing first stops repeated loads from adding duplicates to the shared list.
        records.clear();
        SQLiteDatabase db;
        db = this.getReadableDatabase();
        // No ORDER BY is given, so rows arrive in whatever order SQLite returns them.
        Cursor c = db.rawQuery("select * from test", null);

        if (c != null)
        {
            while (c.moveToNext()) {

                // Column 0 is _id, the autoincrement key.
                Log.d("data-id", c.getString(0));
                byte[] data = c.getBlob(c.getColumnIndex("_patient"));
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                ObjectInputStream ois;

                try {
                    ois = new ObjectInputStream(bais);

                    ExamRecord record = (ExamRecord) ois.readObject();
                    records.add(record);

                    ois.close();
                    bais.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            c.close();
        }
        Log.d("Persons-Count", Integer.toString(records.size()));
        // Set before the reverse; afterwards list position i matches _realid recordCount-1-i only
        // when the query returned rows in _realid order.
        recordCount = records.size();
        Collections.reverse(records);
        return records;
    }

    /**
     * Renumbers after a delete: for each id from the given one up to recordCount-1, the row with
     * _realid id+1 is set to id. With recordCount 5 and id 3, _realid 4 becomes 3, and the pass
     * for id 4 finds no row with _realid 5.
     */
    public void shiftRealIds(int id){
        SQLiteDatabase db;
        ContentValues values;

        Log.d("aaaaaa", "updateRealID: "+id);

        while (id<recordCount) {
            String s = Integer.toString(id+1);

            db = this.getWritableDatabase();
            String[] args = new String[] {s};
            Log.d("aaaaaa", "updateRealID: "+id);
            values = new ContentValues();
            values.put("_realid", id);

            db.update("test", values, "_realid=?", args);

            id++;
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        // _patient is declared text, but SQLite keeps a blob value as a blob in a text column, and
        // loadRecords reads it back with getBlob.
        db.execSQL("CREATE TABLE if not exists [test]" + "(_id integer primary key autoincrement," + "_patient text," + "_realid integer" + ")");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table with every stored record, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS test");
        onCreate(db);
    }
}
