/*
 * Runs one in-app payment. The launching intent supplies the price and a recharge_for kind, an
 * optional wallet checkbox moves part of the price onto the wallet balance, and the pay button
 * starts an Instamojo checkout or, when the wallet covers everything, reports the payment
 * directly. The Instamojo listener saves the result as a pending record in the payment
 * preferences, then posts the server command that recharge_for selects. Server replies arrive in
 * onWSResultEvent, which clears the pending record on success and closes the screen for most
 * actions. The checkbox, the pay button and the commands share the fields amount, total_price,
 * balance and old_balance, so the checkbox state at the moment of paying decides what is charged
 * and reported.
 */
package com.selnero.doctor.sixhundredfourtytwo.activities;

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

import com.selnero.doctor.sixhundredfourtytwo.AppGlobals;
import com.selnero.doctor.sixhundredfourtytwo.R;
import com.selnero.doctor.sixhundredfourtytwo.datamodels.AppFeatureModel;
import com.selnero.doctor.sixhundredfourtytwo.network.NetworkResponse;
import com.selnero.doctor.sixhundredfourtytwo.network.WSEventListener;
import com.selnero.doctor.sixhundredfourtytwo.network.WSInteraction;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMD_add_annual_payment;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMD_add_user_payment;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMD_buy_app_feature;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMD_recharge_sms;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMD_start_post_visit_chat;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMD_wallet_get_amount;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.CMDadd_user_payment_to_wallet;
import com.selnero.doctor.sixhundredfourtytwo.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfourtytwo.telemedicine.TelemedicinePatientActivity;
import com.selnero.doctor.sixhundredfourtytwo.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfourtytwo.utilities.Util;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WSEventListener so every WSInteraction created here reports back to onWSResultEvent.
 */
public class AppSettingPaymentActivity extends BaseActivity implements WSEventListener {
    /**
     * Price as received from the intent; the checkbox handler reads it but does not change it, so
     * unchecking can restore the full price.
     */
    float old_amount;
    TextView total_Amount;
    TextView walletbalance;
    CardView llwallet;
    CheckBox radioWallet;
    int total_sms;
    String total_storage;
    /**
     * Amount paid online after any wallet share; the server commands send this value, and
     * add_user_payment adds the wallet share back onto it.
     */
    float amount;
    /**
     * Kept equal to amount by the checkbox handler; it is what goes into the Instamojo payload and
     * what the pay button tests against zero.
     */
    float total_price;
    /**
     * Wallet balance as last fetched by wallet_get_amount; it stays 0 until that reply arrives.
     */
    float old_balance;
    /**
     * Kind of purchase, compared case-insensitively against PAY, RENEW, feature, WALLET,
     * postvisit, SMS and CLOUD; other values fall into the final else branches.
     */
    String recharge_for, remark;
    InstapayListener listener;
    public static final String PAYMENT="payment";
    /**
     * Working wallet balance left after the checkbox applies it; the pay button subtracts it from
     * old_balance to get wallet_usage.
     */
    float balance=0;
    float wallet_usage;

    String from="DEFAULT";
    String intentName,intentEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_payment);
        // The extras total_sms, price and recharge_for must be present: parseInt and parseFloat
        // throw on a missing or non-numeric value, and recharge_for is dereferenced below.
        total_sms = Integer.parseInt(getIntent().getStringExtra("total_sms"));
        total_storage = getIntent().getStringExtra("total_storage");
        amount = Float.parseFloat(getIntent().getStringExtra("price"));
        recharge_for = getIntent().getStringExtra("recharge_for");
        remark = getIntent().getStringExtra("remark");
        intentName= getIntent().getStringExtra("name");
        intentEmail= getIntent().getStringExtra("email");
        // total_price, amount and old_amount all start at the full price, and only the checkbox
        // handler changes the first two.
        total_price =amount;
        old_amount=amount;
        if(getIntent().hasExtra("FROM")){
            from=getIntent().getStringExtra("FROM");
        }
        CardView btn_pay = (CardView)findViewById(R.id.btn_pay);
        total_Amount = (TextView) findViewById(R.id.totalAmount);
        walletbalance = (TextView) findViewById(R.id.walletbalance);
        llwallet  = (CardView) findViewById(R.id.llwallet);
        radioWallet = (CheckBox) findViewById(R.id.radioWallet);
        // The wallet card starts hidden for every kind; only a wallet_get_amount reply with a
        // positive balance makes it visible.
        if(recharge_for.equalsIgnoreCase("PAY")){
            llwallet.setVisibility(View.GONE);
        }else{
            llwallet.setVisibility(View.GONE);
        }
        total_Amount.setText(	    String.valueOf(amount) + "/-");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(recharge_for.equalsIgnoreCase("PAY")){
                    // Wallet share of this payment: with old_balance 20 and 5 left in balance
                    // after checking the box, wallet_usage is 15. While the box is unchecked,
                    // balance equals old_balance and the share is 0.
                    wallet_usage = old_balance - balance;
                    // A positive remainder goes to Instamojo, and wallet_usage reaches the server
                    // later through the pending record and add_user_payment. A zero price with an
                    // empty wallet does nothing.
                    if(total_price > 0){
                        callInstamojoPay(intentEmail, AppPreferences.getInstance(AppSettingPaymentActivity.this)
                                .getMobileNo(), "" + total_price, "TEST", intentName);
                    }else if(old_balance > 0 && total_price == 0){
                        // fully covered by the wallet, no online payment needed
                        add_user_payment("SUCCESS", "wallet", String.valueOf(wallet_usage));
                    }
                }else{
                    // Non-PAY purchases skip the wallet and are billed to a fixed email under the
                    // stored user name.
                    callInstamojoPay("billing@payments.example", AppPreferences.getInstance(AppSettingPaymentActivity.this)
                            .getMobileNo(), "" + total_price, "TEST",
                            AppPreferences.getInstance(AppSettingPaymentActivity.this).getUserName());
                }
            }
        });
        radioWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isChecked()){
                    // works on a copy so the original amount stays available when unchecked
                    float old_amount = AppSettingPaymentActivity.this.old_amount;
                    if(old_amount > balance){
                        // keep at least 10 to be paid online
                        if((old_amount - balance > 0) && (old_amount - balance < 10)){
                            // Example: price 15, balance 8. The gap is 7, so 3 stays in the wallet
                            // to lift the online part to 10; old_amount becomes 10 and balance
                            // becomes 3, so the wallet pays 5.
                            float remaining_amount_from_wallet =  10 - (old_amount - balance);
                            float temp = old_amount - balance;
                            balance = 0;
                            old_amount = temp + remaining_amount_from_wallet;
                            balance = balance + remaining_amount_from_wallet;
                        }else{
                            // A gap of 10 or more uses the whole balance; for example, price 50
                            // with balance 20 leaves 30 to pay and a balance of 0.
                            old_amount = old_amount - balance;
                            balance = 0;
                        }
                    }else if( old_amount <= balance){
                        balance = balance - old_amount;
                        old_amount = 0;
                    }
                    // amount and total_price are kept in step so the payload and the server
                    // commands report the same online figure.
                    total_Amount.setText(""+old_amount);
                    walletbalance.setText(""+balance);
                    amount = old_amount;
                    total_price = amount;
                }else{
                    // Unchecking restores the intent price and the fetched balance, undoing any
                    // earlier split.
                    total_Amount.setText(""+old_amount);
                    walletbalance.setText(""+old_balance);
                    amount = old_amount;
                    total_price = old_amount;
                    balance = old_balance;
                }
            }
        });

    }
    /**
     * Asks the server for the wallet balance; the reply lands in the wallet_get_amount branch of
     * onWSResultEvent, which fills balance and old_balance and may show the wallet card.
     */
    public void wallet_get_amount(){
        Util.showProDialog(this);
        Cmd cmd = new CMD_wallet_get_amount();
        WSInteraction wsi = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        wsi.execute();
    }
    /**
     * Builds a fresh Instapay callback; callInstamojoPay calls this just before start, so the
     * listener is set when checkout begins.
     */
    private void initListener() {

        listener = new InstapayListener() {

            @Override
            public void onSuccess(String response) {
                // The transaction id is taken from the last ':'-separated segment, after its '=';
                // a response ending in 'paymentId=X1' yields X1. A last segment without '=' has no
                // index 1, and the lookup throws.
                String[] result = response.split("\\:");
                String[] transaction_id = result[result.length - 1].split("=");
                // remember the payment until the server confirms it
                SharedPreferences.Editor editor= getSharedPreferences(PAYMENT, MODE_PRIVATE).edit();
                // commit writes synchronously, so the record is stored before any server call is
                // queued; onWSResultEvent resets these same keys.
                editor.putString("pending","yes");
                editor.putString("amount",String.valueOf(amount));
                editor.putString("recharge_for",recharge_for);
                editor.putString("transaction_id",transaction_id[1]);
                editor.putString("remark",remark);
                editor.putString("total_sms",String.valueOf(total_sms));
                editor.putString("total_storage",String.valueOf(total_storage));
                editor.putString("wallet_deduct",String.valueOf(wallet_usage));
                editor.commit();
                // The branch order mirrors onFailure; SMS, CLOUD and any unlisted kind fall
                // through to recharge_sms.
                if(recharge_for.equalsIgnoreCase("RENEW")){
                    add_annual_payment("SUCCESS", transaction_id[1]);
                }else if(recharge_for.equalsIgnoreCase("PAY")){
                    add_user_payment("SUCCESS", transaction_id[1],String.valueOf(wallet_usage));
                }else if(recharge_for.equalsIgnoreCase("feature")){
                    buy_app_feature("SUCCESS",transaction_id[1]);
                }else  if(recharge_for.equalsIgnoreCase("WALLET")){
                    add_wallet("SUCCESS",transaction_id[1]);
                } else if(recharge_for.equalsIgnoreCase("postvisit")){
                    start_post_visit_chat(transaction_id[1]);
                } else {
                    recharge_sms("SUCCESS", transaction_id[1]);
                }
                // The screen closes right after the command is queued, without waiting for the
                // reply.
                AppSettingPaymentActivity.this.finish();
            }

            @Override
            public void onFailure(int code, String reason) {
                // Failures are still reported for most kinds, with FAILED as the transaction id;
                // PAY sends a wallet share of 0, so its reported total_price equals amount.
                if(recharge_for.equalsIgnoreCase("RENEW")){
                    add_annual_payment("FAILURE", "FAILED");
                }else if(recharge_for.equalsIgnoreCase("PAY")){
                    add_user_payment("FAILURE", "FAILED","0");
                }else if(recharge_for.equalsIgnoreCase("feature")){
                    buy_app_feature("FAILURE","FAILED");
                }else if(recharge_for.equalsIgnoreCase("WALLET")){
                    add_wallet("FAILURE","FAILED");
                }else if(recharge_for.equalsIgnoreCase("postvisit")){
                    // a failed post-visit payment is not reported to the server
                }else {
                    recharge_sms("FAILURE", "FAILED");
                }
                Toast.makeText(getApplicationContext(), "Payment Failure", Toast.LENGTH_SHORT).show();
                AppSettingPaymentActivity.this.finish();
            }
        };
    }
    /**
     * Sets a per-kind code in AppGlobals.razerpaySmsBack, registers the Instamojo receiver, builds
     * the JSON payload and starts checkout.
     */
    private void callInstamojoPay(String email, String phone, String amount, String cmode, String name) {
        // Codes per kind: SMS 1, CLOUD 2, RENEW 3, any other kind 4, feature 5, postvisit 7,
        // WALLET 8.
        if (recharge_for.equalsIgnoreCase("SMS")) {
            AppGlobals.razerpaySmsBack = 1;
        } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
            AppGlobals.razerpaySmsBack = 2;
        } else if (recharge_for.equalsIgnoreCase("RENEW")) {
            AppGlobals.razerpaySmsBack = 3;
        } else if (recharge_for.equalsIgnoreCase("feature")) {
            AppGlobals.razerpaySmsBack = 5;
        } else if(recharge_for.equalsIgnoreCase("WALLET")){
            AppGlobals.razerpaySmsBack = 8;
        } else if(recharge_for.equalsIgnoreCase("postvisit")){
            AppGlobals.razerpaySmsBack = 7;
        } else {
            AppGlobals.razerpaySmsBack = 4;
        }

        InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        // The InstamojoPay receiver is registered on this activity for the ai.devsupport.instamojo
        // broadcast action.
        this.registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        // The payload phone is read from preferences here. A 13-character value has +91 removed,
        // so +91 followed by ten digits becomes those ten digits, and any other length is replaced
        // by the fixed number.
        String mobile = AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo();
        if (mobile.length() == 13) {
            mobile = mobile.replace("+91", "");
        } else {
            mobile = "9000000000";
        }


        // A JSONException is only logged, so start still runs with whatever keys were put before
        // it.
        try {
            pay.put("email", email);
            pay.put("phone", mobile);
            if (recharge_for.equalsIgnoreCase("SMS")) {
                pay.put("purpose", "613" + "XXX" + "smsbuy");
            } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
                pay.put("purpose", "613" + "XXX" + "Cloud");
            } else if (recharge_for.equalsIgnoreCase("RENEW")) {
                pay.put("purpose", "613" + "XXX" + "Subscription");
            } else if (recharge_for.equalsIgnoreCase("feature")) {
                pay.put("purpose", "613" + "XXX" + "Feature");
            } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                pay.put("purpose", "613" + "XXX" + "Wallet");
            } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                pay.put("purpose", "613" + "XXX" + "Postvisit");
            } else {
                // PAY and unlisted kinds append payDoc and the remark to the purpose string.
                pay.put("purpose", "613" + "XXX" + "payDoc" + "XXX" + remark);
            }

            // The billed amount is the total_price field, so Instamojo charges whatever split the
            // checkbox applied.
            pay.put("amount", total_price);
            pay.put("name", name);
            pay.put("env", "prod");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener has to be built before start receives it.
        initListener();
        instamojoPay.start(AppSettingPaymentActivity.this, pay, listener);
    }
    /**
     * Reports an SMS or storage purchase for the online amount. Only the unit for the matching
     * kind is sent, and the other unit is sent as 0.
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
        WSInteraction wsi = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        wsi.execute();
    }
    /**
     * Reports a PAY payment with a gross total_price, the online amount plus wallet_deduct: 10
     * online plus 5 from the wallet gives 15, and a wallet-only payment gives 0 plus the wallet
     * share. wallet_deduct must parse as a float.
     */
    public void add_user_payment(String status, String txnid, String wallet_deduct) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_user_payment();
        // Code 4 is set here as well, because the wallet-only path reaches this method without
        // going through callInstamojoPay.
        AppGlobals.razerpaySmsBack = 4;
        cmd.addData("transaction_status", status);
        cmd.addData("total_price", amount + Float.parseFloat(wallet_deduct));
        cmd.addData("transaction_id", txnid);
        cmd.addData("remark", remark);
        cmd.addData("payment_type", "RAZORPAY");
        cmd.addData("wallet_deduct", wallet_deduct);
        WSInteraction wsi = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        wsi.execute();
    }
    /**
     * Reports a subscription renewal for the online amount, paid by APP_ADMIN.
     */
    public void add_annual_payment(String transaction_status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_annual_payment();
        cmd.addData("total_price", amount);
        cmd.addData("payment_by", "APP_ADMIN");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("transaction_status", transaction_status);
        WSInteraction wsi = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        wsi.execute();
    }
    /**
     * For postvisit purchases the remark extra carries the appointment id; only successful
     * payments reach here.
     */
    public void start_post_visit_chat(String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_start_post_visit_chat();
        cmd.addData("fees", amount);
        cmd.addData("appointment_id", remark);
        cmd.addData("transaction_id", transaction_id);
        WSInteraction wsi = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        wsi.execute();
    }
    /**
     * Sends every feature id collected in AppGlobals as one comma-joined string with a trailing
     * comma, so ids 3 and 7 give '3,7,' and an empty list gives ''.
     */
    public void buy_app_feature(String status, String txnid) {
        Util.showProDialog(getApplicationContext());
        ArrayList<AppFeatureModel> app_feature_list = new ArrayList<>();
        app_feature_list = AppGlobals.getFeature_id_list();
        String id = "";
        for(int i = 0; i < app_feature_list.size(); i++){
            id = id + app_feature_list.get(i).getId() + ",";
        }
        // The clear comes after the loop, so the joined ids are intact; the shared list is emptied
        // before the server reply arrives.
        AppGlobals.feature_id_list.clear();
        Cmd cmd = new CMD_buy_app_feature();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", txnid);
        cmd.addData("feature_id", id);
        cmd.addData("payment_status", status);
        WSInteraction wsi = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        wsi.execute();
    }
    /**
     * Reports a wallet top-up for the online amount; a successful reply opens the telemedicine
     * patient screen.
     */
    public void add_wallet(String status, String txnid) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMDadd_user_payment_to_wallet();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", txnid);
        cmd.addData("payment_status", status);
        WSInteraction wsi = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        wsi.execute();
    }
    @Override
    public void onWSResultEvent(NetworkResponse nwResp) {
        // Both progress dialogs are dismissed on every reply, whichever helper showed one.
        Util.dimissProDialog();
        Util.dimissProDialog1();

        // The reset runs for any successful action, the balance fetch included; a failed reply
        // leaves the pending record in place.
        if(nwResp.isSuccess()){
            // the server has the payment, clear the pending record
            SharedPreferences.Editor editor= getSharedPreferences(PAYMENT, MODE_PRIVATE).edit();
            editor.putString("pending","no");
            editor.putString("amount","");
            editor.putString("recharge_for","");
            editor.putString("transaction_id","");
            editor.putString("remark","");
            editor.putString("total_sms","");
            editor.putString("total_storage","");
            editor.putString("wallet_deduct","");
            editor.commit();
        }
        // The add_user_payment reply has no branch of its own and falls to the final else, which
        // also shows a toast and finishes.
        if (nwResp.action.equals("recharge_sms")) {
            Toast.makeText(this, "" + nwResp.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (nwResp.action.equals("add_annual_payment")) {
            Toast.makeText(this, "" + nwResp.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }else if (nwResp.action.equals("start_post_visit_chat")) {
            Toast.makeText(this, "" + nwResp.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if(nwResp.action.equals("add_user_payment_to_wallet")){
            startActivity(new Intent(this, TelemedicinePatientActivity.class));
            finish();
        }else if(nwResp.action.equals("buy_app_feature")){
            Toast.makeText(this, "" + nwResp.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }else if(nwResp.action.equals("wallet_get_amount")){
            // A missing data key or a non-numeric value is swallowed by the empty catch, leaving
            // balance and the card as they were.
            try {
                JSONObject jobj = new JSONObject(nwResp.respStr);
                String wallet_amount = jobj.getString("data");
                // balance and old_balance both start at the fetched value, so the checkbox can
                // subtract from one and restore from the other.
                balance = Float.parseFloat(wallet_amount);
                old_balance = balance;
                walletbalance.setText(""+balance);
                if(balance > 0){
                 llwallet.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE hides the card but keeps its layout space.
                    llwallet.setVisibility(View.INVISIBLE);
                }
                AppGlobals.wallet_balance = wallet_amount;
            }catch (Exception e){
            }
        } else {
            Toast.makeText(this, "" + nwResp.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        // Back leaves only through this dialog, since super.onBackPressed is not called; leaving
        // this way writes no pending record and sends no failure report.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you want to cancel payment ?");
        // Touching outside the dialog or pressing back cannot dismiss it, so the user must choose
        // Yes or No.
        builder.setCancelable(false).setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        AppSettingPaymentActivity.this
                                .finish();
                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
