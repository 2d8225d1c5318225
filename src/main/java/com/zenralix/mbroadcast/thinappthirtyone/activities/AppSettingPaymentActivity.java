/*
 * Takes a price and a purpose from the launching intent, can offset the price against a wallet
 * balance, starts an Instamojo checkout for what is left, and reports the result to the server.
 * The recharge_for extra drives every later step: the code stored in AppGlobals, the checkout
 * purpose string, and which report command the gateway listener sends. A successful gateway
 * payment is first saved as pending in the payment SharedPreferences and then reported through
 * WSInteraction. onWSResultEvent clears that record on a successful reply and closes the screen
 * according to the reply's action name.
 */
package com.zenralix.mbroadcast.thinappthirtyone.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.mbroadcast.thinappfour.activities.BaseActivity;
import com.zenralix.mbroadcast.thinappthirtyone.AppGlobals;
import com.zenralix.mbroadcast.thinappthirtyone.R;
import com.zenralix.mbroadcast.thinappthirtyone.datamodels.AppFeatureModel;
import com.zenralix.mbroadcast.thinappthirtyone.network.NetworkResponse;
import com.zenralix.mbroadcast.thinappthirtyone.network.WSEventListener;
import com.zenralix.mbroadcast.thinappthirtyone.network.WSInteraction;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.CMD_add_annual_payment;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.CMD_add_user_payment;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.CMD_buy_app_feature;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.CMD_recharge_sms;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.CMD_start_post_visit_chat;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.CMD_wallet_get_amount;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.CMDadd_user_payment_to_wallet;
import com.zenralix.mbroadcast.thinappthirtyone.network.cmds.Cmd;
import com.zenralix.mbroadcast.thinappthirtyone.telemedicine.TelemedicinePatientActivity;
import com.zenralix.mbroadcast.thinappthirtyone.utilities.AppPreferences;
import com.zenralix.mbroadcast.thinappthirtyone.utilities.Util;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets every server reply through onWSResultEvent, because each request passes this activity to
 * WSInteraction as its listener.
 */
public class AppSettingPaymentActivity extends BaseActivity implements WSEventListener {
    /**
     * amount is the price now charged online and total_price mirrors it for the gateway.
     * old_amount keeps the original price so unchecking the wallet can restore it, and old_balance
     * holds the wallet balance as fetched.
     */
    float amount, total_price, old_amount, old_balance;
    String recharge_for, remark, intentName, intentEmail, total_storage;
    int total_sms;
    TextView total_Amount;
    public static final String PAYMENT = "payment";
    TextView walletbalance;
    String from = "DEFAULT";
    /**
     * Stays 0 until a wallet_get_amount reply arrives; after the checkbox split it holds what is
     * left in the wallet.
     */
    float balance = 0;
    CheckBox radioWallet;
    CardView llwallet;

    /**
     * Set to old_balance minus balance only when the pay button is tapped for a PAY purchase.
     */
    float wallet_usage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_payment);

        // The total_sms and price extras must be present and hold numeric text, or the parse calls
        // throw.
        total_sms = Integer.parseInt(getIntent().getStringExtra("total_sms").toString());
        total_storage = getIntent().getStringExtra("total_storage");
        amount = Float.parseFloat(getIntent().getStringExtra("price").toString());
        recharge_for = getIntent().getStringExtra("recharge_for");
        remark = getIntent().getStringExtra("remark");
        intentName = getIntent().getStringExtra("name");
        intentEmail = getIntent().getStringExtra("email");
        // All three start at the intent price; only the wallet checkbox later lowers amount and
        // total_price.
        total_price = amount;
        old_amount = amount;

        if (getIntent().hasExtra("FROM")) {
            from = getIntent().getStringExtra("FROM");
        }

        CardView add = findViewById(R.id.btn_pay);
        total_Amount = findViewById(R.id.totalAmount);
        walletbalance = findViewById(R.id.walletbalance);
        llwallet = findViewById(R.id.llwallet);
        radioWallet = findViewById(R.id.radioWallet);

        if (recharge_for.equalsIgnoreCase("PAY")) {
            llwallet.setVisibility(View.GONE);

        } else {
            llwallet.setVisibility(View.GONE);
        }


        total_Amount.setText(String.valueOf(amount) + "/-");

        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only PAY purchases use the wallet, and the checkbox has already made the split.
                // For example, old_balance 95 with remaining balance 5 gives wallet_usage 90.
                if (recharge_for.equalsIgnoreCase("PAY")) {
                    wallet_usage = old_balance - balance;
                    // When something is still owed, the gateway charges total_price, and the
                    // listener reports wallet_usage later.
                    if (total_price > 0) {
                        callInstamojoPay(intentEmail, AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), total_price + "", "TEST", intentName);
                    } else {
                        // If both the price and the wallet are zero, tapping pay sends no request.
                        if (old_balance > 0 && total_price == 0) {
                            // paid entirely from the wallet
                            add_user_payment("SUCCESS", "wallet", String.valueOf(wallet_usage));
                        }
                    }
                } else {
                    // Every other purpose goes straight to the gateway, using the stored user name
                    // as the buyer and a fixed payer email.
                    callInstamojoPay("payments@vendor.example", AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), total_price + "", "TEST", AppPreferences.getInstance(AppSettingPaymentActivity.this).getUserName());
                }

            }
        });

        // Each check rebuilds the split from the original price; an uncheck restores the fetched
        // balance and the full price.
        radioWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isChecked()) {
                    // This local copy shadows the field, so the split never changes the stored
                    // original price.
                    float old_amount = AppSettingPaymentActivity.this.old_amount;

                    if (old_amount > balance) {
                        // keep at least 10 to be paid online
                        if (old_amount - balance > 0 && (old_amount - balance) < 10) {
                            // Example: price 100 and balance 95 leave 5. amt becomes 5, so 10 is
                            // paid online and 5 stays in the wallet.
                            float amt = 10 - (old_amount - balance);
                            old_amount = old_amount - balance;
                            balance = 0;
                            old_amount += amt;
                            balance += amt;
                        } else {
                            // Example: price 100 and balance 40 put 60 online and leave the wallet
                            // at 0.
                            old_amount = old_amount - balance;
                            balance = 0;
                        }
                    } else if (old_amount <= balance) {
                        // Example: price 30 and balance 50 leave 20 in the wallet and 0 online, so
                        // the pay button takes the wallet-only path.
                        balance -= old_amount;
                        old_amount = 0;
                    }
                    total_Amount.setText("" + old_amount);
                    walletbalance.setText("" + balance);
                    amount = old_amount;
                    total_price = amount;
                } else {
                    // Uncheck resets the price, the shown balance and balance to the values held
                    // before any split.
                    total_Amount.setText("" + old_amount);
                    walletbalance.setText("" + old_balance);
                    amount = old_amount;
                    total_price = amount;
                    balance = old_balance;
                }
            }
        });
    }

    /**
     * The reply is handled in the wallet_get_amount branch of onWSResultEvent, which fills balance
     * and old_balance.
     */
    public void wallet_get_amount() {
        Util.showProDialog(this);
        Cmd cmd = new CMD_wallet_get_amount();
        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }

    /**
     * Builds the listener that callInstamojoPay passes to instamojoPay.start; callInstamojoPay
     * rebuilds it before every checkout.
     */
    private void initListener() {
        listener = new InstapayListener() {

            @Override
            public void onSuccess(String response) {
                // The payment id is the second '='-separated piece of the text after the last ':'.
                // For example, a response ending in ":id=AB12" yields AB12.
                String[] arr = response.split("\\:");
                String[] transaction_array = arr[arr.length - 1].split("=");
                String payment_id = transaction_array[1];

                // Saved with commit before reporting, so a record of the paid transaction remains
                // if the report never succeeds. onWSResultEvent resets these same keys only on a
                // successful reply.
                SharedPreferences.Editor preferences = getSharedPreferences(
                        PAYMENT, MODE_PRIVATE).edit();
                preferences.putString(
                        "pending",
                        "yes");
                preferences.putString(
                        "amount",
                        String.valueOf(amount));
                preferences.putString(
                        "recharge_for",
                        recharge_for);
                preferences.putString(
                        "transaction_id",
                        payment_id);
                preferences.putString(
                        "remark",
                        remark);
                preferences.putString(
                        "total_sms",
                        String.valueOf(total_sms));
                preferences.putString(
                        "total_storage",
                        String.valueOf(total_storage));
                preferences.putString(
                        "wallet_deduct",
                        String.valueOf(wallet_usage));


                preferences.commit();

                // The branches mirror onFailure. Any purpose not listed here, such as SMS or
                // CLOUD, is reported through recharge_sms.
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("SUCCESS", payment_id);
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("SUCCESS", payment_id, String.valueOf(wallet_usage));
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("SUCCESS", payment_id);
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("SUCCESS", payment_id);
                } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    start_post_visit_chat(payment_id);
                } else {
                    recharge_sms("SUCCESS", payment_id);
                }
                // finish is called right after the report request is started, not after its reply.
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failures are reported with the transaction id FAILED. A PAY failure passes
                // wallet 0, so the reported total is just amount.
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("FAILURE", "FAILED", "0");
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    // nothing is reported for a failed post-visit payment
                } else {
                    recharge_sms("FAILURE", "FAILED");
                }
                // The failure toast shows for every purpose, including postvisit, which sends no
                // report.
                Toast.makeText(getApplicationContext(), "Payment Failure", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

    /**
     * Assigned by initListener just before each checkout starts.
     */
    InstapayListener listener;

    private void callInstamojoPay(String email, String phone, String amount, String purpose,
                                  String buyername) {
        // Stores a code per purpose in AppGlobals.razerpaySmsBack before checkout. PAY and any
        // unlisted purpose get 4, the same code add_user_payment sets.
        if (recharge_for.equalsIgnoreCase("SMS")) {
            AppGlobals.razerpaySmsBack = 1;
        } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
            AppGlobals.razerpaySmsBack = 2;
        } else if (recharge_for.equalsIgnoreCase("RENEW")) {
            AppGlobals.razerpaySmsBack = 3;
        } else if (recharge_for.equalsIgnoreCase("feature")) {
            AppGlobals.razerpaySmsBack = 5;

        } else if (recharge_for.equalsIgnoreCase("WALLET")) {
            AppGlobals.razerpaySmsBack = 8;
        } else if (recharge_for.equalsIgnoreCase("postvisit")) {
            AppGlobals.razerpaySmsBack = 7;
        } else {
            AppGlobals.razerpaySmsBack = 4;
        }

        InstamojoPay instamojoPay = new InstamojoPay();
        // The InstamojoPay object is registered for broadcasts with this action before start is
        // called.
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        String number = AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo();
        // Only a 13-character number has +91 removed, so +91 followed by ten digits becomes those
        // ten digits. Any other length is replaced with one fixed ten-digit number.
        if (number.length() == 13) {
            number = number.replace("+91", "");
        } else {
            number = "9000000000";
        }
        try {
            pay.put("email", email);
            pay.put("phone", number);
            // Every purpose string shares the same prefix; only the PAY and unlisted branch adds
            // the remark after a second separator.
            if (recharge_for.equalsIgnoreCase("SMS")) {
                pay.put("purpose", "26" + "XXX" + "smsbuy");
            } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
                pay.put("purpose", "26" + "XXX" + "Cloud");
            } else if (recharge_for.equalsIgnoreCase("RENEW")) {
                pay.put("purpose", "26" + "XXX" + "Subscription");
            } else if (recharge_for.equalsIgnoreCase("feature")) {
                pay.put("purpose", "26" + "XXX" + "Feature");
            } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                pay.put("purpose", "26" + "XXX" + "Wallet");
            } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                pay.put("purpose", "26" + "XXX" + "Postvisit");
            } else {
                pay.put("purpose", "26" + "XXX" + "payDoc" + "XXX" + remark);
            }
            // The charge sent is the field total_price, which includes any wallet split.
            pay.put("amount", total_price);
            pay.put("name", buyername);
            // The inline note marks test and prod as the two accepted environments.
            pay.put("env", "prod"); //pass test or prod

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must run before start so that listener is not null when it is passed in.
        initListener();

        instamojoPay.start(this, pay, listener);
    }

    public void recharge_sms(String status, String payment_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_recharge_sms();
        // recharge_sms reports amount, which for PAY-less purposes equals the intent price. SMS
        // sends the SMS count with storage 0; any other purpose reaching here sends storage with
        // an SMS count of 0.
        cmd.addData("total_price", amount);
        cmd.addData("transaction_status", status);
        if (recharge_for.equalsIgnoreCase("SMS")) {
            cmd.addData("total_sms", total_sms);
            cmd.addData("total_storage", 0);
        } else {
            cmd.addData("total_storage", total_storage);
            cmd.addData("total_sms", 0);
        }
        // Sent as 0 with APP_ADMIN as the payer, so the recharge is recorded as made from the app.
        cmd.addData("support_admin_id", 0);
        cmd.addData("recharge_by", "APP_ADMIN");
        cmd.addData("recharge_for", recharge_for);
        cmd.addData("transaction_id", payment_id);

        WSInteraction interaction = WSInteraction.getInstance("post",
                cmd.getJsonData(),
                cmd.getCmd(),
                null,
                this);
        interaction.execute();
    }

    /**
     * Reports the full bill as amount plus the wallet share; for example, 10 online plus wallet 90
     * gives total_price 100. wallet must be parseable as a float. It is called after the gateway
     * and, with payment id "wallet", for wallet-only payments.
     */
    public void add_user_payment(String status, String payment_id, String wallet) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_user_payment();
        // Sets the same code that callInstamojoPay uses for PAY, so wallet-only payments leave the
        // same global value.
        AppGlobals.razerpaySmsBack = 4;
        cmd.addData("transaction_status", status);
        cmd.addData("total_price", amount + Float.parseFloat(wallet));
        cmd.addData("transaction_id", payment_id);
        cmd.addData("remark", remark);
        cmd.addData("payment_type", "RAZORPAY");
        cmd.addData("wallet_deduct", wallet);

        WSInteraction interaction = WSInteraction.getInstance("post",
                cmd.getJsonData(),
                cmd.getCmd(),
                null,
                this);
        interaction.execute();
    }

    public void add_annual_payment(String status, String payment_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_annual_payment();
        // The annual renewal is reported with the amount from the intent and the gateway status
        // passed in.
        cmd.addData("total_price", amount);
        cmd.addData("payment_by", "APP_ADMIN");
        cmd.addData("transaction_id", payment_id);
        cmd.addData("transaction_status", status);

        WSInteraction interaction = WSInteraction.getInstance("post",
                cmd.getJsonData(),
                cmd.getCmd(),
                null,
                this);
        interaction.execute();
    }

    /**
     * For post-visit chats the remark extra carries the appointment id, and the fee is amount.
     */
    public void start_post_visit_chat(String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_start_post_visit_chat();
        cmd.addData("fees", amount);
        cmd.addData("appointment_id", remark);
        cmd.addData("transaction_id", transaction_id);
        WSInteraction interaction = WSInteraction.getInstance("post",
                cmd.getJsonData(),
                cmd.getCmd(),
                null,
                this);
        interaction.execute();
    }

    public void buy_app_feature(String status, String payment_id) {
        Util.showProDialog(getApplicationContext());
        // Joins the global feature ids into a comma-terminated list, so ids 3 and 7 give "3,7,".
        // It then empties the global list.
        ArrayList<AppFeatureModel> feature = new ArrayList<>();
        feature = AppGlobals.getFeature_id_list();
        String feature_id = "";
        for (int i = 0; i < feature.size(); i++) {
            feature_id = feature_id + feature.get(i).getId() + ",";
        }
        AppGlobals.feature_id_list.clear();
        Cmd cmd = new CMD_buy_app_feature();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", payment_id);
        cmd.addData("feature_id", feature_id);
        cmd.addData("payment_status", status);

        WSInteraction interaction = WSInteraction.getInstance("post",
                cmd.getJsonData(),
                cmd.getCmd(),
                null,
                this);
        interaction.execute();
    }

    public void add_wallet(String status, String payment_id) {
        Util.showProDialog(getApplicationContext());

        Cmd cmd = new CMDadd_user_payment_to_wallet();
        // The wallet top-up is reported with amount as its price and an empty remark.
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", payment_id);
        cmd.addData("payment_status", status);

        WSInteraction interaction = WSInteraction.getInstance("post",
                cmd.getJsonData(),
                cmd.getCmd(),
                null,
                this);
        interaction.execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse response) {

        // Both progress dialogs are dismissed, whichever of them the request showed.
        Util.dimissProDialog();
        Util.dimissProDialog1();

        // Any successful reply clears the pending payment record, whatever its action; a failed
        // reply leaves the record in place.
        if (response.isSuccess()) {
            SharedPreferences.Editor preferences = getSharedPreferences(
                    PAYMENT, MODE_PRIVATE).edit();
            preferences.putString(
                    "pending",
                    "no");
            preferences.putString(
                    "amount",
                    "");
            preferences.putString(
                    "recharge_for",
                    "");
            preferences.putString(
                    "transaction_id",
                    "");
            preferences.putString(
                    "remark",
                    "");
            preferences.putString(
                    "total_sms",
                    "");
            preferences.putString(
                    "total_storage",
                    "");
            preferences.putString(
                    "wallet_deduct",
                    "");
            preferences.commit();
        }

        // Replies are routed by action name. Most show the server message and close the screen.
        if (response.action.equals("recharge_sms")) {
            Toast.makeText(this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.action.equals("add_annual_payment")) {
            Toast.makeText(this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.action.equals("start_post_visit_chat")) {
            Toast.makeText(this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.action.equals("add_user_payment_to_wallet")) {
            // A completed wallet top-up opens TelemedicinePatientActivity instead of showing a
            // message.
            startActivity(new Intent(AppSettingPaymentActivity.this, TelemedicinePatientActivity.class));
            finish();
        } else if (response.action.equals("buy_app_feature")) {
            Toast.makeText(this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.action.equals("wallet_get_amount")) {
            try {

                JSONObject jsonObject = new JSONObject(response.respStr);
                String value = jsonObject.getString("data");

                balance = Float.parseFloat(value);
                old_balance = balance;
                walletbalance.setText("" + balance);
                if (balance > 0) {
                    llwallet.setVisibility(View.VISIBLE);
                } else {
                    llwallet.setVisibility(View.INVISIBLE);
                }
                AppGlobals.wallet_balance = value;
            } catch (Exception ex) {

            }
        } else {
            // Every other action, including add_user_payment, shows the message and closes the
            // screen.
            Toast.makeText(this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AppSettingPaymentActivity.this);
        alertDialog.setTitle("Do you want to cancel payment ?");
        alertDialog.setCancelable(false)

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
