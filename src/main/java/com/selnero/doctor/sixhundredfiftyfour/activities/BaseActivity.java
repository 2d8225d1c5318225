/*
 * Base activity that, on every resume, sends a user log until one succeeds, reapplies the saved
 * language and then walks a chain of runtime permission requests before asking the server about
 * app version, maintenance and account state. The chain runs phone state, SMS receive, storage,
 * then contacts. Each step calls the next one directly when its permission is already held, or
 * requests it; onRequestPermissionsResult then resumes the chain from the matching request code.
 * After the last grant, the device email and number are stored in AppGlobals and the version check
 * is sent. Its reply drives two dialogs, an update prompt and a maintenance notice, and AppGlobals
 * flags track whether each is open so repeated resumes don't stack them.
 */
package com.selnero.doctor.sixhundredfiftyfour.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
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
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnero.doctor.sixhundredfiftyfour.AppGlobals;
import com.selnero.doctor.sixhundredfiftyfour.R;
import com.selnero.doctor.sixhundredfiftyfour.network.AppVersionCheckHandler;
import com.selnero.doctor.sixhundredfiftyfour.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftyfour.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.AddUserlogHandler;
import com.selnero.doctor.sixhundredfiftyfour.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfiftyfour.utilities.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * dialog holds the update prompt from showInputDialog and dialog1 the maintenance notice;
     * is_show_data dismisses each one when the server reports it no longer applies.
     */
    Dialog dialog, dialog1;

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

        // The log is sent on each resume until one request succeeds, because addUserLog clears
        // AppGlobals.add_user_log only on success.
        if (AppGlobals.add_user_log) {
            addUserLog();
        }


        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String savedLanguage = prefs.getString("LANGUAGE", "");

        // The saved LANGUAGE value picks the locale. When Util.isEmptyString is true, HINDI maps
        // to "hi", ENGLISH maps to "en", and any other value leaves the locale untouched;
        // otherwise English is applied. Each chosen value is written back with commit, which
        // writes synchronously.
        if (Util.isEmptyString(savedLanguage)) {
            if (savedLanguage.equalsIgnoreCase("HINDI")) {
                AppGlobals.getInstance().updateLocale("hi", BaseActivity.this);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LANGUAGE", "HINDI");
                editor.commit();
                AppGlobals.setLocale("hi", BaseActivity.this);
            } else if (savedLanguage.equalsIgnoreCase("ENGLISH")) {
                AppGlobals.getInstance().updateLocale("en", BaseActivity.this);
                AppGlobals.setLocale("en", BaseActivity.this);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LANGUAGE", "ENGLISH");
                editor.commit();
            }

        } else {
            AppGlobals.getInstance().updateLocale("en", BaseActivity.this);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LANGUAGE", "ENGLISH");
            editor.commit();
            AppGlobals.setLocale("en", BaseActivity.this);
        }
        // This is null when the key was never saved, and it is read again on every resume.
        AppGlobals.advance_quick_appointment = prefs.getString("NEW_QUICK_APPOINTMENT", null);

        // This starts the permission chain; the server check itself runs only once the last
        // permission is granted.
        getAppVersion();
    }

    private void updateOnline() {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Toast.makeText(BaseActivity.this, "" + ds.getKey(), Toast.LENGTH_SHORT).show();
                    ds.child("status").getRef().setValue(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Entry point of the version check. It only starts the chain at the phone-state step;
     * getAppVersionAfterPermission is reached from the contacts step.
     */
    public void getAppVersion() {
        getpermissionforPhone();
    }



    /**
     * Sends the version check and handles its JSON reply. data.status is the version status, and
     * maintenance_message, is_support_user and active_login are top-level strings. A missing key
     * throws JSONException, which is printed and ends handling with no dialog change. A failed
     * network response is ignored.
     */
    public void getAppVersionAfterPermission() {
        AppVersionCheckHandler.getInstance(BaseActivity.this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse networkResponse) {
                if (networkResponse.isSuccess()) {
                    String message = "", isSupport = "", activeLogin = "";
                    int status = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(networkResponse.respStr);
                        JSONObject data = jsonObject.getJSONObject("data");
                        status = data.getInt("status");
                        message = jsonObject.getString("maintenance_message");
                        isSupport = jsonObject.getString("is_support_user");
                        activeLogin = jsonObject.getString("active_login");

                        // The data-found flag is set once for a verified user and is left alone on
                        // later replies.
                        if (AppPreferences.getInstance(getApplicationContext()).isDataFound() == false && AppPreferences.getInstance(getApplicationContext()).isVerified()) {
                            AppPreferences.getInstance(getApplicationContext()).SetisDataFound(1);
                        }

                        // For a verified user whose login the server reports as INACTIVE, the
                        // app's own data is wiped through clearApplicationUserData, available from
                        // KitKat, which also ends the process; below KitKat nothing happens. An
                        // unverified user still gets the dialog handling.
                        if (activeLogin.equalsIgnoreCase("INACTIVE")) {

                            if (AppPreferences.getInstance(getApplicationContext()).isVerified()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    ((ActivityManager) BaseActivity.this.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                                }
                            } else {
                                is_show_data(status, message, isSupport, jsonObject);

                            }

                        } else {
                            is_show_data(status, message, isSupport, jsonObject);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).execute();

    }


    /**
     * Builds a non-cancelable update prompt whose button opens this package's Play Store page. The
     * prompt stays up after the tap and is dismissed only from is_show_data.
     */
    public void showInputDialog() {

        dialog = new Dialog(BaseActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.updatedialog);
        dialog.setCancelable(false);
        TextView txtNext = dialog.findViewById(R.id.txtCCNext);

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                String url = "http://play.google.com/store/apps/details?id=" + appPackageName;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
        dialog.show();
        // The window is sized after show, full width and as tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Shows a non-cancelable notice with the server message, reusing the update layout with its
     * button hidden so the user can't leave it. Any notice still showing is dismissed first, so at
     * most one is on screen.
     */
    public void showMaintenanceDialog(String message) {
        // custom dialog
        if (dialog1 != null && dialog1.isShowing()) {
            dialog1.dismiss();
            dialog1 = null;
        }

        dialog1 = new Dialog(BaseActivity.this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.updatedialog);
        TextView txtMessage = dialog1.findViewById(R.id.message);
        txtMessage.setText(message);
        dialog1.setCancelable(false);
        TextView txtNext = dialog1.findViewById(R.id.txtCCNext);
        txtNext.setVisibility(View.GONE);

        dialog1.show();
        dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sends the user log. Only success clears the global flag, so a failed send is retried on the
     * next onResume.
     */
    public void addUserLog() {

        AddUserlogHandler.getInstance(BaseActivity.this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse networkResponse) {
                if (networkResponse.isSuccess()) {
                    AppGlobals.add_user_log = false;
                }
            }
        }).execute();


    }

    /**
     * Applies the server state to the UI. A non-empty is_support_user is stored and turns chat
     * support on for YES or role id 5, and off otherwise. With is_maintenance NO, the notice
     * closes; status 1 closes the update prompt and any other status shows it. Any other
     * is_maintenance value shows the notice. The flags make each dialog show once: status 0 on two
     * resumes in a row sets isUpdateDialogOpen on the first and skips showInputDialog on the
     * second.
     */
    public void is_show_data(int status, String message, String is_support_user, JSONObject jsonObject) {
        if (is_support_user != null && is_support_user.length() > 0 && !is_support_user.equalsIgnoreCase("")) {
            AppGlobals.is_support_user = is_support_user;
            if (is_support_user.equalsIgnoreCase("YES") || AppPreferences.getInstance(BaseActivity.this).getRoleId() == 5) {
                DrawerActivity.showChatSupport("YES");
            } else {
                DrawerActivity.showChatSupport("NO");
            }
        }


        try {
            // getString throws when chat_reference is absent, and the catch then skips all of the
            // maintenance and update handling below.
            String chat_reference = jsonObject.getString("chat_reference");
            if (chat_reference != null && chat_reference.length() > 0 && !chat_reference.equalsIgnoreCase("")) {
                AppGlobals.chat_reference = chat_reference;
            }


            if (jsonObject.getString("is_maintenance").equalsIgnoreCase("NO")) {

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
                if (!AppGlobals.isMaintenanceDialogOpen) {
                    AppGlobals.isMaintenanceDialogOpen = true;
                    showMaintenanceDialog(message);
                    // Clearing the update flag lets the prompt appear again once maintenance ends,
                    // if status is still not 1.
                    AppGlobals.isUpdateDialogOpen = false;
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getUserEmailId() {
        LinkedList<String> emailIds = null;
        try {
            Account[] accounts = AccountManager.get(this).
                    getAccountsByType("com.google");
            emailIds = new LinkedList<String>();
            for (Account account : accounts) {
                String possibleEmail = account.name;
                emailIds.add(possibleEmail);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (emailIds != null) {
                emailIds.clear();
            }
        }
        if (emailIds != null) {

            if (!emailIds.isEmpty() && emailIds.get(0) != null) {
                String email = emailIds.get(0);
                String[] arr = email.split("@");
                if (arr.length > 0) {
                    if (arr[0] != null) {
                        return email;
                    }
                }
            } else {
                return null;

            }

        } else {
            return null;
        }
        return null;

    }

    /**
     * Reads the SIM line number, which the platform may report as null or empty. It needs
     * READ_PHONE_STATE, the first permission in the chain.
     */
    private String getMyPhoneNumber() {
        TelephonyManager telephoneManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephoneManager.getLine1Number();
    }

    private String getMy10DigitPhoneNumber() {
        return getMyPhoneNumber();
    }

    /**
     * These request codes route each result in onRequestPermissionsResult to the next chain step,
     * so they must stay distinct.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    private final int READ_SMS_PERMISSION = 2;
    private final int READ_PHONE_STATE_PERMISSION = 596;
    private final int STORAGE_PERMISSION_RC = 112;
    private final int RECIEVE_SMS_PERMISSION = 3;


    /**
     * Last step of the chain: once contacts access is held, it stores the device email and number
     * in AppGlobals and sends the version check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissionToReadUserContacts() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            requestPermissions(
                    new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            AppGlobals.email_id = getUserEmailId();
            AppGlobals.device_mobile = getMy10DigitPhoneNumber();
            getAppVersionAfterPermission();
        }
    }

    /**
     * Second step: RECEIVE_SMS, then on to storage.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforSms() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS);
            requestPermissions(
                    new String[]{Manifest.permission.RECEIVE_SMS},
                    READ_SMS_PERMISSION);
        } else {

            getpermissionforStorage();

        }
    }


    /**
     * First step: READ_PHONE_STATE, then on to SMS.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforPhone() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_PERMISSION);
        } else {
            getpermissionforSms();

        }
    }


    /**
     * Third step: READ_EXTERNAL_STORAGE, then on to contacts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforStorage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_RC);
        } else {
            getPermissionToReadUserContacts();
        }
    }

    /**
     * A grant continues the chain with the next step. On API 23 and up, a denial opens app
     * settings only when no rationale should be shown, as after the user chose not to be asked
     * again; otherwise the chain stops until the next resume restarts it. Below 23 the same step
     * is requested again. An empty grantResults, as from an interrupted request, counts as a
     * denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        if (requestCode == READ_PHONE_STATE_PERMISSION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getpermissionforSms();
            } else {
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

        // This check is separate from the chain above, so super is called for every code except
        // the contacts one, including the three already handled.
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
     * Opens this app's details page in system settings so permissions can be granted by hand;
     * returning resumes the activity and restarts the chain.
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
