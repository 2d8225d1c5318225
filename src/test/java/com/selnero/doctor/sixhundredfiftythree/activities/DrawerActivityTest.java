/*
 * Robolectric tests that drive DrawerActivity through its create and resume steps against a
 * Backend that is started before each test and stopped after it. The tests change what the backend
 * replies by editing its account and app JSON objects between resumes, and they read back what the
 * screen sent through backend.records. The screen and the tests share static AppGlobals fields, so
 * setUp points BASE_URL at the backend and resets the flags before every test. Every lifecycle
 * step is followed by Screens.idle before any assertion. SharedPreferences written through the
 * application context are the same files the screen reads.
 */
package com.selnero.doctor.sixhundredfiftythree.activities;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnero.doctor.sixhundredfiftythree.AppGlobals;
import com.selnero.doctor.sixhundredfiftythree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import testsupport.Screens;

/** What BaseActivity does on every resume, seen through the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * Prefix of the store page that the update prompt's button must open; the test appends the
     * package name to it.
     */
    static final String STORE = "http://play.google.com/store/apps/details?id=";
    Backend backend;
    /**
     * Live objects inside backend.state, since Gson's getAsJsonObject returns the contained
     * object. A property added here changes the backend's next reply, which lets a test switch
     * between the update, maintenance and inactive-login cases partway through.
     */
    JsonObject account, app;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        account = backend.state.getAsJsonObject("account");
        app = backend.state.getAsJsonObject("app");
        AppGlobals.BASE_URL = backend.url();
        // The user log counts as not yet sent when each test starts; the first test depends on
        // this.
        AppGlobals.add_user_log = true;
        // Both dialog flags are statics that can outlive a test, so they are cleared before each
        // one.
        AppGlobals.isUpdateDialogOpen = AppGlobals.isMaintenanceDialogOpen = false;
        Screens.runNetworkInline();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. Idling afterwards lets the
     * replies to requests made on resume reach the screen before a test checks it.
     */
    ActivityController<DrawerActivity> open() {
        ActivityController<DrawerActivity> screen = Robolectric.buildActivity(DrawerActivity.class).setup();
        Screens.idle();
        return screen;
    }

    /**
     * Pausing first makes resume() a real second resume, so the per-resume checks run again.
     */
    void resume(ActivityController<DrawerActivity> screen) {
        screen.pause().resume();
        Screens.idle();
    }

    SharedPreferences prefs(String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    @Test
    public void userLogIsSentAgainOnResumeUntilOneCallSucceeds() {
        // With every permission granted up front, the screen goes straight to its server calls and
        // skips the permission chain.
        Screens.grantAllPermissions();
        prefs("AppPreferences").edit().putString("mobile_no", "9876543210").commit();
        // Port 1 on the local host refuses the connection, so every call made while opening fails.
        AppGlobals.BASE_URL = "http://127.0.0.1:1/";
        ActivityController<DrawerActivity> screen = open();
        // A failed add_user_log call leaves the flag set, so the next resume tries again.
        assertTrue(AppGlobals.add_user_log);
        AppGlobals.BASE_URL = backend.url();
        resume(screen);
        // The second resume sends nothing. A single record in total shows that the first
        // successful call cleared the flag.
        resume(screen);
        assertEquals(1, backend.records("add_user_log").size());
        // The mobile field comes from mobile_no in AppPreferences.
        assertEquals("9876543210", backend.records("add_user_log").get(0).get("mobile").getAsString());
    }

    @Test
    public void savedLanguageIsAppliedAndAnEmptyOneBecomesEnglish() {
        Screens.grantAllPermissions();
        // "HINDI" saved in MyPrefs must appear as the locale code "hi" in the activity's
        // configuration.
        prefs("MyPrefs").edit().putString("LANGUAGE", "HINDI").commit();
        ActivityController<DrawerActivity> screen = open();
        assertEquals("hi", screen.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // An empty saved language falls back to "en" and is written back to MyPrefs as "ENGLISH".
        prefs("MyPrefs").edit().putString("LANGUAGE", "").commit();
        resume(screen);
        assertEquals("en", screen.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ENGLISH", prefs("MyPrefs").getString("LANGUAGE", null));
    }

    /**
     * No permission is granted here, so opening starts a chain that asks for one permission at a
     * time, in the order of the array. Each grant passed to the callback leads to the next
     * request. The null check inside the loop shows that no dialog appears while permissions are
     * still missing. The dialog from min_version_code 2 shows only after all four are granted.
     */
    @Test
    public void permissionChainEndsInTheVersionCheck() {
        app.addProperty("min_version_code", 2);
        DrawerActivity activity = open().get();
        for (String permission : new String[]{READ_PHONE_STATE, RECEIVE_SMS, READ_EXTERNAL_STORAGE, READ_CONTACTS}) {
            assertNull(ShadowDialog.getLatestDialog());
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            // The grant goes into the shadow application first, so any permission check made while
            // the result is handled sees it as granted, matching the PERMISSION_GRANTED passed to
            // the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
            Screens.idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The first request of the chain is READ_PHONE_STATE, and the loop denies it twice. While the
     * rationale flag is true the screen starts nothing, because the user may still be asked again.
     * Once the flag is false, the denial is treated as final and the app settings page opens.
     */
    @Test
    public void permissionDeniedForGoodOpensThisAppsSettingsPage() {
        DrawerActivity activity = open().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Clears anything started during setup, so the peek inside the loop sees only what a
        // denial starts.
        shadowOf(activity).clearNextStartedActivities();
        for (boolean mayAskAgain : new boolean[]{true, false}) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, mayAskAgain);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
            assertEquals(mayAskAgain, shadowOf(activity).peekNextStartedActivity() == null);
        }
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("Please provide first required permissions", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckReplyDecidesUpdatePromptOrMaintenance() {
        Screens.grantAllPermissions();
        app.addProperty("min_version_code", 2);
        // The first open cannot reach the server, so no dialog appears; the prompt comes only from
        // the reply received after BASE_URL is restored.
        AppGlobals.BASE_URL = "http://127.0.0.1:1/";
        ActivityController<DrawerActivity> screen = open();
        assertNull(ShadowDialog.getLatestDialog());
        AppGlobals.BASE_URL = backend.url();
        resume(screen);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // txtCCNext is the prompt's button; clicking it opens the store page for this package.
        update.findViewById(R.id.txtCCNext).performClick();
        assertEquals(STORE + screen.get().getPackageName(), shadowOf(screen.get()).getNextStartedActivity().getDataString());
        // A further resume while the prompt is still open must not build a second dialog.
        resume(screen);
        assertSame(update, ShadowDialog.getLatestDialog());

        // is_maintenance "YES" brings up a separate maintenance dialog. It shows the backend's
        // maintenance_message and hides the button.
        app.addProperty("is_maintenance", "YES");
        resume(screen);
        Dialog maintenance = ShadowDialog.getLatestDialog();
        assertTrue(maintenance != update && maintenance.isShowing());
        assertEquals(app.get("maintenance_message").getAsString(), ((TextView) maintenance.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, maintenance.findViewById(R.id.txtCCNext).getVisibility());

        // With maintenance off and min_version_code 1 the build counts as current, and the next
        // resume dismisses both dialogs.
        app.addProperty("is_maintenance", "NO");
        app.addProperty("min_version_code", 1);
        resume(screen);
        assertFalse(maintenance.isShowing() || update.isShowing());
    }

    /**
     * Either is_support_user "YES" from the server or role_id 5 in AppPreferences shows
     * chat_support. With neither, as with role 2 here, the view is hidden with GONE rather than
     * INVISIBLE.
     */
    @Test
    public void chatSupportShowsForSupportUserOrRoleFiveOnly() {
        Screens.grantAllPermissions();
        account.addProperty("is_support_user", "YES");
        ActivityController<DrawerActivity> screen = open();
        // The backend's default app data raises no version or maintenance dialog.
        assertNull(ShadowDialog.getLatestDialog());
        View chat = screen.get().findViewById(R.id.chat_support);
        assertEquals(View.VISIBLE, chat.getVisibility());
        account.addProperty("is_support_user", "NO");
        prefs("AppPreferences").edit().putInt("role_id", 5).commit();
        resume(screen);
        assertEquals(View.VISIBLE, chat.getVisibility());
        prefs("AppPreferences").edit().putInt("role_id", 2).commit();
        resume(screen);
        assertEquals(View.GONE, chat.getVisibility());
    }

    /**
     * An INACTIVE login from the server wipes app data only when is_verified is true in
     * AppPreferences. Before that, the update dialog from min_version_code 2 still shows and
     * nothing is cleared.
     */
    @Test
    public void inactiveLoginClearsDataOfVerifiedUserOnly() {
        Screens.grantAllPermissions();
        account.addProperty("active_login", "INACTIVE");
        app.addProperty("min_version_code", 2);
        ActivityController<DrawerActivity> screen = open();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf(manager).isApplicationUserDataCleared());
        // Written after the first open, so only the following resume sees the user as verified.
        prefs("AppPreferences").edit().putBoolean("is_verified", true).commit();
        resume(screen);
        assertTrue(shadowOf(manager).isApplicationUserDataCleared());
    }
}
