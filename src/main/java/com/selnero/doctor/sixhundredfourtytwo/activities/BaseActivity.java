/*
 * Base screen whose every resume sends a user log once, reapplies the saved language, reloads a
 * saved quick-appointment setting and restarts a permission chain. The chain asks for phone state,
 * SMS receipt, storage and contacts in that order. Each grant, whether already held or delivered
 * to onRequestPermissionsResult, moves on to the next step. The last step stores the account email
 * and line number in AppGlobals and sends the version check. Its reply decides whether to wipe app
 * data, turn on chat support, or open the non-cancelable update or maintenance dialog, with open
 * flags kept in AppGlobals so each dialog appears once across screens.
 */
package com.selnero.doctor.sixhundredfourtytwo.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnero.doctor.sixhundredfourtytwo.AppGlobals;
import com.selnero.doctor.sixhundredfourtytwo.R;
import com.selnero.doctor.sixhundredfourtytwo.network.AppVersionCheckHandler;
import com.selnero.doctor.sixhundredfourtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredfourtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.AddUserlogHandler;
import com.selnero.doctor.sixhundredfourtytwo.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfourtytwo.utilities.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subclass that overrides onResume without calling super skips the log, language,
 * quick-appointment and version steps.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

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
        // AppGlobals.add_user_log is cleared only when the log call succeeds, so a failed call is
        // sent again on the next resume of any screen.
        if (AppGlobals.add_user_log) {
            addUserLog();
        }
        SharedPreferences mySPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String language = mySPrefs.getString("LANGUAGE", "");
        // When Util.isEmptyString returns true, the stored value is matched against HINDI and
        // ENGLISH, and any other value leaves the locale untouched. When it returns false, English
        // is applied and written back.
        if (Util.isEmptyString(language)) {
            if (language.equalsIgnoreCase("HINDI")) {
                // The instance and static locale setters both get the same code, and the
                // preference is rewritten with the value it already held.
                AppGlobals.getInstance().updateLocale("hi", BaseActivity.this);
                SharedPreferences.Editor editor = mySPrefs.edit();
                editor.putString("LANGUAGE", "HINDI");
                editor.commit();
                AppGlobals.setLocale("hi", BaseActivity.this);
            } else if (language.equalsIgnoreCase("ENGLISH")) {
                AppGlobals.getInstance().updateLocale("en", BaseActivity.this);
                AppGlobals.setLocale("en", BaseActivity.this);
                SharedPreferences.Editor editor = mySPrefs.edit();
                editor.putString("LANGUAGE", "ENGLISH");
                editor.commit();
            }
        } else {
            AppGlobals.getInstance().updateLocale("en", BaseActivity.this);
            SharedPreferences.Editor editor = mySPrefs.edit();
            editor.putString("LANGUAGE", "ENGLISH");
            editor.commit();
            AppGlobals.setLocale("en", BaseActivity.this);
        }
        // Null when the key was never stored; the global is overwritten on every resume.
        AppGlobals.advance_quick_appointment=mySPrefs.getString("NEW_QUICK_APPOINTMENT",null);
        // The version request goes out only at the end of the permission chain, after all four
        // permissions are held.
        getAppVersion();
    }



    private void updateOnline() {
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
        mRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot datas : dataSnapshot.getChildren()) {
                    Toast.makeText(BaseActivity.this, datas.getKey() + "", Toast.LENGTH_SHORT).show();

                    DatabaseReference dRef = datas.child("status").getRef();
                    dRef.setValue(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    public void getAppVersion() {
        getpermissionforPhone();
    }

    /**
     * The reply must hold data.status and the top-level maintenance_message, is_support_user and
     * active_login. If any of them is missing, the JSONException skips all handling and the
     * dialogs stay as they are; a failed request does nothing either.
     */
    public void getAppVersionAfterPermission() {
        AppVersionCheckHandler.getInstance(this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse cr) {
                if (cr.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(cr.respStr);
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        int jsonStatus = dataObj.getInt("status");
                        String message = jsonObject.getString("maintenance_message");
                        String is_support_user = jsonObject.getString("is_support_user");
                        String active_login = jsonObject.getString("active_login");

                        // Sets the data-found flag once, and only for a verified user whose flag
                        // was still unset.
                        if (!AppPreferences.getInstance(getApplicationContext()).isDataFound()) {
                            if (AppPreferences.getInstance(getApplicationContext()).isVerified()) {
                                AppPreferences.getInstance(getApplicationContext()).SetisDataFound(1);
                            }
                        }

                        // An inactive login on a verified device wipes this app's data on KitKat
                        // and later, which also stops the app; on older versions nothing happens.
                        // Unverified users go on to the normal dialog handling.
                        if (active_login.equalsIgnoreCase("INACTIVE")) {
                            if (AppPreferences.getInstance(getApplicationContext()).isVerified()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                                }
                            } else {
                                is_show_data(jsonStatus, message, is_support_user, jsonObject);
                            }
                        } else {
                            is_show_data(jsonStatus, message, is_support_user, jsonObject);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * Update dialog of this activity; whether one is open is tracked in
     * AppGlobals.isUpdateDialogOpen, which every screen shares.
     */
    Dialog dialog;

    /**
     * Not cancelable, and its button does not dismiss it, so it stays until is_show_data sees
     * status 1.
     */
    public void showInputDialog() {
        dialog = new Dialog(BaseActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.updatedialog);
        dialog.setCancelable(false);
        TextView txtCCNext = (TextView) dialog.findViewById(R.id.txtCCNext);
        txtCCNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from this app's own package name, so it opens the app's own store listing.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
        dialog.show();
        // Widened to full screen width, with height fitted to the content.
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maintenance dialog of this activity, guarded by AppGlobals.isMaintenanceDialogOpen.
     */
    Dialog dialog1;

    public void showMaintenanceDialog(String message) {
        // A maintenance dialog already showing here is closed first, so this activity holds at
        // most one.
        if(dialog1!=null && dialog1.isShowing()){
            dialog1.dismiss();
            dialog1=null;
        }
        dialog1 = new Dialog(BaseActivity.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.updatedialog);
        ((TextView) dialog1.findViewById(R.id.message)).setText(message);
        dialog1.setCancelable(false);
        TextView txtCCNext = (TextView) dialog1.findViewById(R.id.txtCCNext);
        // Same layout as the update dialog, with the store button hidden so only the message shows
        // and the user cannot close it.
        txtCCNext.setVisibility(View.GONE);
        dialog1.show();
        Window window = dialog1.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    public void addUserLog() {
        AddUserlogHandler.getInstance(this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse cr) {
                if (cr.isSuccess()) {
                    AppGlobals.add_user_log = false;

                }
            }
        }).execute();
    }

    /**
     * is_support_user is stored only when non-empty. Either a YES or a role id of 5 turns chat
     * support on through DrawerActivity; any other value turns it off.
     */
    public void is_show_data(int jsonStatus, String message, String is_support_user, JSONObject j) {
        if (is_support_user != null && is_support_user.length() > 0 && !is_support_user.equalsIgnoreCase("")) {
            AppGlobals.is_support_user = is_support_user;
            if (AppGlobals.is_support_user.equalsIgnoreCase("YES") || AppPreferences.getInstance(BaseActivity.this).getRoleId() == 5) {
                DrawerActivity.showChatSupport("YES");
            } else {
                DrawerActivity.showChatSupport("NO");
            }
        }

        try {
            // A reply without chat_reference or is_maintenance throws here and leaves both dialogs
            // as they were.
            String chat_reference = j.getString("chat_reference");

            if (chat_reference != null && chat_reference.length() > 0 && !chat_reference.equalsIgnoreCase("")) {
                AppGlobals.chat_reference = chat_reference;
            }

            String is_maintenance = j.getString("is_maintenance");

            // Any value other than NO counts as maintenance.
            if (is_maintenance.equalsIgnoreCase("NO")) {

                if(dialog1!=null) {
                    dialog1.dismiss();
                }
                AppGlobals.isMaintenanceDialogOpen = false;
                if (jsonStatus == 1) {
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    AppGlobals.isUpdateDialogOpen = false;
                } else {
                    // Example: with status 0, is_maintenance NO and the flag false, the flag is
                    // set and the update dialog shows. A later resume with status 0 sees the flag
                    // and shows nothing more, and a reply with status 1 clears it.
                    if (!AppGlobals.isUpdateDialogOpen) {
                        AppGlobals.isUpdateDialogOpen = true;
                        showInputDialog();
                    }
                }
            } else {
                // Shown once while the flag stays true. The update flag is reset so the update
                // dialog can appear again after maintenance ends.
                if (!AppGlobals.isMaintenanceDialogOpen) {
                    AppGlobals.isMaintenanceDialogOpen = true;
                    showMaintenanceDialog(message);
                    AppGlobals.isUpdateDialogOpen = false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the name of the first Google account, or null when there is none or the lookup
     * throws.
     */
    public String getUserEmailId() {
        List<String> emailIds = null;
        try {
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            emailIds = new LinkedList<String>();
            for (Account account : accounts) {
                emailIds.add(account.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure part-way clears the partial list, so the method then returns null.
            if (emailIds != null) emailIds.clear();
        }
        if (emailIds != null) {
            if (!emailIds.isEmpty()) {
                if (emailIds.get(0) != null) {
                    String emailId = emailIds.get(0);
                    String[] username = emailId.split("@");
                    if (username.length > 0 && username[0] != null) {
                        return emailId;
                    } else {
                        return null;
                    }
                } else return null;
            } else return null;
        } else {
            return null;
        }
    }

    /**
     * getLine1Number can return null or an empty string when the SIM does not expose the number;
     * the value is passed on as is.
     */
    private String getMyPhoneNumber() {
        TelephonyManager tMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint("MissingPermission") String mPhoneNumber = tMgr.getLine1Number();
        return mPhoneNumber;
    }

    /**
     * Returns getMyPhoneNumber's value unchanged; no trimming to a digit count happens here.
     */
    private String getMy10DigitPhoneNumber() {
        return getMyPhoneNumber();
    }

    /**
     * Fourth and last step. Once contacts is granted, the email and number are stored and the
     * version check is sent.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissionToReadUserContacts() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            AppGlobals.email_id = getUserEmailId();
            AppGlobals.device_mobile = getMy10DigitPhoneNumber();
            getAppVersionAfterPermission();
        }
    }


    /**
     * Second step. It requests RECEIVE_SMS under the code READ_SMS_PERMISSION, which is the code
     * onRequestPermissionsResult matches for this step.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforSms() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS);
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, READ_SMS_PERMISSION);
        } else {
            getpermissionforStorage();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforPhone() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSION);
        } else {
            getpermissionforSms();
        }
    }

    /**
     * Request code for the storage step.
     */
    private final int STORAGE_PERMISSION_RC = 112;

    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforStorage() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_RC);
        } else {
            getPermissionToReadUserContacts();
        }
    }

    /**
     * Request codes for the steps. They must stay distinct, since onRequestPermissionsResult picks
     * the next step by code alone.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    private final int READ_SMS_PERMISSION = 2;
    private final int READ_PHONE_STATE_PERMISSION = 596;
    private final int RECIEVE_SMS_PERMISSION = 3;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single granted result moves the chain to the next step.
        if (requestCode == READ_PHONE_STATE_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getpermissionforSms();
            } else {
                // On denial from Android M on, the settings screen opens only when the system will
                // no longer show the request, meaning a permanent denial. Otherwise nothing
                // happens until the next resume restarts the chain. Below M, the same step is
                // asked again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        OpenPermissionScreen();
                    }
                } else {
                    getpermissionforPhone();
                }
            }
        } else if (requestCode == READ_SMS_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getpermissionforStorage();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        OpenPermissionScreen();
                    }
                } else {
                    getpermissionforSms();
                }
            }
        } else if (requestCode == STORAGE_PERMISSION_RC) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToReadUserContacts();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        OpenPermissionScreen();
                    }
                } else {
                    getpermissionforStorage();
                }
            }
        }
        // This is a separate if rather than an else-if. A phone, SMS or storage result handled
        // above, and any unknown code, also reaches the super call below.
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppGlobals.email_id = getUserEmailId();
                AppGlobals.device_mobile = getMy10DigitPhoneNumber();
                getAppVersionAfterPermission();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        OpenPermissionScreen();
                    }
                } else {
                    getPermissionToReadUserContacts();
                }

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sends the user to this app's system details page to grant permissions by hand. The toast
     * shows over it.
     */
    public void OpenPermissionScreen() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        Toast.makeText(getApplicationContext(), "Please provide first required permissions", Toast.LENGTH_SHORT).show();
    }


}
