/*
 * Builds the "app_version_check" payload from the installed versionCode and the saved mobile
 * number, then sends it as a POST. No response class is passed, so the listener gets the raw reply
 * in respStr and data stays null.
 */
package com.zenralix.mbroadcast.thinappfour.network;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenralix.mbroadcast.thinappfour.network.cmds.AbstractCmd;
import com.zenralix.mbroadcast.thinappfour.utilities.AppPreferences;

/**
 * Sends the app's versionCode to the server ("app_version_check"), which answers whether it is up
 * to date and the account's state.
 */
public class AppVersionCheckHandler extends AbstractCmd {

    private final Context context;
    private final WSEventListener listener;

    private AppVersionCheckHandler(Context context, WSEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static AppVersionCheckHandler getInstance(Context context, WSEventListener listener) {
        return new AppVersionCheckHandler(context, listener);
    }

    @Override
    public String getCmd() {
        return "app_version_check";
    }

    public void execute() {
        // Stays 0 when the package lookup fails, so the server then receives version_code 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        addData("version_code", versionCode);
        // Sends an empty string when no mobile number is saved.
        addData("mobile", AppPreferences.getInstance(context).getMobileNo());
        WSInteraction.getInstance("post", getJsonData(), getCmd(), null, listener).execute();
    }
}
