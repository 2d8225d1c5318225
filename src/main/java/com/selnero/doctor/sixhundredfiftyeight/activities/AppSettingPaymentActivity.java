/*
 * Takes a price and a purpose from the launching intent, can offset the price against the user's
 * wallet balance, and runs an Instamojo checkout for the rest. The pay button calls
 * callInstamojoPay, which sets the shared AppGlobals.razerpaySmsBack code, builds the order JSON
 * and starts checkout with the listener from initListener. That listener saves a pending record in
 * the "payment" preferences and then posts one server command chosen by recharge_for.
 * onWSResultEvent clears that record once the server reports success. The fields amount,
 * total_price, balance and wallet_usage are shared by the wallet checkbox, the pay button and the
 * command builders, so the checkbox state must be settled before paying.
 */
package com.selnero.doctor.sixhundredfiftyeight.activities;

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

import com.selnero.doctor.sixhundredfiftyeight.AppGlobals;
import com.selnero.doctor.sixhundredfiftyeight.R;
import com.selnero.doctor.sixhundredfiftyeight.datamodels.AppFeatureModel;
import com.selnero.doctor.sixhundredfiftyeight.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftyeight.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftyeight.network.WSInteraction;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMD_add_annual_payment;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMD_add_user_payment;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMD_buy_app_feature;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMD_recharge_sms;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMD_start_post_visit_chat;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMD_wallet_get_amount;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.CMDadd_user_payment_to_wallet;
import com.selnero.doctor.sixhundredfiftyeight.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfiftyeight.telemedicine.TelemedicinePatientActivity;
import com.selnero.doctor.sixhundredfiftyeight.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfiftyeight.utilities.Util;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every command is posted with this activity as its listener, so all server replies, for payments
 * and for the balance lookup alike, arrive in onWSResultEvent.
 */
public class AppSettingPaymentActivity extends BaseActivity implements WSEventListener {

    String remark;
    /**
     * amount is the part still to be paid through checkout after any wallet offset. wallet_usage
     * is how much of the wallet that offset uses, fixed when the pay button is pressed.
     */
    float amount, wallet_usage;
    String recharge_for;
    int total_sms;
    String total_storage;
    TextView total_Amount,walletbalance;
    InstapayListener listener;
    String intentName, intentEmail;
    public static final String PAYMENT = "payment";
    CheckBox radioWallet;
    CardView llwallet;
    /**
     * balance is what would remain in the wallet after the checkbox offset. old_balance is the
     * balance as fetched, used to restore balance and to compute wallet_usage.
     */
    float balance=0f;
    /**
     * total_price is the amount sent to checkout. old_amount keeps the original price so that
     * unchecking the wallet can restore it.
     */
    float total_price;
    float old_balance;
    float old_amount;
    String from = "DEFAULT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_payment);

        // Callers must pass total_sms and price as numeric strings and must pass a recharge_for
        // value; a missing or non-numeric value throws here or at the first equalsIgnoreCase, and
        // the screen fails to open.
        total_sms = Integer.parseInt(getIntent().getStringExtra("total_sms"));
        total_storage = getIntent().getStringExtra("total_storage");
        amount = Float.parseFloat(getIntent().getStringExtra("price"));
        recharge_for = getIntent().getStringExtra("recharge_for");
        remark = getIntent().getStringExtra("remark");
        intentName = getIntent().getStringExtra("name");
        intentEmail = getIntent().getStringExtra("email");
        // All three amounts start equal to the intent price; only the wallet checkbox makes them
        // differ.
        total_price = amount;
        old_amount = amount;
        if(getIntent().hasExtra("FROM"))
            from = getIntent().getStringExtra("FROM");
        CardView pay_btn = (CardView) findViewById(R.id.btn_pay);
        total_Amount = (TextView) findViewById(R.id.totalAmount);
        walletbalance = (TextView) findViewById(R.id.walletbalance);
        llwallet = (CardView) findViewById(R.id.llwallet);
        radioWallet = (CheckBox) findViewById(R.id.radioWallet);
        // The wallet card starts hidden for every recharge type; only a positive balance in the
        // wallet_get_amount reply makes it visible.
        if (recharge_for.equalsIgnoreCase("PAY")) {
            llwallet.setVisibility(View.GONE);
        } else {
            llwallet.setVisibility(View.GONE);
        }
        total_Amount.setText(String.valueOf(amount) + "/-");

        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recharge_for.equalsIgnoreCase("PAY")) {
                    // With a balance of 45 and a price of 50, the checkbox leaves balance at 5, so
                    // wallet_usage is 40 and checkout charges the remaining 10.
                    wallet_usage=old_balance-balance;
                    // A non-zero total goes to checkout. A zero total with a fetched balance means
                    // the wallet covers everything, so the payment is recorded straight away with
                    // "wallet" as its transaction id. Any other case does nothing.
                    if (total_price>0){
                        callInstamojoPay(intentEmail, AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), total_price + "", "TEST", intentName);
                    }else if(old_balance>0f && total_price==0)
                        add_user_payment("SUCCESS", "wallet", String.valueOf(wallet_usage));
                } else {
                    // Types other than PAY are paid by the app user, so checkout gets a fixed
                    // email and the stored user name instead of the intent's name and email.
                    callInstamojoPay("payments@clinic.example", AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), total_price + "", "TEST", AppPreferences.getInstance(AppSettingPaymentActivity.this).getUserName());
                }
            }
        });

        radioWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each check starts again from old_amount and the current balance, and
                        // every uncheck restores both, so toggling repeatedly never draws from the
                        // wallet twice.
                        if(buttonView.isChecked()){
                            float temp = old_amount;
                            if (temp>balance){
                            // a remaining amount below 10 is raised to 10, the difference stays in the wallet
                            if(temp-balance>0 && temp-balance< 10){
                                // With old_amount 50 and balance 45, the remainder is 5, so temp1
                                // is 5, the payable amount becomes 10 and the wallet keeps 5.
                                float temp1 =10-(temp-balance);
                                temp= temp-balance+temp1;
                                balance=0;
                                balance+=temp1;
                            }else {
                                // For a price of 100 against a balance of 30, 70 is left to pay
                                // and the wallet is emptied.
                                temp -=balance;
                                balance = 0;
                            }
                            }else if (temp<=balance){
                                // A wallet that covers the whole price, say 80 against 50, keeps
                                // 30 and leaves nothing to pay, which lets the pay button record a
                                // wallet-only payment.
                                balance-=temp;
                                temp=0;
                            }
                            total_Amount.setText(temp+"");
                            walletbalance.setText(String.valueOf(balance));
                            amount=temp;
                            total_price=temp;
                        }else {
                            total_Amount.setText(old_amount+"");
                            walletbalance.setText(String.valueOf(old_balance));
                            amount=old_amount;
                            total_price=old_amount;
                            balance=old_balance;
                        }
            }
        });
    }

    /**
     * Shows a progress dialog and asks the server for the wallet balance. The reply sets balance
     * and old_balance in the wallet_get_amount branch of onWSResultEvent.
     */
    public void wallet_get_amount() {
        Util.showProDialog(AppSettingPaymentActivity.this);
        Cmd cmd = new CMD_wallet_get_amount();
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(),
                null, this).execute();
    }


    /**
     * A fresh listener is built for each checkout, and its callbacks read the current field values
     * when they run.
     */
    private void initListener() {
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                // The transaction id is the text after "=" in the last ":"-separated part; a reply
                // ending in ":id=abc" gives "abc". A reply without "=" there throws.
                String[] payment_id = response.split("\\:");
                String[] transactionid = payment_id[payment_id.length - 1].split("=");
                String incoming_transaction_id = transactionid[1];

                // The payment is written with pending "yes" and committed before the server call,
                // so it stays on disk if that call never succeeds. onWSResultEvent resets it only
                // on a successful reply.
                SharedPreferences.Editor pref = getSharedPreferences(PAYMENT,
                        MODE_PRIVATE).edit();
                pref.putString("pending", "yes");
                pref.putString("amount", String.valueOf(amount));
                pref.putString("recharge_for", recharge_for);
                pref.putString("transaction_id", incoming_transaction_id);
                pref.putString("remark", remark);
                pref.putString("total_sms", String.valueOf(total_sms));
                pref.putString("total_storage", String.valueOf(total_storage));
                pref.putString("wallet_deduct", String.valueOf(wallet_usage));
                pref.commit();

                // SMS, CLOUD and any value not matched here fall through to recharge_sms.
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("SUCCESS", incoming_transaction_id);
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("SUCCESS", incoming_transaction_id, String.valueOf(wallet_usage));
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("SUCCESS", incoming_transaction_id);
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("SUCCESS", incoming_transaction_id);
                } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    start_post_visit_chat(incoming_transaction_id);
                } else {
                    recharge_sms("SUCCESS", incoming_transaction_id);
                }
                // The activity finishes right after posting the command, without waiting for the
                // server reply.
                finish();
            }

            @Override
            public void onFailure(int i, String s) {
                // Failures are still reported to the server with the id "FAILED", except for
                // postvisit, which sends nothing. PAY passes a wallet deduction of "0", so the
                // recorded total equals amount.
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("FAILURE", "FAILED", "0");
                } else if(recharge_for.equalsIgnoreCase("feature")){
                    buy_app_feature("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("FAILURE", "FAILED");
                } else if (!recharge_for.equalsIgnoreCase("postvisit")) {
                    recharge_sms("FAILURE", "FAILED");
                }
                Toast.makeText(getApplicationContext(), "Payment Failure", Toast.LENGTH_SHORT).show();
                finish();

            }
        };
    }

    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {
        // The code stored in AppGlobals depends on recharge_for: SMS 1, CLOUD 2, RENEW 3, feature
        // 5, postvisit 7, WALLET 8, and 4 for PAY or any other value.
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
        } else if(recharge_for.equalsIgnoreCase("postvisit")){
            AppGlobals.razerpaySmsBack = 7;
        }else {
            AppGlobals.razerpaySmsBack = 4;
        }


        InstamojoPay instamojoPay = new InstamojoPay();
        // The InstamojoPay receiver is registered for this action before start is called.
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        String phoneNo = AppPreferences.getInstance(this).getMobileNo();
        // A 13-character number with a "+91" prefix is reduced to the digits after it. A number of
        // any other length is replaced with a fixed 10-digit value.
        if (phoneNo.length() == 13)
            phoneNo = phoneNo.replace("+91", "");
        else {
            phoneNo = "9000000000";
        }
        try {
            pay.put("email", email);
            pay.put("phone", phoneNo);
            // The purpose is a fixed prefix and separator followed by a tag for the recharge type.
            // Doctor payments also append remark after a second separator.
            if (recharge_for.equalsIgnoreCase("SMS")) {
                pay.put("purpose", "627" + "XXX" + "smsbuy");
            } else if(recharge_for.equalsIgnoreCase("CLOUD")){
                pay.put("purpose", "627" + "XXX" + "Cloud");
            } else if (recharge_for.equalsIgnoreCase("RENEW")) {
                pay.put("purpose", "627" + "XXX" + "Subscription");
            } else if (recharge_for.equalsIgnoreCase("feature")) {
                pay.put("purpose", "627" + "XXX" + "Feature");
            }  else if (recharge_for.equalsIgnoreCase("WALLET")) {
                pay.put("purpose", "627" + "XXX" + "Wallet");
            } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                pay.put("purpose", "627" + "XXX" + "Postvisit");
            } else {
                pay.put("purpose", "627" + "XXX" + "payDoc" + "XXX" + remark);
            }
            // The order amount comes from the total_price field, not from the string amount
            // argument.
            pay.put("amount", total_price);
            pay.put("name", buyername);
            pay.put("env", "prod");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initListener();
        instamojoPay.start(this, pay, listener);
    }


    /**
     * SMS recharges send total_sms with zero storage. Every other type that reaches here, such as
     * CLOUD, sends total_storage with zero SMS.
     */
    public void recharge_sms(String transaction_status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_recharge_sms();
        cmd.addData("total_price", amount);
        cmd.addData("transaction_status", transaction_status);
        if (recharge_for.equalsIgnoreCase("SMS")) {
            cmd.addData("total_sms", total_sms);
            cmd.addData("total_storage", 0);
        } else {
            cmd.addData("total_storage", total_storage);
            cmd.addData("total_sms", 0);
        }
        cmd.addData("support_admin_id", 0);
        cmd.addData("recharge_by", "APP_ADMIN");
        cmd.addData("recharge_for", recharge_for);
        cmd.addData("transaction_id", transaction_id);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(),
                null, this).execute();
    }

    public void add_user_payment(String transaction_status, String transaction_id, String walletDecude) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_user_payment();
        // Sets the PAY code here as well, because the wallet-only path records the payment without
        // passing through callInstamojoPay.
        AppGlobals.razerpaySmsBack = 4;
        cmd.addData("transaction_status", transaction_status);
        // The recorded total adds the wallet deduction back onto the checkout amount: 10 paid plus
        // 40 from the wallet records 50, and a wallet-only payment records 0 plus 50.
        cmd.addData("total_price", amount + Float.parseFloat(walletDecude));
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("remark", remark);
        cmd.addData("payment_type", "RAZORPAY");
        cmd.addData("wallet_deduct", walletDecude);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(),
                null, this).execute();
    }

    public void add_annual_payment(String transaction_status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_annual_payment();
        cmd.addData("total_price", amount);
        cmd.addData("payment_by", "APP_ADMIN");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("transaction_status", transaction_status);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(),
                null, this).execute();
    }
    /**
     * remark carries the appointment id for this type.
     */
    public void start_post_visit_chat(String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_start_post_visit_chat();
        cmd.addData("fees", amount);
        cmd.addData("appointment_id", remark);
        cmd.addData("transaction_id", transaction_id);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(),
                null, this).execute();
    }


    /**
     * Feature ids are joined with a trailing comma, so ids 3 and 7 give "3,7," and an empty list
     * gives "". The global list is cleared only after the join.
     */
    public void buy_app_feature(String buyStatus, String transactionId) {
        Util.showProDialog(getApplicationContext());
        ArrayList<AppFeatureModel> temp = new ArrayList<>();
        temp = AppGlobals.getFeature_id_list();
        String feature_id = "";
        for (int i = 0; i < temp.size(); i++) {
            feature_id = feature_id + temp.get(i).getId() + ",";
        }
        AppGlobals.feature_id_list.clear();
        Cmd cmd = new CMD_buy_app_feature();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transactionId);
        cmd.addData("feature_id", feature_id);
        cmd.addData("payment_status", buyStatus);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(),
                null, this).execute();
    }

    /**
     * Records a wallet top-up of amount. A successful reply opens TelemedicinePatientActivity.
     */
    public void add_wallet(String buyStatus, String transactionId) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMDadd_user_payment_to_wallet();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transactionId);
        cmd.addData("payment_status", buyStatus);
        WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(),
                null, this).execute();
    }

    @Override
    public void onWSResultEvent(NetworkResponse networkResponse) {
        // Both progress dialogs are dismissed, whichever one the command opened.
        Util.dimissProDialog();
        Util.dimissProDialog1();
        // Any successful reply, including the balance lookup, resets the pending payment record. A
        // failed reply leaves it as the checkout listener wrote it.
        if(networkResponse.isSuccess()) {
            SharedPreferences.Editor pref = getSharedPreferences(PAYMENT,
                    MODE_PRIVATE).edit();
            pref.putString("pending", "no");
            pref.putString("amount", "");
            pref.putString("recharge_for", "");
            pref.putString("transaction_id", "");
            pref.putString("remark", "");
            pref.putString("total_sms", "");
            pref.putString("total_storage", "");
            pref.putString("wallet_deduct", "");
            pref.commit();
        }
        // Payment replies show the server message and close the screen. Wallet top-ups navigate
        // onward instead, and the balance lookup updates the screen without closing it.
        if (networkResponse.action.equals("recharge_sms")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + networkResponse.getMessage(),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (networkResponse.action.equals("add_annual_payment")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + networkResponse.getMessage(),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (networkResponse.action.equals("start_post_visit_chat")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + networkResponse.getMessage(),
                    Toast.LENGTH_SHORT).show();
            finish();
        }else if (networkResponse.action.equals("add_user_payment_to_wallet")) {
            startActivity(new Intent(AppSettingPaymentActivity.this, TelemedicinePatientActivity.class));
            finish();
        } else if (networkResponse.action.equals("buy_app_feature")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + networkResponse.getMessage(),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else if (networkResponse.action.equals("wallet_get_amount")) {
            try {
                // The balance is read from the "data" field. A parse failure is swallowed and
                // leaves balance and old_balance unchanged, which is 0 before any lookup.
                JSONObject object = new JSONObject(networkResponse.respStr);
                String wallet_amount = object.getString("data");
                balance = Float.parseFloat(wallet_amount);
                old_balance=balance;
                walletbalance.setText(balance+"");
                // A zero or negative balance keeps the wallet card invisible, so the checkbox
                // cannot be used.
                if (balance>0){
                    llwallet.setVisibility(View.VISIBLE);
                }else {
                    llwallet.setVisibility(View.INVISIBLE);
                }
                AppGlobals.wallet_balance = wallet_amount;
            } catch (Exception e) {
            }
        } else {
            // Any other action, such as add_user_payment, shows the server message and closes the
            // screen.
            Toast.makeText(AppSettingPaymentActivity.this, "" + networkResponse.getMessage(),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Back does not close the screen directly. A dialog that cannot be dismissed by tapping
     * outside it asks first, and only "Yes" finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AppSettingPaymentActivity.this);
        alertDialogBuilder.setTitle("Do you want to cancel payment ?");
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                AppSettingPaymentActivity.this.finish();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
