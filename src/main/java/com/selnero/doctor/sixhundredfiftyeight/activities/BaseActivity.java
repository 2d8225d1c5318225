/*
 * Base activity that, on every resume, optionally posts a user log, applies the saved language and
 * then walks a chain of runtime permission requests in order: phone state, then SMS receipt, then
 * external storage read, then contacts. At each link the code either requests the permission, with
 * onRequestPermissionsResult resuming the chain on a grant, or moves straight on when it is
 * already granted. After contacts, the Google account name and line number go into AppGlobals and
 * the app-version call runs. Its reply drives is_show_data, which opens or closes the update and
 * maintenance dialogs, guarded by AppGlobals flags so a flagged dialog is not opened twice.
 */
package com.selnero.doctor.sixhundredfiftyeight.activities;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selnero.doctor.sixhundredfiftyeight.AppGlobals;
import com.selnero.doctor.sixhundredfiftyeight.R;
import com.selnero.doctor.sixhundredfiftyeight.network.AppVersionCheckHandler;
import com.selnero.doctor.sixhundredfiftyeight.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftyeight.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.AddUserlogHandler;
import com.selnero.doctor.sixhundredfiftyeight.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfiftyeight.utilities.Util;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * dialog holds the update prompt from showInputDialog and dialog1 the maintenance notice from
     * showMaintenanceDialog; is_show_data closes each when a later server reply no longer calls
     * for it.
     */
    Dialog dialog,dialog1;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult;
     * RECEIVE_SMS is requested under READ_SMS_PERMISSION (2), so that is the code its result
     * arrives with.
     */
    private final int READ_SMS_PERMISSION = 2;
    private final int READ_PHONE_STATE_PERMISSION = 596;
    private final int STORAGE_PERMISSION_RC = 112;
    private final int RECIEVE_SMS_PERMISSION = 3;
    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;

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
        // The flag is cleared only when the log call succeeds, so a failed post is tried again on
        // the next resume.
        if(AppGlobals.add_user_log)
        {
            addUserLog();
        }
        SharedPreferences sp=getSharedPreferences("MyPrefs", MODE_PRIVATE);
        String language=sp.getString("LANGUAGE","");
        // When Util.isEmptyString returns true, the stored name picks the locale: "HINDI" gives
        // "hi" and "ENGLISH" gives "en", and any other value changes nothing. Otherwise English is
        // applied and saved. The preference and locale are rewritten on each resume.
        if(Util.isEmptyString(language))
        {
            if(language.equalsIgnoreCase("HINDI"))
            {
                AppGlobals.getInstance().updateLocale("hi",this);
                SharedPreferences.Editor editor=sp.edit();
                editor.putString("LANGUAGE","HINDI");
                editor.commit();
                AppGlobals.setLocale("hi",this);
            }else if(language.equalsIgnoreCase("ENGLISH"))
            {
                AppGlobals.getInstance().updateLocale("en",this);
                AppGlobals.setLocale("en",this);
                SharedPreferences.Editor editor=sp.edit();
                editor.putString("LANGUAGE","ENGLISH");
                editor.commit();
            }
        }else {
            AppGlobals.getInstance().updateLocale("en",this);
                SharedPreferences.Editor editor=sp.edit();
                editor.putString("LANGUAGE","ENGLISH");
                editor.commit();
                AppGlobals.setLocale("en",this);
        }
        // Null when the key was never saved.
        AppGlobals.advance_quick_appointment = sp.getString("NEW_QUICK_APPOINTMENT", null);

        // Starts the permission chain; the version check runs only at its end, after the contacts
        // permission is granted.
        getAppVersion();

    }

    /**
     * Reads the whole database root once, shows each top-level key in a toast and sets that
     * child's status node to null, which deletes it in Firebase.
     */
    private void updateOnline() {
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    Toast.makeText(BaseActivity.this,"" + postSnapshot.getKey(),Toast.LENGTH_SHORT).show();
                    postSnapshot.child("status").getRef().setValue(null);
                }
            }

            // A cancelled read is ignored, leaving every status node as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void getAppVersion() {
        getpermissionforPhone();

    }
    /**
     * Sends the app-version request; a successful reply is parsed for data.status,
     * maintenance_message, is_support_user and active_login. Any missing key throws JSONException,
     * which is printed and ends handling, so no dialog changes; a failed response does nothing at
     * all.
     */
    public void getAppVersionAfterPermission() {
        AppVersionCheckHandler.getInstance(this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse networkResponse) {
                if (networkResponse.isSuccess()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(networkResponse.respStr);
                        int status = jsonObject.getJSONObject("data").getInt("status");
                        String maintence_message = jsonObject.getString("maintenance_message");
                        String is_support_user = jsonObject.getString("is_support_user");
                        String active_login = jsonObject.getString("active_login");
                        // Marks data as found the first time a verified user receives a reply.
                        if(!AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).isDataFound() && AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).isVerified())
                        {
                            AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).SetisDataFound(1);
                        }
                        // An INACTIVE login of a verified user wipes all of the app's data through
                        // clearApplicationUserData on KitKat and up, and does nothing below it; an
                        // unverified user gets the same dialog handling as an active login.
                        if(active_login.equalsIgnoreCase("INACTIVE"))
                        {
                            if(AppPreferences.getInstance(BaseActivity.this.getApplicationContext()).isVerified())
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    ((ActivityManager)BaseActivity.this.getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
                                }
                            }
                            else
                            {
                                is_show_data(status, maintence_message,is_support_user,jsonObject);
                            }
                        }else{
                            is_show_data(status, maintence_message,is_support_user,jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }


    /**
     * Non-cancelable update prompt. Next opens the app's Play Store page but leaves the dialog up;
     * is_show_data closes it when a later reply has status 1.
     */
    public void showInputDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.updatedialog);
        dialog.setCancelable(false);
        TextView next = (TextView) dialog.findViewById(R.id.txtCCNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String appPackageName = getPackageName();
                String url = "http://play.google.com/store/apps/details?id=" + appPackageName;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reuses the update layout with Next hidden and cancel disabled, so the user cannot leave the
     * notice. An earlier notice that is still showing is dismissed first, so two don't stack.
     */
    public void showMaintenanceDialog(String maintenanceMsg) {
        if(dialog1!=null)
        {
            if(dialog1.isShowing())
            {
                dialog1.dismiss();
                dialog1 = null;
            }
        }
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.updatedialog);
        TextView message = (TextView) dialog1.findViewById(R.id.message);
        message.setText(maintenanceMsg);
        dialog1.setCancelable(false);
        TextView next = (TextView) dialog1.findViewById(R.id.txtCCNext);
        next.setVisibility(View.GONE);
        dialog1.show();
        Window window = dialog1.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts the user log once; AddUserlogHandler calls back on this activity's thread of delivery
     * with the outcome, and only success changes state.
     */
    public void addUserLog()
    {
        AddUserlogHandler.getInstance(this, new WSEventListener() {
            @Override
            public void onWSResultEvent(NetworkResponse networkResponse) {
                if (networkResponse.isSuccess()) {
                    AppGlobals.add_user_log = false;
                }
            }
        }).execute();
    }


    /**
     * Applies the version reply. A non-empty is_support_user is stored and turns chat support on
     * when it is "YES" or the stored role id is 5, off otherwise. An empty value leaves the chat
     * setting untouched.
     */
    public void is_show_data(int status, String maintence_message,String is_support_user,JSONObject jsonObject){
        if(is_support_user!=null && is_support_user.length()>0 && !is_support_user.equalsIgnoreCase(""))
        {
            AppGlobals.is_support_user = is_support_user;
            if(is_support_user.equalsIgnoreCase("YES") || AppPreferences.getInstance(BaseActivity.this).getRoleId()==5)
            {
                DrawerActivity.showChatSupport("YES");
            }else
            {
                DrawerActivity.showChatSupport("NO");
            }
        }
        try{
            // chat_reference and is_maintenance must both be present; a missing one throws and
            // skips all dialog handling below.
            String chat_reference=jsonObject.getString("chat_reference");
            if(chat_reference!=null && chat_reference.length()>0 && !chat_reference.equalsIgnoreCase(""))
            {
                AppGlobals.chat_reference = chat_reference;
            }
            String is_maintenance=jsonObject.getString("is_maintenance");
            // No maintenance: any maintenance notice closes, then status 1 closes the update
            // prompt and any other status opens it unless the flag says it is open. Example: two
            // replies with status 0 show one prompt, because the first sets isUpdateDialogOpen.
            if(is_maintenance.equalsIgnoreCase("NO")) {
                    if(dialog1!=null){
                        dialog1.dismiss();
                    }
                    AppGlobals.isMaintenanceDialogOpen = false;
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
            }else{
                    // Maintenance takes precedence: the notice is shown once while
                    // isMaintenanceDialogOpen stays set, and isUpdateDialogOpen is cleared so the
                    // prompt can open again after maintenance ends. An update prompt already
                    // showing is not closed here.
                    if(!AppGlobals.isMaintenanceDialogOpen) {
                        AppGlobals.isMaintenanceDialogOpen = true;
                        showMaintenanceDialog(maintence_message);
                        AppGlobals.isUpdateDialogOpen = false;
                    }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the first account of type "com.google", or null when there is none, when
     * the lookup throws, or when splitting that name on "@" yields no parts.
     */
    public String getUserEmailId()
    {
        List<String> emailIds = null;
        try
        {
            AccountManager accountManager = AccountManager.get(this);
            Account account[] = accountManager.getAccountsByType("com.google");
            emailIds = new LinkedList<String>();

            for (Account a : account) {
                String possibleEmail = a.name;
                emailIds.add(possibleEmail);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(emailIds!=null)
                emailIds.clear();
        }

        if(emailIds!=null)
        {
            if(!emailIds.isEmpty() && emailIds.get(0)!=null)
            {
                String[] parts = emailIds.get(0).split("@");
                if(parts.length>0 && parts[0]!=null)
                {
                    return emailIds.get(0);
                }
                else
                    return null;
            }
            else
                return null;
        }
        else
            return null;
    }
    /**
     * Line number as TelephonyManager reports it; it can be null or empty when the SIM does not
     * hold one. Reading it needs READ_PHONE_STATE, the first permission in the chain.
     */
    private String getMyPhoneNumber() {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)
                getSystemService(TELEPHONY_SERVICE);
        return mTelephonyMgr.getLine1Number() ;
    }


    /**
     * Passes getMyPhoneNumber's value through unchanged.
     */
    private String getMy10DigitPhoneNumber() {
        return getMyPhoneNumber();
    }



    /**
     * Last link of the chain. Without READ_CONTACTS it requests it. With it, it stores the account
     * name and line number in AppGlobals and starts the version check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissionToReadUserContacts() {
        int hasReadContactsPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            AppGlobals.email_id = getUserEmailId();
            AppGlobals.device_mobile = getMy10DigitPhoneNumber();
            getAppVersionAfterPermission();
        }
    }

    /**
     * Second link, reached after phone state: it requests RECEIVE_SMS or, if already granted,
     * moves on to storage.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforSms() {
        String permission = Manifest.permission.RECEIVE_SMS;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(permission);
            requestPermissions(new String[]{permission}, READ_SMS_PERMISSION);
        } else {
            getpermissionforStorage();
        }
    }

    /**
     * First link, called from getAppVersion on each resume: it requests READ_PHONE_STATE or moves
     * on to SMS.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforPhone() {
        String permission = Manifest.permission.READ_PHONE_STATE;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(permission);
            requestPermissions(new String[]{permission}, READ_PHONE_STATE_PERMISSION);
        } else {
            getpermissionforSms();
        }
    }

    /**
     * Third link: it requests READ_EXTERNAL_STORAGE or moves on to contacts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionforStorage() {
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_RC);
        } else {
            getPermissionToReadUserContacts();
        }
    }


    /**
     * A single granted result resumes the chain at the next link. On a denial from Android M up,
     * the settings screen opens only when the system will no longer show a rationale, which is
     * when the user chose not to be asked again. Otherwise the chain stops until the next resume.
     * Below M, the same request is made again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_PHONE_STATE_PERMISSION) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getpermissionforSms();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        OpenPermissionScreen();
                    }

                } else
                    getpermissionforPhone();
            }
        } else if (requestCode == READ_SMS_PERMISSION) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getpermissionforStorage();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        OpenPermissionScreen();
                    }

                } else
                    getpermissionforSms();
            }
        } else if (requestCode == STORAGE_PERMISSION_RC) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToReadUserContacts();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        OpenPermissionScreen();
                    }

                } else
                    getpermissionforStorage();
            }
        }

       // This is a separate if, so super receives every request code except contacts, including
       // the three handled above.
       if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppGlobals.email_id = getUserEmailId();
                AppGlobals.device_mobile = getMy10DigitPhoneNumber();
                getAppVersionAfterPermission();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                            OpenPermissionScreen();
                    }

                } else
                    getPermissionToReadUserContacts();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens this app's system settings page so the user can grant the permissions there, with a
     * toast saying why.
     */
    public void OpenPermissionScreen() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);

        Toast toast = Toast.makeText(getApplicationContext(), "Please provide first required permissions", Toast.LENGTH_SHORT);
        toast.show();

    }
}
