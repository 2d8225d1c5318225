package com.zenralix.mbroadcast.thinappfour.tabmodule;

import android.app.Activity;

import com.zenralix.mbroadcast.thinappfour.AppGlobals;

import testsupport.PrescriptionPreviewCases;

public class TabCanvasActivityTest extends PrescriptionPreviewCases {

    @Override
    protected Class<? extends Activity> screen() {
        return TabCanvasActivity.class;
    }

    @Override
    protected void setGlobals(String url) {
        AppGlobals.BASE_URL = url;
        AppGlobals.add_user_log = true;
    }
}
