package com.zenralix.mbroadcast.thinappthirtyone.tabmodule;

import android.app.Activity;

import com.zenralix.mbroadcast.thinappfour.AppGlobals;

import testsupport.PrescriptionPreviewCases;

public class TabCanvasActivityTest extends PrescriptionPreviewCases {

    @Override
    protected Class<? extends Activity> screen() {
        return TabCanvasActivity.class;
    }

    /** Its BaseActivity is thinappfour's (DESIGN.md), which reads thinappfour's AppGlobals. */
    @Override
    protected void setGlobals(String url) {
        AppGlobals.BASE_URL = url;
        AppGlobals.add_user_log = true;
    }
}
