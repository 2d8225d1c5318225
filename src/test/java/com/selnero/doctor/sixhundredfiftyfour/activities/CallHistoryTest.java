/*
 * Runs the call history screen against a Backend that setUp starts, points AppGlobals.BASE_URL at,
 * and tearDown stops. open builds the screen for one lead id, sent as the "ID" extra, and idles so
 * the reply is bound before the checks. row joins an item's six texts so a whole row is compared
 * at once. assertNoData checks that the no-data text is shown and the list hidden.
 */
package com.selnero.doctor.sixhundredfiftyfour.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnero.doctor.sixhundredfiftyfour.AppGlobals;
import com.selnero.doctor.sixhundredfiftyfour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // The screen's request goes to this static, so it must be set before any screen is built.
        AppGlobals.BASE_URL = backend.url();
        Screens.runNetworkInline();
        Screens.grantAllPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private CallHistory open(int lead) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallHistory.class).putExtra("ID", lead);
        CallHistory activity = Robolectric.buildActivity(CallHistory.class, intent).setup().get();
        Screens.idle();
        return activity;
    }

    private static String row(RecyclerView list, int position) {
        View item = list.getChildAt(position);
        StringBuilder texts = new StringBuilder();
        // The id order fixes the field order, and each text, the last one included, is followed by
        // '|'.
        for (int id : new int[]{R.id.name, R.id.to_no, R.id.date, R.id.time, R.id.status, R.id.duration}) {
            texts.append(((TextView) item.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    private static void assertNoData(CallHistory activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtnodata).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void leadWithTwoCallsShowsBothRowsAndBackCloses() {
        // Lead 101 has two calls in the Backend's data.
        CallHistory activity = open(101);
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(View.GONE, activity.findViewById(R.id.txtnodata).getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals("From: 9876543210|To: 9123456780|2026-12-14 10:02:11|2026-12-14 10:06:23|Status: Connected|"
                + "Duration: 00:04:12|", row(list, 0));
        assertEquals("From: 9876543210|To: 9123456780|2026-12-15 17:30:00|2026-12-15 17:30:07|Status: No Answer|"
                + "Duration: 00:00:07|", row(list, 1));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leadWithoutCallsUnknownLeadAndFailedCallShowNoData() {
        assertNoData(open(102));
        assertNoData(open(999));
        // Nothing listens on loopback port 1, so the request fails and even lead 101 must show the
        // no-data state.
        AppGlobals.BASE_URL = "http://127.0.0.1:1/";
        assertNoData(open(101));
    }
}
