/*
 * Sets up the home screen's layout and keeps its chat-support view in a static field, so the
 * static showChatSupport can show or hide it without an instance.
 */
package com.selnero.doctor.sixhundredfiftyeight.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.selnero.doctor.sixhundredfiftyeight.R;

/**
 * The home screen. Its chat-support entry shows only for support users (BaseActivity's version
 * check decides).
 */
public class DrawerActivity extends BaseActivity {

    private static View chatSupport;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity);
        chatSupport = findViewById(R.id.chat_support);
    }

    /**
     * Only "YES", in any case, shows the entry and any other value hides it; before onCreate has
     * run the call does nothing.
     */
    public static void showChatSupport(String show) {
        if (chatSupport != null) {
            chatSupport.setVisibility(show.equalsIgnoreCase("YES") ? View.VISIBLE : View.GONE);
        }
    }
}
