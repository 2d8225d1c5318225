package com.selnero.doctor.sixhundredfourtytwo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selnero.doctor.sixhundredfourtytwo.datamodels.AppFeatureModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * App-wide state shared by the screens, and the server setting.
 */
public class AppGlobals {

    /** The app's server: every command is sent to BASE_URL + its name. */
    public static String BASE_URL = "http://localhost:8080/";

    public static boolean add_user_log = true;
    public static String advance_quick_appointment, chat_reference, device_mobile, email_id,
            is_support_user, template_name, wallet_balance;
    public static int close_data_dialog, razerpaySmsBack;
    public static boolean isMaintenanceDialogOpen, isUpdateDialogOpen;
    public static ArrayList<AppFeatureModel> feature_id_list = new ArrayList<>();

    private static AppGlobals instance;

    public static AppGlobals getInstance() {
        if (instance == null) {
            instance = new AppGlobals();
        }
        return instance;
    }

    public static ArrayList<AppFeatureModel> getFeature_id_list() {
        return feature_id_list;
    }

    /** Applies the language to the given screen's resources. */
    public void updateLocale(String lang, Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(lang));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Makes the language the default for the whole app. */
    public static void setLocale(String lang, Context context) {
        Locale.setDefault(new Locale(lang));
        getInstance().updateLocale(lang, context.getApplicationContext());
    }
}
