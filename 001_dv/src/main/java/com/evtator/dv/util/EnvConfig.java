/*
 * Reads and writes typed settings as JSON strings in the Java user Preferences node evtator/dv,
 * using Gson for both directions. A read of a missing key stores and returns the default, so later
 * reads find the value persisted.
 */
package com.evtator.dv.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class EnvConfig {
    private static final Preferences preferenceInstance = Preferences.userRoot().node("evtator/dv");
    /**
     * With this option, Gson can write NaN and infinite doubles instead of rejecting them.
     */
    private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();


    public static <T> T get(final String key, final T defaultValue, final Class<T> type) {
        final String value = preferenceInstance.get(key, null);

        if (value == null) {
            // The default is written back on first read, so a setting appears in the store once
            // any code has asked for it.
            put(key, defaultValue);
            return defaultValue;
        }

        return gson.fromJson(value, type);
    }

    public static <T> void put(final String key, final T value) {
        final String strValue = gson.toJson(value);
        preferenceInstance.put(key, strValue);
    }

    /**
     * Wipes every key under the node except uid. If uid was absent, the get call first stores
     * UNDEFINED, and that value is what gets restored.
     */
    public static void clear() {
        try {
            final String uid = get("uid", "UNDEFINED", String.class);
            preferenceInstance.clear();
            // keep the UID over a config clear
            put("uid", uid);
        } catch (BackingStoreException e) {
            throw new RuntimeException("Could not clear backing java prefs store", e);
        }
    }
}
