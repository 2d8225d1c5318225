package com.selnero.doctor.sixhundredfiftyeight.utilities;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selnero.doctor.sixhundredfiftyeight.tabmodule.TabDataModal;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

public class Util {

    private static ProgressDialog proDialog;

    /** Shows the one progress dialog that waits on a server call. */
    public static void showProDialog(Context context) {
        proDialog = new ProgressDialog(context);
        proDialog.setMessage("Please wait...");
        proDialog.setCancelable(false);
        proDialog.show();
    }

    public static void dimissProDialog() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        proDialog = null;
    }

    /** The payment screen's name for the same dismissal. */
    public static void dimissProDialog1() {
        dimissProDialog();
    }

    /** True when the string holds a value (its one caller takes true as "a language is saved"). */
    public static boolean isEmptyString(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** org.json arrays go into the saved text as they are and come back as JSONArray. */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(JSONArray.class, new TypeAdapter<JSONArray>() {
        @Override
        public void write(JsonWriter out, JSONArray value) throws IOException {
            out.jsonValue(value.toString());
        }

        @Override
        public JSONArray read(JsonReader in) throws IOException {
            try {
                return new JSONArray(JsonParser.parseReader(in).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }.nullSafe()).create();

    /** Saves the prescription being written (SharedPreferences "AppPreferences", key "tab_prescription_data"). */
    public static void tab_save_prescription_offline_data(ArrayList<TabDataModal> list, Context context) {
        context.getSharedPreferences(AppPreferences.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("tab_prescription_data", GSON.toJson(list)).apply();
    }

    /** The saved prescription, or an empty list when none is saved. */
    public static ArrayList<TabDataModal> get_tab_save_prescription_offline_data(Context context) {
        String json = context.getSharedPreferences(AppPreferences.PREFS_NAME, Context.MODE_PRIVATE).getString("tab_prescription_data", "[]");
        return GSON.fromJson(json, new TypeToken<ArrayList<TabDataModal>>() {
        }.getType());
    }
}
