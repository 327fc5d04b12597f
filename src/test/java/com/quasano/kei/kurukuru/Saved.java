/*
 * Reads and writes the app's SharedPreferences files through the Robolectric application, and
 * formats dates as the app stores them. This lets tests seed state before a Phone starts and check
 * it afterwards.
 */
package com.quasano.kei.kurukuru;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Test helper: preferences as the app saves them, and dates as the app shows them. */
final class Saved {
    private Saved() {
    }

    /**
     * Arguments alternate key and value, and commit finishes before put returns.
     */
    static void put(String file, String... keysAndValues) {
        SharedPreferences.Editor editor = prefs(file).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
    }

    static String get(String file, String key) {
        // A missing key reads as empty, just like an empty value.
        return prefs(file).getString(key, "");
    }

    /** Today plus that many days, as yyyy/MM/dd. */
    static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
    }

    private static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
