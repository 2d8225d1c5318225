/*
 * Runs the shared prescription preview cases against this package's TabCanvasActivity and adds one
 * case of its own: a GeneratePrescriptionAdapter hosted by that activity and given an empty list
 * reports zero items.
 */
package com.zenralix.mbroadcast.thinappthirtyone.tabmodule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zenralix.mbroadcast.thinappfour.AppGlobals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import testsupport.PrescriptionPreviewCases;

public class TabCanvasActivityTest extends PrescriptionPreviewCases {

    @Override
    protected Class<? extends Activity> screen() {
        return TabCanvasActivity.class;
    }

    /** Its BaseActivity is thinappfour's, which reads thinappfour's AppGlobals. */
    @Override
    protected void setGlobals(String url) {
        AppGlobals.BASE_URL = url;
        AppGlobals.add_user_log = true;
    }

    @Test
    public void aPreviewHostedByTheActivityCountsAnEmptiedList() {
        TabCanvasActivity activity = Robolectric.buildActivity(TabCanvasActivity.class).setup().get();
        // This is the adapter package's own AppGlobals, not the thinappfour one that setGlobals
        // points at the server. It is set after the activity is set up and before the adapter is
        // built.
        com.zenralix.mbroadcast.thinappthirtyone.AppGlobals.close_data_dialog = 0;
        // The adapter gets an empty list, so the count must be 0. With no rows there is nothing to
        // bind, and the count alone is checked.
        assertEquals(0, new GeneratePrescriptionAdapter(activity, new ArrayList<TabDataModal>(), null, activity, new RecyclerView(activity), "small").getItemCount());
    }
}
