/*
 * Takes a price and a recharge type from the launching intent, collects the payment through the
 * Instamojo checkout, and then reports the result to the server with a command chosen by the
 * recharge type. For "PAY" a wallet checkbox can take part of the price from the wallet balance,
 * and a price fully covered by the wallet skips the checkout. A successful checkout first saves a
 * pending record in the "payment" SharedPreferences, and that record is cleared only when a server
 * reply reports success. Every server reply arrives in onWSResultEvent, which branches on the
 * action name to show a toast, update the wallet view or open the next screen.
 */
package com.zenralix.mbroadcast.thinappfour.activities;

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

import com.zenralix.mbroadcast.thinappfour.AppGlobals;
import com.zenralix.mbroadcast.thinappfour.R;
import com.zenralix.mbroadcast.thinappfour.datamodels.AppFeatureModel;
import com.zenralix.mbroadcast.thinappfour.network.NetworkResponse;
import com.zenralix.mbroadcast.thinappfour.network.WSEventListener;
import com.zenralix.mbroadcast.thinappfour.network.WSInteraction;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMD_add_annual_payment;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMD_add_user_payment;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMD_buy_app_feature;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMD_recharge_sms;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMD_start_post_visit_chat;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMD_wallet_get_amount;
import com.zenralix.mbroadcast.thinappfour.network.cmds.CMDadd_user_payment_to_wallet;
import com.zenralix.mbroadcast.thinappfour.network.cmds.Cmd;
import com.zenralix.mbroadcast.thinappfour.telemedicine.TelemedicinePatientActivity;
import com.zenralix.mbroadcast.thinappfour.utilities.AppPreferences;
import com.zenralix.mbroadcast.thinappfour.utilities.Util;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that charges a fixed amount and receives every server response for the requests it sends
 * as their WSEventListener.
 */
public class AppSettingPaymentActivity extends BaseActivity implements WSEventListener {

    InstapayListener listener;
    String recharge_for, remark, intentName, intentEmail;
    /**
     * amount and total_price hold the price still payable online after any wallet deduction.
     * balance is the wallet balance left after the checkbox deduction and starts at 0.
     */
    float amount, total_price, balance = 0;
    /**
     * old_balance is the balance from the last wallet_get_amount reply and stays 0 until one
     * arrives. old_amount is the original intent price, so the checkbox can always recompute from
     * the start.
     */
    float old_balance, old_amount;
    int total_sms;
    String total_storage;
    public static final String PAYMENT = "payment";
    String from = "DEFAULT";
    CardView llwallet;
    CheckBox radioWallet;
    TextView total_Amount, walletbalance;
    /**
     * Wallet amount spent on a PAY checkout. It is set only when the pay button is pressed for
     * "PAY".
     */
    float wallet_usage;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.app_setting_payment);
        // The extras total_sms and price must be numeric strings, or parsing throws and onCreate
        // fails. recharge_for must also be non-null because it is compared with equalsIgnoreCase
        // throughout.
        total_sms = Integer.parseInt(getIntent().getStringExtra("total_sms"));
        total_storage = getIntent().getStringExtra("total_storage");
        amount = Float.parseFloat(getIntent().getStringExtra("price"));
        recharge_for = getIntent().getStringExtra("recharge_for");
        remark = getIntent().getStringExtra("remark");
        intentName = getIntent().getStringExtra("name");
        intentEmail = getIntent().getStringExtra("email");
        // Before any wallet use, the price sent and the price to restore on uncheck are both the
        // intent price.
        total_price=amount;
        old_amount=amount;

        // Stays "DEFAULT" unless the intent supplies a FROM extra.
        if (getIntent().hasExtra("FROM")) {
            from = getIntent().getStringExtra("FROM");
        }


        CardView btn_pay = findViewById(R.id.btn_pay);
        total_Amount = findViewById(R.id.totalAmount);
        walletbalance = findViewById(R.id.walletbalance);
        llwallet = findViewById(R.id.llwallet);
        radioWallet=findViewById(R.id.radioWallet);

        // The wallet card starts hidden whatever the type. Only a wallet_get_amount reply with a
        // positive balance makes it visible.
        if (recharge_for.equalsIgnoreCase("PAY")) {
            llwallet.setVisibility(View.GONE);
        } else {
            llwallet.setVisibility(View.GONE);
        }


        total_Amount.setText(String.valueOf(amount) + "/-");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recharge_for.equalsIgnoreCase("PAY")) {
                    // The deduction is the snapshot minus what the checkbox left. For example,
                    // old_balance 100 with balance 5 left gives 95.
                    wallet_usage=old_balance-balance;
                    // A positive remainder goes through the online checkout. If the remainder is
                    // zero and a wallet balance existed, the payment is recorded with transaction
                    // id "wallet". With no remainder and no wallet balance, nothing happens.
                    if(total_price>0){
                        callInstamojoPay(intentEmail,AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(),total_price+"","TEST",intentName);
                    }else if(old_balance>0 && total_price==0){
                        add_user_payment("SUCCESS", "wallet",String.valueOf(wallet_usage));
                    }
                } else {

                    // Every non-PAY type always goes to the checkout for the full total_price,
                    // using a fixed receipt email and the stored user name.
                    callInstamojoPay("payments@merchant.example", AppPreferences.
                            getInstance(AppSettingPaymentActivity.this).getMobileNo(), total_price + "",
                            "TEST", AppPreferences.getInstance(AppSettingPaymentActivity.this).getUserName());
                }
            }
        });
        radioWallet.setOnCheckedChangeListener(new   CompoundButton.OnCheckedChangeListener(){
                                                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                       // Checking recomputes from old_amount against the
                                                       // current balance. The wallet covers as much as it
                                                       // can, but if the online share would be a positive
                                                       // amount below 10, it is raised to 10 and the excess
                                                       // stays in the wallet.
                                                       if (buttonView.isChecked() == true) {
                                                           float amt = old_amount;
                                                           if (amt > balance) {

                                                               // keep at least 10 payable online; the difference stays in the wallet
                                                               if(((amt- balance)>0&&((amt- balance)<10))){
                                                                   float diff = 10 - (amt- balance);
                                                                   amt = (amt- balance);
                                                                   amt = amt + diff;
                                                                   balance = 0;
                                                                   balance +=diff;
                                                               }else {
                                                                   // Gap of 10 or more, for example price 150 and
                                                                   // balance 100: 50 is paid online and the wallet is
                                                                   // emptied.
                                                                   amt = amt- balance;
                                                                   balance = 0;
                                                               }

                                                           } else if (amt <= balance) {
                                                               // Wallet covers everything, for example price 50 and
                                                               // balance 80: balance drops to 30 and amt becomes 0,
                                                               // which leads to the wallet-only path on pay.
                                                               balance -= amt;
                                                               amt = 0;
                                                           }
                                                           total_Amount.setText("" + amt);
                                                           walletbalance.setText("" + balance);
                                                           amount = amt;
                                                           total_price =amount;
                                                       }
                                                       else {
                                                           // Unchecking restores the original price and
                                                           // balance, so toggling repeatedly never compounds
                                                           // deductions.
                                                           total_Amount.setText("" + old_amount);
                                                           walletbalance.setText("" + old_balance);
                                                           amount=old_amount;
                                                           total_price=old_amount;
                                                           balance=old_balance;
                                                       }

                                                   }
                                               }
        );


    }

    /**
     * Requests the wallet balance. The reply is handled by the "wallet_get_amount" branch of
     * onWSResultEvent, which sets balance and old_balance.
     */
    public void wallet_get_amount() {

        Util.showProDialog(AppSettingPaymentActivity.this);
        Cmd cmd = new CMD_wallet_get_amount();
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, AppSettingPaymentActivity.this);
        wsInteraction.execute();

    }

    /**
     * Builds the checkout callback. It must run before InstamojoPay.start, because start receives
     * the listener field.
     */
    private void initListener() {
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                // The transaction id is the text after the first "=" in the last ":"-separated
                // segment. For example, "a:b=XYZ" gives "XYZ". A last segment without "=" throws
                // ArrayIndexOutOfBoundsException.
                String[] data = response.split("\\:");
                String transctionId = data[data.length - 1].split("=")[1];
                SharedPreferences preferences = getSharedPreferences(PAYMENT,
                        MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                // The pending record is committed before the server call, so the payment details
                // persist on disk if the report never succeeds.
                edit.putString("pending", "yes");
                edit.putString("amount", String.valueOf(amount));
                edit.putString("recharge_for", recharge_for);
                edit.putString("transaction_id", transctionId);
                edit.putString("remark", remark);
                edit.putString("total_sms", String.valueOf(total_sms));
                edit.putString("total_storage", String.valueOf(total_storage));
                edit.putString("wallet_deduct", String.valueOf(wallet_usage));
                edit.commit();
                // Routes the success to the server command for this type. Any type not listed,
                // such as "SMS" or "CLOUD", falls through to recharge_sms.
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("SUCCESS", transctionId);
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("SUCCESS", transctionId,String.valueOf(wallet_usage));
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("SUCCESS", transctionId);
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("SUCCESS", transctionId);
                }else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    start_post_visit_chat(transctionId);
                }else {
                    recharge_sms("SUCCESS", transctionId);
                }

                // The screen closes as soon as the request is sent, without waiting for the server
                // reply.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String reason) {
                // Failures are reported with the literal transaction id "FAILED". For "PAY" the
                // wallet deduction is sent as "0", so the reported total is only the online
                // amount.
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("FAILURE", "FAILED","0");
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("FAILURE", "FAILED");
                }else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    // nothing is reported to the server for a failed post-visit payment
                } else {
                    recharge_sms("FAILURE", "FAILED");
                }
                Toast.makeText(getApplicationContext(), "Payment Failure", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }

    /**
     * Starts the checkout. The payload takes its amount from the total_price field, not from the
     * amount parameter, and the mode argument is not used in the payload.
     */
    private void callInstamojoPay(String email, String phone,
                                  String amount, String mode, String buyername) {


        // Stores a per-type code in AppGlobals.razerpaySmsBack before the checkout starts.
        // add_user_payment sets it to 4 again.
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
        }  else if (recharge_for.equalsIgnoreCase("postvisit")) {
            AppGlobals.razerpaySmsBack = 7;

        } else {
            AppGlobals.razerpaySmsBack = 4;
        }
        InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        // Registers the checkout's receiver for the "ai.devsupport.instamojo" action on this
        // activity.
        this.registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        String phoneNum = AppPreferences.
                getInstance(AppSettingPaymentActivity.this).getMobileNo();
        // A stored number of exactly 13 characters is sent with "+91" removed, for example "+91"
        // followed by ten digits becomes those ten digits. Any other length is replaced by a fixed
        // constant.
        if (phoneNum.length() == 13) {
            phoneNum = phoneNum.replace("+91", "");
        } else {
            phoneNum = "9000000000";
        }
        try {
            pay.put("email", email);
            pay.put("phone", phoneNum);
            // The purpose is a fixed prefix followed by a per-type label. The "PAY" default also
            // appends the remark after a second "XXX" separator.
            if (recharge_for.equalsIgnoreCase("SMS")) {
                pay.put("purpose", "25" + "XXX" + "smsbuy");
            } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
                pay.put("purpose", "25" + "XXX" + "Cloud");
            } else if (recharge_for.equalsIgnoreCase("RENEW")) {
                pay.put("purpose", "25" + "XXX" + "Subscription");
            } else if (recharge_for.equalsIgnoreCase("feature")) {
                pay.put("purpose", "25" + "XXX" + "Feature");
            } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                pay.put("purpose", "25" + "XXX" + "Wallet");
            } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                pay.put("purpose", "25" + "XXX" + "Postvisit");
            } else {
                pay.put("purpose", "25" + "XXX" + "payDoc" + "XXX" + remark);
            }
            pay.put("amount", total_price);
            pay.put("name", buyername);
            pay.put("env", "prod");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initListener();
        instamojoPay.start(AppSettingPaymentActivity.this, pay, listener);
    }

    /**
     * Reports an SMS or storage recharge. "SMS" sends total_sms with zero storage, and every other
     * type sends total_storage with zero SMS.
     */
    public void recharge_sms(String status, String transactionId) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_recharge_sms();
        cmd.addData("total_price", amount);
        cmd.addData("transaction_status", status);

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
        cmd.addData("transaction_id", transactionId);
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, AppSettingPaymentActivity.this);
        wsInteraction.execute();
    }

    /**
     * Records a doctor payment, whether paid online, through the wallet or failed.
     */
    public void add_user_payment(String status, String transactionId, String walletDeduction) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_user_payment();
        AppGlobals.razerpaySmsBack = 4;
        cmd.addData("transaction_status", status);
        // Reports the full price as the online amount plus the wallet part. In the 105/100
        // example, this is 10 + 95 = 105. In the wallet-only 50/80 example, it is 0 + 50 = 50.
        cmd.addData("total_price", amount+Float.parseFloat(walletDeduction));
        cmd.addData("transaction_id", transactionId);
        cmd.addData("remark", remark);
        cmd.addData("payment_type", "RAZORPAY");
        cmd.addData("wallet_deduct",walletDeduction);
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, AppSettingPaymentActivity.this);
        wsInteraction.execute();
    }

    /**
     * Reports a subscription renewal for the current amount.
     */
    public void add_annual_payment(String status, String transactionId) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_annual_payment();
        cmd.addData("total_price", amount);
        cmd.addData("payment_by", "APP_ADMIN");
        cmd.addData("transaction_id", transactionId);
        cmd.addData("transaction_status", status);
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, AppSettingPaymentActivity.this);
        wsInteraction.execute();
    }
    /**
     * Opens a post-visit chat after payment. The remark extra is sent as the appointment id, and
     * this command carries no status field because failures are not reported.
     */
    public void start_post_visit_chat(String transactionId) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_start_post_visit_chat();
        cmd.addData("fees", amount);
        cmd.addData("appointment_id", remark);
        cmd.addData("transaction_id", transactionId);
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, AppSettingPaymentActivity.this);
        wsInteraction.execute();
    }

    /**
     * Reports purchased features using the ids in AppGlobals' feature list.
     */
    public void buy_app_feature(String status, String transactionId) {
        Util.showProDialog(getApplicationContext());
        ArrayList<AppFeatureModel> featureList = new ArrayList<>();
        featureList = AppGlobals.getFeature_id_list();
        String commaSeparatedList = "";
        for (int i = 0; i < featureList.size(); i++) {
            // The ids are joined with a trailing comma. For example, ids 3 and 7 produce "3,7,".
            commaSeparatedList = commaSeparatedList + featureList.get(i).getId() + ",";
        }
        // The id string is already built before the global list is cleared. Any later call would
        // send an empty feature_id unless the list is refilled.
        AppGlobals.feature_id_list.clear();
        Cmd cmd = new CMD_buy_app_feature();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transactionId);
        cmd.addData("feature_id", commaSeparatedList);
        cmd.addData("payment_status", status);
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, AppSettingPaymentActivity.this);
        wsInteraction.execute();
    }

    /**
     * Reports a wallet top-up for the current amount.
     */
    public void add_wallet(String status, String transactionId) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMDadd_user_payment_to_wallet();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transactionId);
        cmd.addData("payment_status", status);
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, AppSettingPaymentActivity.this);
        wsInteraction.execute();
    }


    @Override
    public void onWSResultEvent(NetworkResponse result) {
        Util.dimissProDialog();
        Util.dimissProDialog1();
        if (result.isSuccess()) {
            SharedPreferences preferences = getSharedPreferences(PAYMENT,
                    MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("pending", "no");
            edit.putString("amount", "");
            edit.putString("recharge_for", "");
            edit.putString("transaction_id", "");
            edit.putString("remark", "");
            edit.putString("total_sms", "");
            edit.putString("total_storage", "");
            edit.putString("wallet_deduct", "");
            edit.commit();
        }
        // Branches on the server action name. Every branch except wallet_get_amount closes the
        // screen.
        if (result.action.equals("recharge_sms")) {
            Toast.makeText(this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (result.action.equals("add_annual_payment")) {
            Toast.makeText(this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }else if (result.action.equals("start_post_visit_chat")) {
            Toast.makeText(this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }  else if (result.action.equals("add_user_payment_to_wallet")) {
            startActivity(new Intent(AppSettingPaymentActivity.this, TelemedicinePatientActivity.class));
            finish();
        } else if (result.action.equals("buy_app_feature")) {
            Toast.makeText(this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (result.action.equals("wallet_get_amount")) {
            try {
                // Takes the balance from the reply's "data" string and makes it both the working
                // balance and the snapshot. Any parse error is swallowed, leaving the wallet view
                // unchanged.
                JSONObject jsonObject = new JSONObject(result.respStr);
                String walletBal = jsonObject.getString("data");
                balance = Float.parseFloat(walletBal);
                old_balance=balance;
                walletbalance.setText(""+balance);
                // A zero or negative balance leaves the card INVISIBLE, so it still keeps its
                // layout space.
                if (balance > 0) {
                    llwallet.setVisibility(View.VISIBLE);
                } else {
                    llwallet.setVisibility(View.INVISIBLE);
                }
                // Shares the raw balance string through AppGlobals.
                AppGlobals.wallet_balance = walletBal;
            } catch (Exception e) {
            }

        } else {
            // Any other action shows the server message and closes the screen.
            Toast.makeText(this, "" + result.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(AppSettingPaymentActivity.this);
        builder.setTitle("Do you want to cancel payment ?");

        // The dialog is non-cancelable, so only its two buttons can dismiss it.
        builder.setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }


}
