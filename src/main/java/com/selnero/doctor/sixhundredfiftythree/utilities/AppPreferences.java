/*
 * Reads and writes the signed-in user's values in one private SharedPreferences file, looked up
 * fresh by each getInstance call.
 */
package com.selnero.doctor.sixhundredfiftythree.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's settings, kept in the SharedPreferences file "AppPreferences".
 */
public class AppPreferences {

    public static final String PREFS_NAME = "AppPreferences";

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // The application context is used so the wrapper does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public boolean isDataFound() {
        // Stored as an int; only the value 1 counts as found, so 0, 2 or no value all read false.
        return prefs.getInt("is_data_found", 0) == 1;
    }

    public void SetisDataFound(int value) {
        prefs.edit().putInt("is_data_found", value).apply();
    }

    public boolean isVerified() {
        return prefs.getBoolean("is_verified", false);
    }

    public int getRoleId() {
        return prefs.getInt("role_id", 0);
    }

    public String getMobileNo() {
        return prefs.getString("mobile_no", "");
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }
}
