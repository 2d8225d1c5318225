package com.zenralix.mbroadcast.thinappthirtyone;

import com.zenralix.mbroadcast.thinappthirtyone.datamodels.AppFeatureModel;

import java.util.ArrayList;

/**
 * App-wide state shared by the screens, and the server setting.
 */
public class AppGlobals {

    /** The app's server: every command is sent to BASE_URL + its name. */
    public static String BASE_URL = "http://localhost:8080/";

    public static String template_name, wallet_balance;
    public static int close_data_dialog, razerpaySmsBack;
    public static ArrayList<AppFeatureModel> feature_id_list = new ArrayList<>();

    public static ArrayList<AppFeatureModel> getFeature_id_list() {
        return feature_id_list;
    }
}
