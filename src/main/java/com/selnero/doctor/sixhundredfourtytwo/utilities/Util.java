package com.selnero.doctor.sixhundredfourtytwo.utilities;

import android.app.ProgressDialog;
import android.content.Context;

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
}
