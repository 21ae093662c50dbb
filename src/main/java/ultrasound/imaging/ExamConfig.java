/*
 * Parses a probe spec into a code, a type character and a variant, and keeps zoom and gain levels
 * stored in PrefsStore under keys built from the code. Subclasses fill the nested ProfileSettings
 * and pass a JSON preset string to loadEntries; stored exam JSON replaces that string when a
 * non-default exam type is selected. The zoom and gain setters notify the shared listener and save
 * the value, so the next constructor reads it back.
 */
package ultrasound.imaging;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamConfig implements Serializable {
    protected static ExamType examType = ExamType.EXAM_TYPE_DEFAULT;
    protected static StatusListener listener;
    public String rawSpec;
    public String code;
    public String description;
    public char typeChar;
    public int variant;
    protected int zoomLevel;
    protected int gainLevel;
    protected String examSetting;
    public ProfileSettings settings = new ProfileSettings();
    public ArrayList<Payload> entries = new ArrayList<>();

    protected ExamConfig() {
    }

    /**
     * The spec must contain a space followed by at least two characters; "X1 AB" gives code "X1",
     * typeChar 'A' and variant indexForType('B') = 2. PrefsStore must already exist with a
     * context, since it is fetched here with null.
     */
    public ExamConfig(String spec) {
        rawSpec = spec;
        int spaceIndex = spec.indexOf(" ");
        code = spec.substring(0, spaceIndex);
        typeChar = spec.charAt(spaceIndex + 1);
        variant = indexForType(spec.charAt(spaceIndex + 2));
        PrefsStore store = PrefsStore.getInstance(null);
        // Stored zoom defaults to 2 and is clamped into 0..3, and stored gain defaults to 80 and
        // is clamped into 30..105, so out-of-range saved values are corrected on load.
        zoomLevel = store.getInt(buildZoomKey(), 2);

        if (zoomLevel < 0) {
            zoomLevel = 0;
        } else if (zoomLevel > 3) {
            zoomLevel = 3;
        }

        gainLevel = store.getInt(buildGainKey(), 80);

        if (gainLevel < 30) {
            gainLevel = 30;
        } else if (gainLevel > 105) {
            gainLevel = 105;
        }

        examSetting = store.getString(buildExamKey(), "");
    }

    /**
     * Returns 2·asin(spacing / 200000) in radians; spacing 100000 gives 2·asin(0.5) ≈ 1.047, and
     * spacing above 200000 gives NaN.
     */
    protected static float computeSteeringAngle(float spacing) {
        return (float) (2.0 * Math.asin(spacing / 2.0 / 1.0E5));
    }

    /**
     * Maps 'A' to the first of 22 table entries, 'B' to the second, and so on up to 'V'; 'N' gives
     * 36. Any other character indexes outside the table and throws ArrayIndexOutOfBoundsException.
     */
    public static int indexForType(char c) {
        int[] values = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 149, 153, 157, 161, 165};
        return values[c - 65];
    }

    public boolean supportsColor() {
        return false;
    }

    public byte[] transform(byte[] data) {
        return data;
    }

    public ProfileSettings getSettings(int depthOption) {
        return settings;
    }

    /**
     * The list is cleared before parsing, so each call replaces it, and each top-level key becomes
     * one Payload. A malformed source is only logged, which leaves any keys added before the
     * failure.
     */
    protected synchronized void loadEntries(String payloadSource) {
        if (examType != ExamType.EXAM_TYPE_DEFAULT) {
            ExamRepository repository = ExamRepository.getInstance(null);
            String json = repository.loadExamJson(getCode(), examType);

            if (json != null && !json.isEmpty()) {
                payloadSource = json;
            }
        }

        entries.clear();

        try {
            JSONObject root = new JSONObject(payloadSource);
            Iterator<String> keys = root.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject entryJson = root.getJSONObject(key);
                Payload entry = new Payload(key, entryJson);
                entries.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public float getDepthScale(int index) {
        return settings.getDepthMm(index);
    }

    public int getGainLevel() {
        return gainLevel;
    }

    /**
     * Appends everything after the two characters that follow the first space, so "X1 AB Linear"
     * with prefix "WMP" gives "WMP Linear".
     */
    protected void buildDescription(String prefix) {
        int spaceIndex = rawSpec.indexOf(" ");
        description = prefix + rawSpec.substring(spaceIndex + 3, rawSpec.length());
    }

    protected String buildExamKey() {
        return code + "_EXAM";
    }

    public int getLineCount() {
        return settings.lines;
    }

    protected String buildGainKey() {
        return code + "_GAIN";
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public boolean isLinear() {
        return false;
    }

    public void setGainLevel(int level) {
        gainLevel = level;

        if (listener != null) {
            listener.onStatus(getCode(), "gain", level + "");
        }

        PrefsStore.getInstance(null).putInt(buildGainKey(), gainLevel);
    }

    protected String buildZoomKey() {
        return code + "_ZOOM";
    }

    public boolean isInverted() {
        return false;
    }

    public void setZoomLevel(int level) {
        zoomLevel = level;

        if (listener != null) {
            listener.onStatus(getCode(), "zoom", level + "");
        }

        PrefsStore.getInstance(null).putInt(buildZoomKey(), zoomLevel);
    }

    public int getSamplesPerLine() {
        return settings.samples;
    }

    public boolean isMirrored() {
        return false;
    }

    public String getCode() {
        return code;
    }

    public ImageFrame createFrameSource() {
        return null;
    }

    public boolean isFlipped() {
        return settings.mirror;
    }

    public enum ExamType {
        EXAM_TYPE_DEFAULT,
        EXAM_TYPE_MAN,
        EXAM_TYPE_ANIMAL,
        EXAM_TYPE_USERS
    }

    public class ProfileSettings implements Serializable {
        public float frequency;
        public float fieldOfView;
        public boolean mirror;
        public float offset;
        public int lines;
        public int samples;
        public int[] depthLimits;
        public int[] gainBreaks;
        public int[] lut;
        public int[] divisors;
        public float speed;

        public ProfileSettings() {
            depthLimits = new int[4];
            gainBreaks = new int[4];
            lut = new int[256];
            divisors = new int[4];
        }

        /**
         * An int divisor divides a float here, so a divisor left at its default of 0 gives
         * Infinity rather than an exception, and getDepthMm then returns 0.
         */
        public float getSpeedFor(int index) {
            return speed / divisors[index];
        }

        /**
         * With speed 2222222 and divisor 1, this gives 780000 / 2222222 ≈ 0.351.
         */
        public float getDepthMm(int index) {
            return (float) (780000.0 / getSpeedFor(index));
        }
    }
}
