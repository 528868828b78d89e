/*
 * Returns the string stored under key in the app's default shared preferences, or defaultValue
 * when the key is absent.
 */
package com.galmezo.apps.hp.valentinedayphotoframe.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class GlobalClass {

    public static String getPreferenceString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
