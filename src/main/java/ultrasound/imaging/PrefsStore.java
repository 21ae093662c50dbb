/*
 * Wraps one SharedPreferences file in a lazily created shared instance, with typed getters that
 * take defaults and int and boolean setters that write through commit().
 */
package ultrasound.imaging;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    protected static PrefsStore instance;
    protected Context context;
    SharedPreferences prefs;

    protected PrefsStore(Context ctx) {
        if (context == null) {
            context = ctx;
            prefs = this.context.getSharedPreferences("com.mimero.smartuskit.preferences", 0);
        }
    }

    /**
     * Only the first call's context is used, and it must not be null. Later calls, including those
     * that pass null, return the same instance.
     */
    public static synchronized PrefsStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new PrefsStore(ctx);
        }

        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Each put opens its own editor and commits at once, blocking until the write finishes.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
