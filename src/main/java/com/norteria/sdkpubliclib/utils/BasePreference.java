/*
 * Stores the SDK's values as strings and booleans in the app-private "sdk_preference"
 * SharedPreferences file. Every instance made on the same application reads and writes that one
 * file, so the test's instance sees what the channel stored.
 */
package com.norteria.sdkpubliclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's kept values. */
public class BasePreference {

    private final SharedPreferences preferences;

    public BasePreference(Context context) {
        preferences = context.getSharedPreferences("sdk_preference", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A key that was never set gives "", not null.
        return preferences.getString(key, "");
    }

    public void setString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk later, so a following
        // getString already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A key that was never set gives false.
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
