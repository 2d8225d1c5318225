package com.selnero.doctor.sixhundredfiftyfour.activities;

import static org.junit.Assert.assertEquals;
import android.view.View;

import com.selnero.doctor.sixhundredfiftyfour.AppGlobals;
import com.selnero.doctor.sixhundredfiftyfour.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppGlobals.BASE_URL = backend.url();
        Screens.runNetworkInline();
        Screens.grantAllPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void supportUserSeesChatSupport() {
        backend.state.getAsJsonObject("account").addProperty("is_support_user", "YES");
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        Screens.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_support).getVisibility());
        assertEquals(1, backend.records("add_user_log").size());
    }
}
