package com.selnero.doctor.sixhundredfiftythree.activities;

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
import com.selnero.doctor.sixhundredfiftythree.AppGlobals;
import com.selnero.doctor.sixhundredfiftythree.R;
import com.selnero.doctor.sixhundredfiftythree.network.AppVersionCheckHandler;
import com.selnero.doctor.sixhundredfiftythree.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftythree.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.AddUserlogHandler;
import com.selnero.doctor.sixhundredfiftythree.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfiftythree.utilities.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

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
        if(AppGlobals.add_user_log){addUserLog();} // Send the user log until it succeeds

        // *******set locale********
        SharedPreferences meSharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String language = meSharedPreferences.getString("LANGUAGE", "");
        // HINDI or ENGLISH is applied only when Util.isEmptyString returns true for the stored
        // value. Any other value in that branch leaves the locale and the stored preference as
        // they are.
        if (Util.isEmptyString(language)) {
            if (language.equalsIgnoreCase("HINDI")) {
                AppGlobals.getInstance().updateLocale("hi", BaseActivity.this);
                SharedPreferences.Editor editor = meSharedPreferences.edit();
                editor.putString("LANGUAGE", "HINDI");
                editor.commit();
                AppGlobals.setLocale("hi", BaseActivity.this);
            } else if (language.equalsIgnoreCase("ENGLISH")) {
                AppGlobals.getInstance().updateLocale("en", BaseActivity.this);
                AppGlobals.setLocale("en", BaseActivity.this);
                SharedPreferences.Editor editor = meSharedPreferences.edit();
                editor.putString("LANGUAGE", "ENGLISH");
                editor.commit();
            }
        } else {
            // In this branch the app falls back to English and writes ENGLISH back, so the next
            // resume takes the first branch.
            AppGlobals.getInstance().updateLocale("en", BaseActivity.this);
            SharedPreferences.Editor editor = meSharedPreferences.edit();
            editor.putString("LANGUAGE", "ENGLISH");
            editor.commit();
            AppGlobals.setLocale("en", BaseActivity.this);
        }

        // This is re-read on every resume, so a value saved by another screen is picked up here.
        // It is null when the key was never written.
        AppGlobals.advance_quick_appointment = meSharedPreferences.getString("NEW_QUICK_APPOINTMENT",null);
        // The version check is reached only at the end of the permission chain: phone state, SMS,
        // storage, contacts, then getAppVersionAfterPermission.
        getAppVersion();
    }

    /**
     * This reads the whole database root once. For every top-level child it shows the key and
     * deletes that child's "status" node, since setValue(null) removes a node.
     */
    private void updateOnline() {
        FirebaseDatabase.getInstance().getReference()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            Toast.makeText(BaseActivity.this,""+child.getKey(),Toast.LENGTH_SHORT).show();
                            DatabaseReference status_ref = child.child("status").getRef();
                            status_ref.setValue(null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    public void getAppVersion(){

        getpermissionforPhone();
    }

    /**
     * A JSONException from any missing key below stops the whole handler, so neither dialog is
     * shown or dismissed. Failed responses are ignored as well.
     */
    public void getAppVersionAfterPermission(){

        AppVersionCheckHandler.getInstance(this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse networkResponse) {
                if (networkResponse.isSuccess()) {
                    try {
                        JSONObject jobj = new JSONObject(networkResponse.respStr);
                        int status = jobj.getJSONObject("data").getInt("status");
                        String maintenance_message = jobj.getString("maintenance_message");//Is on Maintenance or Not
                        String support_user = jobj.getString("is_support_user");//for Chat Support
                        String activeLogin = jobj.getString("active_login");
                        // The data-found flag is set to 1 only for a verified user who does not
                        // already have it.
                        if(!AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).isDataFound()){
                            if(AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).isVerified()) {
                                AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).SetisDataFound(1);
                            }
                        }
                        // For a verified user with an INACTIVE login on API 19+, all app data is
                        // wiped, which also ends the process. No dialog is handled in that case.
                        // Below API 19 nothing happens at all.
                        if(activeLogin.equalsIgnoreCase("INACTIVE")){
                            if(AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).isVerified()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    ActivityManager activityManager = (ActivityManager)BaseActivity.this.getSystemService(ACTIVITY_SERVICE);
                                    activityManager.clearApplicationUserData(); // note: it has a return value!
                                }
                            }else{
                                is_show_data(status,maintenance_message,support_user,jobj);
                            }
                        }else
                        {
                            is_show_data(status,maintenance_message,support_user,jobj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }

    /**
     * The dialog cannot be cancelled, and the button opens the store page without dismissing it.
     * It closes only when is_show_data later sees status 1.
     */
    public void showInputDialog() {


        dialog = new Dialog(this);
        // The window feature has to be requested before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        dialog.setContentView(R.layout.updatedialog);
        dialog.setCancelable(false);


        TextView yesBtn = (TextView) dialog.findViewById(R.id.txtCCNext);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "http://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);


            }
        });

        dialog.show();

        // Size the window only after show(), so the dialog fills the screen width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void showMaintenanceDialog(String message) {
        // Dismiss any earlier maintenance dialog first, so at most one is open per activity.
        if (dialog1 != null && dialog1.isShowing())
        {
            dialog1.dismiss();
            dialog1 = null;

        }

        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);//before
        dialog1.setContentView(R.layout.updatedialog);

        TextView msg = (TextView)dialog1.findViewById(R.id.message);
        msg.setText(message);


        dialog1.setCancelable(false);


        TextView yesBtn = (TextView)dialog1.findViewById(R.id.txtCCNext);

        // The layout is shared with the update dialog. Hiding its button leaves no way to close
        // the dialog; only a later is_maintenance "NO" dismisses it.
        yesBtn.setVisibility(View.GONE);
        dialog1.show();


        dialog1.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * AppGlobals.add_user_log is cleared only on success, so every onResume retries until a send
     * succeeds.
     */
    public void addUserLog() {
        // To send userlog
        AddUserlogHandler.getInstance(this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse networkResponse) {
                if (networkResponse.isSuccess()) {
                    AppGlobals.add_user_log=false;
                }
            }
        }).execute();
    }

    /**
     * An empty support_user leaves AppGlobals.is_support_user and the chat-support state
     * unchanged.
     */
    public void is_show_data(int status,String maintenance_message,String support_user,JSONObject jobj){
        if (support_user != null && support_user.length() > 0 && !support_user.equalsIgnoreCase("")) {
            AppGlobals.is_support_user = support_user;
            // A user with role id 5 gets chat support even when the server says otherwise.
            if (AppGlobals.is_support_user.equalsIgnoreCase("YES")||AppPreferences.getInstance(this).getRoleId()==5) {
                DrawerActivity.showChatSupport("YES");
            } else{
                DrawerActivity.showChatSupport("NO");
            }
        }


        try {
            String chat_reference = jobj.getString("chat_reference");//for Chat reference
            // An empty chat_reference keeps the earlier global value rather than clearing it.
            if(chat_reference !=null && chat_reference.length() > 0 && !chat_reference.equalsIgnoreCase("")) {
                AppGlobals.chat_reference = chat_reference;
            }

            if (jobj.getString("is_maintenance").equalsIgnoreCase("NO")) {

                // dialog and dialog1 are per-instance fields, so only dialogs created by this
                // activity are dismissed here.
                if (dialog1 != null)
                    dialog1.dismiss();
                AppGlobals.isMaintenanceDialogOpen = false;
                // Status 1 closes the update prompt. Any other status shows it, unless
                // AppGlobals.isUpdateDialogOpen is already true.
                if (status == 1) {

                    if (dialog != null)
                        dialog.dismiss();
                    AppGlobals.isUpdateDialogOpen = false;

                } else {

                    if (!AppGlobals.isUpdateDialogOpen) {

                        AppGlobals.isUpdateDialogOpen = true;
                        showInputDialog();

                    }
                }

            } else {

                // The flag keeps repeated resumes from stacking maintenance dialogs while one is
                // open.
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
     * This returns the full name of the first Google account, not only the part before "@". For
     * example, "a@b" gives "a@b". It returns null when there are no accounts, when the lookup
     * throws, or when the name is "@", which splits into an empty array.
     */
    public String getUserEmailId() {
        Account[] accounts  = null;
        List<String> possibleEmails = null;
        try {
            AccountManager manager = AccountManager.get(this);
            accounts = manager.getAccountsByType("com.google");
            possibleEmails = new LinkedList<String>();

            for (Account account : accounts) {
                possibleEmails.add(account.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(possibleEmails!=null){
                possibleEmails.clear();
            }
        }

        if (possibleEmails!=null) {
            if(!possibleEmails.isEmpty()&& possibleEmails.get(0) != null){
                String email_id = possibleEmails.get(0);
                String[] parts = email_id.split("@");
                if (parts.length > 0 && parts[0] != null)
                    return possibleEmails.get(0);
                else return null;
            }
            else  return null;
        }
        else return null;
    }
    /**
     * This needs READ_PHONE_STATE, which the chain requests first. getLine1Number can return null
     * or an empty string when the SIM holds no number.
     */
    private String getMyPhoneNumber(){
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number();
    }
    /**
     * Returns getMyPhoneNumber's value unchanged.
     */
    private String getMy10DigitPhoneNumber(){
        return getMyPhoneNumber();
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissionToReadUserContacts() {
        // 1) Use the support library version ContextCompat.checkSelfPermission(...) to avoid
        // checking the build version since Context.checkSelfPermission(...) is only available
        // in Marshmallow
        // 2) Always check for permission (even if permission has already been granted)
        // since the user can revoke permissions at any time through Settings
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            // The permission is NOT already granted.
            // Check if the user has been asked about this permission already and denied
            // it. If so, we want to give more explanation about why the permission is needed.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                // Show our own UI to explain to the user why we need to read the contacts
                // before actually requesting the permission and showing the default UI
            }

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_PERMISSIONS_REQUEST);
        } else
        {
            // Android version is lesser than 6.0 or the permission is already granted.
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
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

            // The permission is NOT already granted.
            // Check if the user has been asked about this permission already and denied
            // it. If so, we want to give more explanation about why the permission is needed.
            if (shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                // Show our own UI to explain to the user why we need to receive SMS
                // before actually requesting the permission and showing the default UI
            }

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS},
                    READ_SMS_PERMISSION);
        } else
        {
            // SMS granted moves on to storage.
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
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // The permission is NOT already granted.
            // Check if the user has been asked about this permission already and denied
            // it. If so, we want to give more explanation about why the permission is needed.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                // Show our own UI to explain to the user why we need to read the phone state
                // before actually requesting the permission and showing the default UI
            }

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    READ_PHONE_STATE_PERMISSION);
        } else
        {
            // Phone state granted moves on to SMS.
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
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // The permission is NOT already granted.
            // Check if the user has been asked about this permission already and denied
            // it. If so, we want to give more explanation about why the permission is needed.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show our own UI to explain to the user why we need to read the storage
                // before actually requesting the permission and showing the default UI
            }

            // Fire off an async request to actually get the permission
            // This will show the standard permission request dialog UI
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_RC);
        } else
        {
           // Storage granted moves on to contacts, the last step before the version check.
           getPermissionToReadUserContacts();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each granted result advances the chain by one step. A denial with "don't ask again" set
        // sends the user to the app settings screen. Any other denial stops the chain until the
        // next onResume.
        if(requestCode == READ_PHONE_STATE_PERMISSION){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                getpermissionforSms();

            } else {
                // Permission denied.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(permissions.length>0){
                        if (!shouldShowRequestPermissionRationale(permissions[0]))
                        {
                            OpenPermissionScreen();
                        }
                    }
                }
                else {
                    getpermissionforPhone();
                }
            }
        }else if(requestCode == READ_SMS_PERMISSION){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getpermissionforStorage();
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(permissions.length>0) {
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            OpenPermissionScreen();
                        }
                    }
                }else
                {
                    getpermissionforSms();
                }
            }
        }else if(requestCode == STORAGE_PERMISSION_RC){
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToReadUserContacts();
            } else{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(permissions.length>0){
                        if (!shouldShowRequestPermissionRationale(permissions[0]))
                        {
                            OpenPermissionScreen();
                        }
                    }
                }else
                {
                    getpermissionforStorage();
                }
            }
        }

        // This is a separate if, so every request code except contacts, including the three
        // handled above, is also passed to super.
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                AppGlobals.email_id = getUserEmailId();
                AppGlobals.device_mobile = getMy10DigitPhoneNumber();

                getAppVersionAfterPermission();
            } else {

                //  Denied
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                    if(permissions.length>0){
                        if (!shouldShowRequestPermissionRationale(permissions[0]))
                        {
                            OpenPermissionScreen();

                        }
                    }
                }else
                {
                    getPermissionToReadUserContacts();
                }
            }
        } else
        {
            // Pass on the permission result to the parent
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }




    /**
     * This opens this app's details page in system settings, where the user can grant the denied
     * permissions by hand.
     */
    public void OpenPermissionScreen(){

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        Toast.makeText(getApplicationContext(),"Please provide first required permissions",Toast.LENGTH_SHORT).show();

    }

    /**
     * onRequestPermissionsResult dispatches on these request codes, so they must stay distinct.
     */
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;
    private final int READ_SMS_PERMISSION = 2;
    private final int READ_PHONE_STATE_PERMISSION = 596;
    private final int STORAGE_PERMISSION_RC = 112;
    private final int RECIEVE_SMS_PERMISSION = 3;
}
