/*
 * Runs a single payment for the purchase named by recharge_for (SMS, CLOUD, RENEW, feature,
 * WALLET, postvisit or PAY), taking the price and buyer details from the launching Intent. The pay
 * button passes total_price to the Instamojo checkout through callInstamojoPay. The checkout
 * listener saves the payment in the "payment" SharedPreferences and reports it with the server
 * command that matches recharge_for. onWSResultEvent clears that saved record when the server
 * answers with success. For PAY, a checkbox can apply the wallet balance fetched by
 * wallet_get_amount, which rewrites amount, total_price and balance.
 */
package com.selnero.doctor.sixhundredfiftythree.activities;

import android.content.Context;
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

import com.selnero.doctor.sixhundredfiftythree.AppGlobals;
import com.selnero.doctor.sixhundredfiftythree.R;
import com.selnero.doctor.sixhundredfiftythree.datamodels.AppFeatureModel;
import com.selnero.doctor.sixhundredfiftythree.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftythree.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftythree.network.WSInteraction;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMD_add_annual_payment;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMD_add_user_payment;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMD_buy_app_feature;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMD_recharge_sms;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMD_start_post_visit_chat;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMD_wallet_get_amount;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.CMDadd_user_payment_to_wallet;
import com.selnero.doctor.sixhundredfiftythree.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfiftythree.telemedicine.TelemedicinePatientActivity;
import com.selnero.doctor.sixhundredfiftythree.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfiftythree.utilities.Util;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettingPaymentActivity extends BaseActivity implements WSEventListener {
    /**
     * amount is what is still to be paid through the gateway after any wallet share, and
     * old_amount keeps the Intent price so unchecking the wallet box can restore it. balance is
     * the wallet money left after the split and old_balance is the fetched total, so old_balance
     * minus balance is the wallet share.
     */
    float amount,old_amount, balance = 0 ,old_balance;
    String recharge_for,remark,intentName,intentEmail;
    InstapayListener listener;
    CheckBox  radioWallet;
    TextView total_Amount,walletbalance;
    CardView llwallet;
    public static final String PAYMENT = "payment";
    int total_sms;
    String total_storage;
    /**
     * wallet_usage is set on each PAY click as old_balance minus balance. total_price mirrors
     * amount and is the figure put in the gateway request.
     */
    float wallet_usage,total_price;
    String from="DEFAULT";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_payment);

        // The Intent must carry total_sms and price as numeric strings, since Integer.parseInt and
        // Float.parseFloat throw otherwise. recharge_for must also be present, because it is
        // compared below without a null check.
        total_sms = Integer.parseInt(getIntent().getStringExtra("total_sms"));
        total_storage = getIntent().getStringExtra("total_storage");

        amount = Float.parseFloat(getIntent().getStringExtra("price"));
        recharge_for = getIntent().getStringExtra("recharge_for");
        remark = getIntent().getStringExtra("remark");
        intentName = getIntent().getStringExtra("name");
        intentEmail = getIntent().getStringExtra("email");
        total_price = amount;
        old_amount = amount;
        if (getIntent().hasExtra("FROM")){
            from = getIntent().getStringExtra("FROM");
        }
        CardView btn_pay = (CardView) findViewById(R.id.btn_pay);
        total_Amount = (TextView) findViewById(R.id.totalAmount);
        walletbalance = (TextView) findViewById(R.id.walletbalance);
        llwallet = (CardView) findViewById(R.id.llwallet);
        radioWallet = (CheckBox) findViewById(R.id.radioWallet);

// Both branches hide the wallet card. It is made visible only in onWSResultEvent, when a
// wallet_get_amount reply reports a balance above zero.
if(recharge_for.equalsIgnoreCase("PAY")) {

    llwallet.setVisibility(View.GONE);
} else {

    llwallet.setVisibility(View.GONE);
}


        total_Amount.setText(String.valueOf(amount)+"/-");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For PAY the wallet share is computed first, so the gateway path and the
                // wallet-only path report the same figure; for example, old_balance 20 and balance
                // 5 give wallet_usage 15. When total_price is zero and a balance exists, no
                // gateway opens and the payment is reported directly with "wallet" as its
                // transaction id. If both are zero, the click does nothing.
                if(recharge_for.equalsIgnoreCase("PAY")){
                    wallet_usage = old_balance- balance ;
                    if (total_price>0){

                        callInstamojoPay(intentEmail, AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), total_price + "", "TEST",  intentName);

                    }else if(old_balance>0 && total_price==0){

                        add_user_payment("SUCCESS","wallet",String.valueOf(wallet_usage));
                    }
                }else {

                    // Every other recharge type goes straight to the gateway, using a fixed email
                    // and the stored user name instead of the Intent's name and email.
                    callInstamojoPay("payments@clinic.example", AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), total_price + "", "TEST",  AppPreferences.getInstance(AppSettingPaymentActivity.this).getUserName());
                }
            }
        });

        radioWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The checked branch splits the original price between the wallet and the gateway.
                // The unchecked branch undoes the split.
                if (buttonView.isChecked()) {
                    // Starting from old_amount rather than amount means toggling the box
                    // repeatedly always recomputes from the original price.
                    float paymentBal = old_amount;
                    if (paymentBal > balance) {

                        float left_bal = paymentBal - balance;
                        // keep at least 10 to pay; the wallet covers the rest
                        if (left_bal > 0 && left_bal < 10) {
                            // Example: price 25 and wallet 20 give left_bal 5, so
                            // remaining_amount_from_wallet is 10 - 5 = 5. The gateway amount
                            // becomes 10, the wallet keeps 5, and the wallet covers 15 of the 25.
                            float remaining_amount_from_wallet = 10 - left_bal;
                            balance = 0;
                            paymentBal = left_bal + remaining_amount_from_wallet;
                            balance = balance + remaining_amount_from_wallet;
                        } else {
                            // Example: price 50 and wallet 20 leave 30 for the gateway and empty
                            // the wallet.
                            paymentBal = paymentBal - balance;
                            balance = 0;
                        }
                    } else if (paymentBal <= balance) {
                        // Example: price 15 and wallet 40 leave 25 in the wallet and 0 for the
                        // gateway. The pay button treats that zero as a wallet-only payment.
                        balance = balance - paymentBal;
                        paymentBal = 0;
                    }
                    total_Amount.setText(paymentBal + "");
                    walletbalance.setText(balance + "");
                    amount = paymentBal;
                    total_price = amount;

                } else {
                    // Unchecking restores amount, total_price and balance from old_amount and
                    // old_balance, and resets both labels.
                    total_Amount.setText(old_amount+"");
                    walletbalance.setText(old_balance+"");
                    amount = old_amount;
                    total_price = old_amount;
                    balance = old_balance;
                }
            }
        });

    }


    /**
     * Asks the server for the wallet balance. The reply arrives in onWSResultEvent under the
     * action wallet_get_amount, which sets balance and old_balance and decides whether the wallet
     * card shows.
     */
    public void wallet_get_amount() {
        Util.showProDialog(this);
        Cmd cmd = new CMD_wallet_get_amount();
        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(),
                cmd.getCmd(), null, this);
        wsInteraction.execute();
    }


    private void initListener() {
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                // transaction id is the value of the last "key=value" part
                String[] sep = response.split("\\:");
                // Example: a response "a=1:b=2:id=XYZ" gives the last part "id=XYZ" and the id
                // "XYZ". The last part must contain '=' for index 1 to exist.
                String[] sep1 = sep[sep.length - 1].split("=");
                String payment_transaction_id = sep1[1];

                // The payment details are saved with pending set to "yes" before the server report
                // is sent. onWSResultEvent resets them to "no" and blank strings on a successful
                // response, so a "yes" here marks a payment whose report has not yet come back as
                // a success.
                SharedPreferences sp = getSharedPreferences(PAYMENT, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("pending", "yes");
                editor.putString("amount", String.valueOf(amount));
                editor.putString("recharge_for", recharge_for);
                editor.putString("transaction_id", payment_transaction_id);
                editor.putString("remark", remark);
                editor.putString("total_sms", String.valueOf(total_sms));
                editor.putString("total_storage", String.valueOf(total_storage));
                editor.putString("wallet_deduct", String.valueOf(wallet_usage));
                editor.commit();
                // The server command is chosen by recharge_for. Values not matched here, such as
                // SMS and CLOUD, fall through to recharge_sms.
                if(recharge_for.equalsIgnoreCase("RENEW")){
                    add_annual_payment("SUCCESS",payment_transaction_id);
                }else if(recharge_for.equalsIgnoreCase("PAY")){
                    add_user_payment("SUCCESS",payment_transaction_id,String.valueOf(wallet_usage));
                }else if(recharge_for.equalsIgnoreCase("feature")){
                    buy_app_feature("SUCCESS",payment_transaction_id);
                }else if(recharge_for.equalsIgnoreCase("WALLET")){
                    add_wallet("SUCCESS",payment_transaction_id);
                }else if(recharge_for.equalsIgnoreCase("postvisit")){
                    start_post_visit_chat(payment_transaction_id);
                }else {
                    recharge_sms("SUCCESS", payment_transaction_id);
                }
                finish();
            }

            @Override
            public void onFailure(int code, String reason) {

                // Failure reports use "FAILED" as the transaction id, and for PAY a wallet
                // deduction of "0". Nothing is saved to preferences on failure.
                if(recharge_for.equalsIgnoreCase("RENEW")){
                    add_annual_payment("FAILURE","FAILED");
                }else if(recharge_for.equalsIgnoreCase("PAY")){
                    add_user_payment("FAILURE","FAILED","0");
                }else if(recharge_for.equalsIgnoreCase("feature")){
                    buy_app_feature("FAILURE","FAILED");
                }else if(recharge_for.equalsIgnoreCase("WALLET")){
                    add_wallet("FAILURE","FAILED");
                }else if(recharge_for.equalsIgnoreCase("postvisit")){
                    // nothing is reported for a failed post-visit payment
                }else {
                    recharge_sms("FAILURE", "FAILED");
                }
                Toast.makeText(getApplicationContext(), "Payment Failure", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
    }


    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyerName) {
        // Sets AppGlobals.razerpaySmsBack to a code for each recharge_for: SMS 1, CLOUD 2, RENEW
        // 3, feature 5, postvisit 7, WALLET 8, and 4 for PAY or any other value.
        if (recharge_for.equalsIgnoreCase("SMS")) {
            AppGlobals.razerpaySmsBack = 1;
        } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
            AppGlobals.razerpaySmsBack = 2;
        }else if (recharge_for.equalsIgnoreCase("RENEW")) {
            AppGlobals.razerpaySmsBack = 3;
        }else if (recharge_for.equalsIgnoreCase("feature")) {
            AppGlobals.razerpaySmsBack = 5;
        }else if (recharge_for.equalsIgnoreCase("WALLET")) {
            AppGlobals.razerpaySmsBack = 8;
        } else if (recharge_for.equalsIgnoreCase("postvisit")) {
            AppGlobals.razerpaySmsBack = 7;
        }  else {
            AppGlobals.razerpaySmsBack = 4;
        }
        // The InstamojoPay object is registered as a broadcast receiver for the
        // "ai.devsupport.instamojo" action before start is called on it.
        InstamojoPay instamojoPay = new InstamojoPay();
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();

        // The phone sent is the stored number with "+91" removed, but only when the stored number
        // is exactly 13 characters, such as "+91" followed by ten digits. Any other length sends
        // the fixed default. getMobileNo must not return null, since length() is called on it.
        String mobileno = AppPreferences.getInstance(this).getMobileNo();
        String mobile_no = "9000000000";
        if (mobileno.length() == 13) {
            mobile_no = mobileno.replace("+91", "");
        }
        try {
            pay.put("email", email);
            pay.put("phone", mobile_no);
            // The purpose label is picked by recharge_for. The fallback branch, which PAY reaches,
            // appends remark to the label.
            if (recharge_for.equalsIgnoreCase("SMS")) {
                pay.put("purpose", "622" + "XXX" + "sms" + "buy");
            } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
                pay.put("purpose", "622" + "XXX" + "Cloud");
            }else if (recharge_for.equalsIgnoreCase("RENEW")) {
                pay.put("purpose", "622" + "XXX" + "Subscription");
            }else if (recharge_for.equalsIgnoreCase("feature")) {
                pay.put("purpose", "622" + "XXX" + "Feature");
            } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                pay.put("purpose", "622" + "XXX" + "Wallet");
            } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                pay.put("purpose", "622" + "XXX" + "Postvisit");
            }else {
                pay.put("purpose", "622" + "XXX" + "pay" + "Doc" + "XXX" + remark);
            }
            // The gateway amount is read from the total_price field, which already reflects any
            // wallet split.
            pay.put("amount", total_price);
            pay.put("name", buyerName);
            pay.put("env", "prod");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is built just before start, so its callbacks read the current recharge_for
        // and wallet_usage.
        initListener();
        instamojoPay.start(this, pay, listener);
    }


    /**
     * Reports an SMS or storage recharge with amount as the price. SMS sends total_sms and zero
     * storage, while any other type reaching here, such as CLOUD, sends total_storage and zero
     * SMS.
     */
    public void recharge_sms(String transaction_status,String transaction_id) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_recharge_sms();
        cmd.addData("total_price", amount);
        cmd.addData("transaction_status",transaction_status);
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

        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(),
                cmd.getCmd(), null, this);
        wsInteraction.execute();
    }

    /**
     * The wallet argument must be a numeric string. total_price adds the wallet share back to the
     * gateway amount; for example, amount 10 plus wallet "15" gives 25, the full original price.
     * The failure path passes "0", so the total equals amount. razerpaySmsBack is set to 4, the
     * same code callInstamojoPay gives PAY.
     */
    public void add_user_payment(String transaction_status,String transaction_id,String wallet) {
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_user_payment();
        AppGlobals.razerpaySmsBack = 4;
        cmd.addData("transaction_status",transaction_status);
        cmd.addData("total_price", amount+Float.parseFloat(wallet));
        cmd.addData("transaction_id",transaction_id);
        cmd.addData("remark", remark);
        cmd.addData("payment_type","RAZORPAY");
        cmd.addData("wallet_deduct",wallet);

        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(),
                cmd.getCmd(), null, this);
        wsInteraction.execute();
    }

    /**
     * Reports an annual renewal with amount as the price and APP_ADMIN as the payer.
     */
    public void add_annual_payment(String transaction_status,String transaction_id){
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_add_annual_payment();
        cmd.addData("total_price", amount);
        cmd.addData("payment_by","APP_ADMIN");
        cmd.addData("transaction_id",transaction_id);
        cmd.addData("transaction_status", transaction_status);

        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(),
                cmd.getCmd(), null, this);
        wsInteraction.execute();
    }

    /**
     * For post-visit chat, remark carries the appointment id, and the fee is amount.
     */
    public void start_post_visit_chat(String payment_transaction_id){
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMD_start_post_visit_chat();
        cmd.addData("fees", amount);
        cmd.addData("appointment_id", remark);
        cmd.addData("transaction_id", payment_transaction_id);

        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(),
                cmd.getCmd(), null, this);
        wsInteraction.execute();
    }

    public void buy_app_feature(String payment_status,String transaction_id){
        Util.showProDialog(getApplicationContext());

        ArrayList<AppFeatureModel> feature_id_list= new ArrayList<>();

        feature_id_list= AppGlobals.getFeature_id_list();
        String feature_id="";
        // Joins the selected feature ids with a trailing comma; for example, ids 3 and 7 give
        // "3,7,", and an empty list gives an empty string.
        for(int i=0;i<feature_id_list.size();i++){
            feature_id=feature_id+feature_id_list.get(i).getId()+",";
        }
        // The global list is cleared after the id string is built, so a later purchase starts with
        // no selection.
        AppGlobals.feature_id_list.clear();
        Cmd cmd = new CMD_buy_app_feature();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("feature_id", feature_id);
        cmd.addData("payment_status", payment_status);

        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(),
                cmd.getCmd(), null, this);
        wsInteraction.execute();
    }
    /**
     * Reports a wallet top-up with amount as the price, whether the payment succeeded or failed.
     */
    public void add_wallet(String payment_status,String transaction_id){
        Util.showProDialog(getApplicationContext());
        Cmd cmd = new CMDadd_user_payment_to_wallet();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("payment_status", payment_status);

        WSInteraction wsInteraction = WSInteraction.getInstance("post", cmd.getJsonData(),
                cmd.getCmd(), null, this);
        wsInteraction.execute();
    }
    @Override
    public void onWSResultEvent(NetworkResponse networkResponse) {
        // Both progress dialogs are dismissed first, because requests here open them through
        // showProDialog.
        Util.dimissProDialog();
        Util.dimissProDialog1();
        // Any successful response resets the pending payment record, including a wallet_get_amount
        // reply.
        if(networkResponse.isSuccess()){
            SharedPreferences sp = getSharedPreferences(PAYMENT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("pending", "no");
            editor.putString("amount", "");
            editor.putString("recharge_for", "");
            editor.putString("transaction_id", "");
            editor.putString("remark", "");
            editor.putString("total_sms", "");
            editor.putString("total_storage", "");
            editor.putString("wallet_deduct", "");
            editor.commit();
        }

        if(networkResponse.action.equals("recharge_sms")){
            Toast.makeText(this,""+networkResponse.getMessage(),Toast.LENGTH_SHORT).show();
            finish();
        }else if(networkResponse.action.equals("add_annual_payment")){
            Toast.makeText(this,""+networkResponse.getMessage(),Toast.LENGTH_SHORT).show();
            finish();
        }else if(networkResponse.action.equals("start_post_visit_chat")){

            Toast.makeText(this,""+networkResponse.getMessage(),Toast.LENGTH_SHORT).show();
            finish();
        }else if(networkResponse.action.equals("add_user_payment_to_wallet")){
// A successful wallet top-up opens TelemedicinePatientActivity instead of showing the server
// message.
startActivity(new Intent(AppSettingPaymentActivity.this, TelemedicinePatientActivity.class));
            finish();
        }else if(networkResponse.action.equals("buy_app_feature")){
            Toast.makeText(this,""+networkResponse.getMessage(),Toast.LENGTH_SHORT).show();
            finish();
        }else if(networkResponse.action.equals("wallet_get_amount")){
            try {
                // The "data" field is parsed as a float and becomes both balance and old_balance.
                // Any parse error is caught and nothing else happens.
                JSONObject j = new JSONObject(networkResponse.respStr);
                String wallet_amount = j.getString("data");
                balance = Float.parseFloat(wallet_amount);
                old_balance = balance;

                walletbalance.setText(balance+"");
                if(Float.parseFloat(wallet_amount)>0){
                    llwallet.setVisibility(View.VISIBLE);
                }else {
                    llwallet.setVisibility(View.INVISIBLE);

                }
                AppGlobals.wallet_balance = wallet_amount;
            } catch (Exception e) {
            }
        }
        else{

            Toast.makeText(this,""+networkResponse.getMessage(),Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Pressing back asks for confirmation. setCancelable(false) means the dialog closes only
     * through Yes or No, and Yes finishes without reporting anything to the server.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you want to cancel payment ?");
        builder.setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        finish();
                    }

                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }
}
