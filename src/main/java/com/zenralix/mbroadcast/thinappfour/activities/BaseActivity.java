/*
 * Base activity whose onResume runs a chain of runtime permission checks and, once every
 * permission is granted, a server version check that decides whether to show an update prompt or a
 * maintenance notice. On each resume it may also send a one-time user log, apply the saved
 * language to the locale, and copy a saved quick-appointment setting into AppGlobals. The
 * permission steps run phone state, SMS receive, storage, then contacts. Each step that is already
 * granted calls the next one directly, and a step that has to ask picks the chain up again from
 * onRequestPermissionsResult once the user grants it. The contacts step stores the account email
 * and line number in AppGlobals and then calls getAppVersionAfterPermission. Dialog state is split
 * between this instance's two Dialog fields and the isUpdateDialogOpen and isMaintenanceDialogOpen
 * flags on AppGlobals.
 */
package com.zenralix.mbroadcast.thinappfour.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenralix.mbroadcast.thinappfour.AppGlobals;
import com.zenralix.mbroadcast.thinappfour.R;
import com.zenralix.mbroadcast.thinappfour.network.AppVersionCheckHandler;
import com.zenralix.mbroadcast.thinappfour.network.NetworkResponse;
import com.zenralix.mbroadcast.thinappfour.network.WSEventListener;
import com.zenralix.mbroadcast.thinappfour.network.cmds.AddUserlogHandler;
import com.zenralix.mbroadcast.thinappfour.utilities.AppPreferences;
import com.zenralix.mbroadcast.thinappfour.utilities.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * Request codes tell onRequestPermissionsResult which step of the chain a result belongs to,
     * so each must differ from the others; the code named for SMS reading is the one used for the
     * RECEIVE_SMS request.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    private final int READ_SMS_PERMISSION = 2;
    private final int READ_PHONE_STATE_PERMISSION = 596;
    private final int STORAGE_PERMISSION_RC = 112;
    private final int RECIEVE_SMS_PERMISSION = 3;
    /**
     * dialog holds the update prompt and dialog1 the maintenance notice; both are kept so
     * is_show_data can dismiss them when the server reports that neither applies.
     */
    Dialog dialog, dialog1;

    /**
     * Called on creating activity
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No layout is set here; subclasses such as CallHistory call setContentView after this
        // super call.
        super.onCreate(savedInstanceState);

    }

    /**
     * Called on pausing activity
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called on starting activity
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Called on stopping activity
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPostResume() {

        super.onPostResume();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // AppGlobals.add_user_log stays true until a log call succeeds, so a failed call is tried
        // again on the next resume of any activity built on this one.
        if (AppGlobals.add_user_log)
            addUserLog();
        SharedPreferences appPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String language = appPrefs.getString("LANGUAGE", "");
        // The HINDI and ENGLISH values are checked only when Util.isEmptyString(language) is true;
        // otherwise English is applied and saved. In the first branch, a value that matches
        // neither name changes nothing.
        if (Util.isEmptyString(language)) {
            if (language.equalsIgnoreCase("HINDI")) {

                // Each branch sets the locale through both updateLocale and setLocale and writes
                // the language back with commit, which writes synchronously, so the preference is
                // stored before the version check starts.
                AppGlobals.getInstance().updateLocale("hi", BaseActivity.this);

                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("LANGUAGE", "HINDI");
                editor.commit();
                AppGlobals.setLocale("hi", BaseActivity.this);
            } else if (language.equalsIgnoreCase("ENGLISH")) {

                AppGlobals.getInstance().updateLocale("en", BaseActivity.this);
                AppGlobals.setLocale("en", BaseActivity.this);
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("LANGUAGE", "ENGLISH");
                editor.commit();


            }
        } else {
            AppGlobals.getInstance().updateLocale("en", BaseActivity.this);

            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putString("LANGUAGE", "ENGLISH");
            editor.commit();
            AppGlobals.setLocale("en", BaseActivity.this);
        }
        // Null when the key was never saved.
        AppGlobals.advance_quick_appointment = appPrefs.getString("NEW_QUICK_APPOINTMENT", null);
        // Starts the permission chain; the version request itself is sent only once the contacts
        // step is reached with permission granted.
        getAppVersion();

    }

    /**
     * Reads the whole database root once, shows a toast with each child key and deletes each
     * child's status node by setting it to null. A cancelled read is ignored.
     */
    private void updateOnline() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference();
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    Toast.makeText(BaseActivity.this, "" + data.getKey(), Toast.LENGTH_SHORT).show();
                    data.child("status").getRef().setValue(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
    }

    /**
     * This only starts the permission chain at the phone-state step; the request itself is made in
     * getAppVersionAfterPermission.
     */
    public void getAppVersion() {
        getpermissionforPhone();

    }

    public void getAppVersionAfterPermission() {
        // The response must hold a data object with an int status, plus top-level
        // maintenance_message, is_support_user and active_login strings. getString and getInt
        // throw when a key is missing, and the JSONException skips everything below without
        // showing any dialog.
        AppVersionCheckHandler.getInstance(BaseActivity.this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse response) {
                if (response.isSuccess()) {
                    try {
                        JSONObject jobj = new JSONObject(response.respStr);
                        JSONObject job = jobj.getJSONObject("data");
                        int status = job.getInt("status");
                        String maintenance_message = jobj.getString("maintenance_message");
                        String is_support_user = jobj.getString("is_support_user");

                        String active_login = jobj.getString("active_login");

                        // Marks data as found the first time a response arrives for a verified
                        // user; for unverified users the flag is left unchanged.
                        if (!AppPreferences.getInstance(getApplicationContext()).isDataFound()) {
                            if (AppPreferences.getInstance(getApplicationContext()).isVerified())
                                AppPreferences.getInstance(getApplicationContext()).SetisDataFound(1);
                        }
                        // For a verified user, an INACTIVE login wipes the app's data through
                        // clearApplicationUserData on KitKat and later, after which the system
                        // kills the app; on older versions nothing happens. Unverified users fall
                        // through to the normal handling.
                        if (active_login.equalsIgnoreCase("INACTIVE")) {
                            if (AppPreferences.getInstance(getApplicationContext()).isVerified()) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    ((ActivityManager) BaseActivity.this.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                                }
                            } else {
                                is_show_data(status, maintenance_message, is_support_user, jobj);
                            }


                        } else {

                            is_show_data(status, maintenance_message, is_support_user, jobj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();

    }

    /**
     * Shows a non-cancelable update prompt built from the updatedialog layout. Its button opens
     * this package's Play Store page but does not dismiss the dialog; the prompt goes away only
     * when is_show_data later sees status 1.
     */
    public void showInputDialog() {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.updatedialog);
        dialog.setCancelable(false);
        TextView tvValidate = (TextView) dialog.findViewById(R.id.txtCCNext);
        tvValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String appName = BaseActivity.this.getPackageName();
                String url = "https://play.google.com/store/apps/details?id=" + appName;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        // The window size is set after show(), stretching the dialog to the full screen width with
        // height fitted to its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    public void showMaintenanceDialog(String maintenance_message) {
        // Any maintenance notice already showing is dismissed first, so this instance keeps at
        // most one on screen.
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
            dialog1 = null;
        }

        dialog1 = new Dialog(this);

        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog1.setContentView(R.layout.updatedialog);

        TextView message = (TextView) dialog1.findViewById(R.id.message);
        message.setText(maintenance_message);

        dialog1.setCancelable(false);
        TextView tvValidate = (TextView) dialog1.findViewById(R.id.txtCCNext);
        // With the button hidden and cancel disabled, the user cannot close the notice;
        // is_show_data dismisses it once is_maintenance turns NO.
        tvValidate.setVisibility(View.GONE);
        dialog1.show();
        Window window = dialog1.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Sends the user log; only a successful response clears AppGlobals.add_user_log, which stops
     * onResume from sending it again.
     */
    public void addUserLog() {
        AddUserlogHandler.getInstance(BaseActivity.this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse response) {
                if (response.isSuccess()) {
                    AppGlobals.add_user_log = false;
                }
            }
        }).execute();
    }

    /**
     * Applies the version-check response in order: support-chat visibility, chat reference, then
     * either the maintenance notice or the update prompt. The AppGlobals flags stop a dialog from
     * opening twice across repeated resumes. For example, with is_maintenance NO and status 0, the
     * first resume sets isUpdateDialogOpen and shows the prompt; later resumes skip it until a
     * status of 1 dismisses it and clears the flag.
     */
    public void is_show_data(int status, String maintenance_message, String is_support_user, JSONObject jobj) {
        if (is_support_user != null && is_support_user.length() > 0 && !is_support_user.equalsIgnoreCase("")) {
            AppGlobals.is_support_user = is_support_user;
            // Role id 5 gets chat support even when the server does not report a support user.
            if (is_support_user.equalsIgnoreCase("YES") || AppPreferences.getInstance(BaseActivity.this).getRoleId() == 5) {
                DrawerActivity.showChatSupport("YES");

            } else {
                DrawerActivity.showChatSupport("NO");
            }

        }
        try {
            String chat_reference = null;
            // chat_reference and is_maintenance must both be present; a missing key throws and
            // skips the dialog logic below.
            chat_reference = jobj.getString("chat_reference");

            if (chat_reference != null && chat_reference.length() > 0 && !chat_reference.equalsIgnoreCase(""))
                AppGlobals.chat_reference = chat_reference;

            // Any value other than NO, compared case-insensitively, counts as maintenance.
            if (jobj.getString("is_maintenance").equalsIgnoreCase("NO")) {

                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                AppGlobals.isMaintenanceDialogOpen = false;

                if (status == 1) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AppGlobals.isUpdateDialogOpen = false;
                } else {
                    if (!AppGlobals.isUpdateDialogOpen) {
                        AppGlobals.isUpdateDialogOpen = true;
                        showInputDialog();
                    }

                }
            } else {

                // The first time the notice is shown, the update flag is also cleared, so the
                // update prompt can open again once maintenance ends and status is still not 1.
                if (!AppGlobals.isMaintenanceDialogOpen) {
                    AppGlobals.isMaintenanceDialogOpen = true;
                    showMaintenanceDialog(maintenance_message);
                    AppGlobals.isUpdateDialogOpen = false;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the name of the first Google account, or null when there is none or the lookup
     * throws. The split check rejects only names that split to nothing: "@" splits into an empty
     * array, so its length is 0 and null is returned.
     */
    public String getUserEmailId() {
        List<String> possibleEmails = null;

        try {
            possibleEmails = new LinkedList<String>();
            Account[] accs = AccountManager.get(this).getAccountsByType("com.google");
            for (Account acc : accs) {
                possibleEmails.add(acc.name);
            }
        } catch (Exception e) {

            e.printStackTrace();
            if (possibleEmails != null) {
                possibleEmails.clear();
            }
        }

        if (possibleEmails != null && !possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");

            if (parts.length > 0 && parts[0] != null)
                return email;
            else
                return null;

        } else
            return null;
    }

    private String getMyPhoneNumber() {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        // getLine1Number can return null or an empty string when the SIM does not expose the
        // number.
        return mTelephonyMgr.getLine1Number();
    }

    /**
     * Returns the line number unchanged; no digits are stripped or counted.
     */
    private String getMy10DigitPhoneNumber() {
        return getMyPhoneNumber();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissionToReadUserContacts() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_CONTACTS);

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {

            // Final step of the chain: with all four permissions granted, the account email and
            // line number are stored in AppGlobals before the version check starts.
            AppGlobals.email_id = getUserEmailId();
            AppGlobals.device_mobile = getMy10DigitPhoneNumber();
            getAppVersionAfterPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforSms() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(
                    Manifest.permission.RECEIVE_SMS);

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS},
                    READ_SMS_PERMISSION);
        } else {

            // SMS already granted: continue with the storage step.
            getpermissionforStorage();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforPhone() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_PHONE_STATE);

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_PERMISSION);
        } else {

            // Phone state already granted: continue with the SMS step.
            getpermissionforSms();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforStorage() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_RC);
        } else {

            // Storage already granted: continue with the contacts step.
            getPermissionToReadUserContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        // Each granted result resumes the chain at the next step, in the same order as the direct
        // calls. On Android M and later, a denial opens the app settings screen only when no
        // rationale should be shown, which is the case after the user chose not to be asked again;
        // otherwise nothing happens until the next resume restarts the chain. Below M, the same
        // step is asked again.
        if (requestCode == READ_PHONE_STATE_PERMISSION) {
            // Check if the only required permission has been granted
            if (results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {

                getpermissionforSms();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (!showRationale)
                            OpenPermissionScreen();
                    }
                } else
                    getpermissionforPhone();

            }
        } else if (requestCode == READ_SMS_PERMISSION) {
            // Check if the only required permission has been granted
            if (results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {
                getpermissionforStorage();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (!showRationale)
                            OpenPermissionScreen();
                    }
                } else
                    getpermissionforSms();

            }
        } else if (requestCode == STORAGE_PERMISSION_RC) {
            // Check if the only required permission has been granted
            if (results.length == 1 && results[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToReadUserContacts();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (!showRationale)
                            OpenPermissionScreen();
                    }
                } else
                    getpermissionforStorage();

            }
        }

        // This check stands apart from the chain above, so its else passes every other request
        // code to super, including the phone, SMS and storage codes already handled. An empty
        // results array, which the platform sends when a request is interrupted, counts as a
        // denial.
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {

            if (results.length == 1 && results[0]
                    == PackageManager.PERMISSION_GRANTED) {

                AppGlobals.email_id = getUserEmailId();
                AppGlobals.device_mobile = getMy10DigitPhoneNumber();
                getAppVersionAfterPermission();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        if (!showRationale) {

                            OpenPermissionScreen();
                        }
                    }
                } else
                    getPermissionToReadUserContacts();

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }


    /**
     * Opens this app's system settings page so permissions can be granted by hand, and shows a
     * toast asking for them.
     */
    public void OpenPermissionScreen() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        Toast.makeText(getApplicationContext(), "Please provide first required permissions", Toast.LENGTH_SHORT).show();
    }


}
