package ultrasound.imaging;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import ultrasound.imaging.ExamConfig.ExamType;

public class ExamRepository {
    private static ExamRepository instance;
    private Context context;
    private ExamType examType;

    private ExamRepository(Context context) {
        this.context = context;
    }

    public static ExamRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ExamRepository(context);
        }
        return instance;
    }

    /**
     * topmost is the child entry and base the entry its "super" names. Each non-"super" key in the
     * child must hold an object. A section missing from base is copied whole; an existing one has
     * its fields overwritten. base is changed in place and becomes the new child for its own
     * "super", so overrides climb the chain. Example: child gain {"x":"1"} over parent gain
     * {"x":"0","y":"2"} gives {"x":"1","y":"2"}.
     */
    private JSONObject mergeExamJson(JSONObject config, JSONObject base, JSONObject topmost) {
        JSONObject result = base;
        try {
            Iterator<String> topmostIterator = topmost.keys();
            while (topmostIterator.hasNext()) {
                String key = topmostIterator.next();
                if (key.equals("super")) {
                    continue;
                } else {
                    JSONObject topmostElement = topmost.getJSONObject(key);
                    if (result.isNull(key)) {
                        result.put(key, topmostElement);
                    } else {
                        JSONObject baseElement = result.getJSONObject(key);
                        Iterator<String> topmostElementIterator = topmostElement.keys();
                        while (topmostElementIterator.hasNext()) {
                            String field = topmostElementIterator.next();
                            // Each field is read with getString and put back as that string, so
                            // the merged field is stored as a string.
                            baseElement.put(field, topmostElement.getString(field));
                        }
                        result.put(key, baseElement);
                    }
                }
            }
            if (result.isNull("super")) {
                return result;
            }
            // Keep merging up the "super" chain
            return mergeExamJson(config, config.getJSONObject(result.getString("super")), result);
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }

    public String readAsset(String name) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = this.context.getResources().getAssets().open(name);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            // Lines are joined without separators, so line breaks in the asset are lost.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            reader.close();
            isr.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public String loadExamJson(String code, ExamType type) {
        JSONObject result;
        if (code == null) {
            return null;
        }
        // Everything from the first "_PA" onward is dropped, so "ABD_PA2" looks up "ABD".
        if (code.contains("_PA")) {
            code = code.substring(0, code.indexOf("_PA"));
        }
        this.examType = type;
        String fileName = "";
        String json = null;
        // The default type returns null. The users type first looks for a stored override under
        // code + "_exam" and reads examination.json only when none is stored.
        switch (type) {
            case EXAM_TYPE_DEFAULT:
                return json;
            case EXAM_TYPE_MAN:
                fileName = "examination.json";
                break;
            case EXAM_TYPE_ANIMAL:
                fileName = "examination_vetus.json";
                break;
            case EXAM_TYPE_USERS:
                fileName = "examination.json";
                json = PrefsStore.getInstance(this.context).getString(code + "_exam", null);
                break;
        }
        if (json == null) {
            try {
                JSONObject examConfigs = new JSONObject(readAsset(fileName));
                // An unknown code leaves json null.
                if (!examConfigs.isNull(code)) {
                    result = examConfigs.getJSONObject(code);
                    if (!result.isNull("super")) {
                        result = mergeExamJson(examConfigs, examConfigs.getJSONObject(result.getString("super")), result);
                        // The merge can leave a "super" key on the returned object; removing it
                        // keeps that key out of the output.
                        result.remove("super");
                    }
                    json = result.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null when the code is missing from the file or parsing failed.
        return json;
    }
}
