/*
 * Hands every caller the same app-private SharedPreferences file, so all settings share one store.
 */
package com.mimero.smartvus3;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences("com.us.ss", Context.MODE_PRIVATE);
    }
}
