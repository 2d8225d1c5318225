/*
 * Fills the "add_user_log" payload with the saved mobile number and the device's maker and model,
 * then posts it. The listener gets only the raw reply, because no response class is passed.
 */
package com.zenralix.mbroadcast.thinappfour.network.cmds;

import android.content.Context;
import android.os.Build;

import com.zenralix.mbroadcast.thinappfour.network.WSEventListener;
import com.zenralix.mbroadcast.thinappfour.network.WSInteraction;
import com.zenralix.mbroadcast.thinappfour.utilities.AppPreferences;

/**
 * Logs the signed-in user's app start with the server ("add_user_log").
 */
public class AddUserlogHandler extends AbstractCmd {

    private final Context context;
    private final WSEventListener listener;

    private AddUserlogHandler(Context context, WSEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static AddUserlogHandler getInstance(Context context, WSEventListener listener) {
        return new AddUserlogHandler(context, listener);
    }

    @Override
    public String getCmd() {
        return "add_user_log";
    }

    public void execute() {
        // The mobile value is an empty string when none is saved. Calling execute again on the
        // same instance overwrites both keys and sends the request again.
        addData("mobile", AppPreferences.getInstance(context).getMobileNo());
        addData("device", Build.MANUFACTURER + " " + Build.MODEL);
        WSInteraction.getInstance("post", getJsonData(), getCmd(), null, listener).execute();
    }
}
