/*
 * Reads the signed-in user's mobile number and name from the "AppPreferences" file. Each getter
 * returns an empty string when its key is absent.
 */
package com.zenralix.mbroadcast.thinappthirtyone.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's settings, kept in the SharedPreferences file "AppPreferences".
 */
public class AppPreferences {

    public static final String PREFS_NAME = "AppPreferences";

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // Taking the application context keeps this wrapper from holding an Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        // Each call makes a new wrapper, but the platform caches SharedPreferences per file name,
        // so all wrappers see the same data.
        return new AppPreferences(context);
    }

    public String getMobileNo() {
        return prefs.getString("mobile_no", "");
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }
}
