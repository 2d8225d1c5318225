/*
 * Takes a payment for SMS, storage, renewal, feature, wallet top-up, post-visit chat or
 * user-payment purchases, chosen by the recharge_for extra, and reports the outcome to the server.
 * The pay button starts an InstamojoPay checkout. On success, its listener saves a pending record
 * in the "payment" preferences and posts the matching command. On failure, it posts a failure
 * record for every type except post-visit. Each command reply arrives in onWSResultEvent, which
 * clears the pending record when the server reports success and then usually closes the screen.
 * For "PAY", a wallet checkbox can reduce the price using a balance that wallet_get_amount
 * fetches, and the price and balance fields carry that adjustment to the pay button and the
 * commands.
 */
package com.selnero.doctor.sixhundredfiftyfour.activities;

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

import com.selnero.doctor.sixhundredfiftyfour.AppGlobals;
import com.selnero.doctor.sixhundredfiftyfour.R;
import com.selnero.doctor.sixhundredfiftyfour.datamodels.AppFeatureModel;
import com.selnero.doctor.sixhundredfiftyfour.network.NetworkResponse;
import com.selnero.doctor.sixhundredfiftyfour.network.WSEventListener;
import com.selnero.doctor.sixhundredfiftyfour.network.WSInteraction;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMD_add_annual_payment;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMD_add_user_payment;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMD_buy_app_feature;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMD_recharge_sms;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMD_start_post_visit_chat;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMD_wallet_get_amount;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.CMDadd_user_payment_to_wallet;
import com.selnero.doctor.sixhundredfiftyfour.network.cmds.Cmd;
import com.selnero.doctor.sixhundredfiftyfour.telemedicine.TelemedicinePatientActivity;
import com.selnero.doctor.sixhundredfiftyfour.utilities.AppPreferences;
import com.selnero.doctor.sixhundredfiftyfour.utilities.Util;

import instamojo.library.InstamojoPay;
import instamojo.library.InstapayListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passing this as the listener to each WSInteraction routes every reply, whatever the command,
 * into onWSResultEvent.
 */
public class AppSettingPaymentActivity extends BaseActivity implements WSEventListener {
    public static final String PAYMENT = "payment";
    String intentName, intentEmail;
    InstapayListener listener;
    /**
     * total_sms is parsed from the launching intent; the other extras are read as given.
     */
    int total_sms;
    String total_storage, recharge_for, remark;
    /**
     * amount is the current payable price and old_amount the original price; total_price is what
     * the checkout charges. wallet_usage is the part covered by the wallet, and old_balance is the
     * fetched wallet balance kept for undoing the checkbox.
     */
    float amount,old_amount,wallet_usage,total_price,old_balance;
    TextView total_Amount,walletbalance;
    CheckBox radioWallet;
    CardView llwallet;
    /**
     * balance is the working wallet balance, which the checkbox lowers; it stays 0 until a
     * wallet_get_amount reply sets it.
     */
    float balance = 0.0f;
    /**
     * from stays "DEFAULT" unless the intent carries a "FROM" extra.
     */
    String from = "DEFAULT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting_payment);
        // The intent must supply total_sms and price as numeric strings, or parsing throws and
        // creation fails. recharge_for must be non-null, because later branches call
        // equalsIgnoreCase on it.
        total_sms = Integer.parseInt(getIntent().getStringExtra("total_sms"));
        total_storage = getIntent().getStringExtra("total_storage");
        amount = Float.parseFloat(getIntent().getStringExtra("price"));
       recharge_for = getIntent().getStringExtra("recharge_for");
        remark = getIntent().getStringExtra("remark");
        intentName = getIntent().getStringExtra("name");
        intentEmail = getIntent().getStringExtra("email");
        // All three price fields start equal, so the pay button charges the full price until the
        // wallet checkbox changes them.
        total_price=amount;
        old_amount=amount;
        if (getIntent().hasExtra("FROM")) {
            from = getIntent().getStringExtra("FROM");
        }
        CardView btnPay = (CardView) findViewById(R.id.btn_pay);
        total_Amount = (TextView) findViewById(R.id.totalAmount);
        walletbalance=(TextView) findViewById(R.id.walletbalance);
        llwallet= (CardView) findViewById(R.id.llwallet);
        radioWallet= (CheckBox) findViewById(R.id.radioWallet);


        // The wallet card starts hidden in every case; only a wallet_get_amount reply with a
        // positive balance shows it.
        if (recharge_for.equalsIgnoreCase("PAY")) {

            llwallet.setVisibility(View.GONE);

        } else {
            llwallet.setVisibility(View.GONE);
        }
        total_Amount.setText(String.valueOf(amount)+"/-");

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recharge_for.equalsIgnoreCase("PAY")) {
                    // wallet_usage is the part of the balance the checkbox consumed. For example,
                    // with old_balance 20 and balance left at 5, the wallet covers 15.
                    wallet_usage=(old_balance-balance);
                    // If anything remains to pay, the checkout runs, and the wallet share travels
                    // with the success callback. If the wallet covers everything, the payment is
                    // recorded directly with "wallet" as the transaction id. If the price is 0 and
                    // there is no balance, nothing is sent.
                    if(total_price>0)
                    {
                        callInstamojoPay(intentEmail, AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), String.valueOf(total_price), "TEST", intentName);
                    }
                    else if(old_balance>0&&total_price==0)
                    {
                        add_user_payment("SUCCESS","wallet",String.valueOf(wallet_usage));
                    }

                } else {
                    // Non-"PAY" purchases never use the wallet, so total_price here is still the
                    // original price.
                    callInstamojoPay("billing@payments.example",AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo(), String.valueOf(total_price), "TEST", AppPreferences.getInstance(AppSettingPaymentActivity.this).getUserName());
                }
            }
        });




        radioWallet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  // Each toggle recomputes from old_amount and the current balance. Unchecking
                  // restores the saved price and balance, so toggling on and off never drains the
                  // wallet twice.
                  if(buttonView.isChecked())
                  {

                      float final_amount=old_amount;
                      if(old_amount>balance)
                      {
//                          if the amount left after the wallet is between 0 and 10
                          if( old_amount-balance>0 && old_amount-balance<10)
                          {
                              float remaining_amount_from_wallet=10-(old_amount-balance);
                              float paid_amount_after_wallet_deduction=old_amount-balance;
                              final_amount=paid_amount_after_wallet_deduction+remaining_amount_from_wallet;

                              balance=0;
                              balance=balance+remaining_amount_from_wallet;
                          }
                          else {
                              // A gap of 10 or more uses the whole balance. For example, price 50
                              // and balance 20 give a payable of 30 and a balance of 0.
                              final_amount = final_amount - balance;
                              balance=0;
                          }

                          }
                      else if(old_amount<=balance)
                      {
                           // When the balance covers the price, nothing is payable and the rest
                           // stays in the wallet. For example, price 15 and balance 20 leave a
                           // balance of 5.
                           final_amount=0;
                          balance=balance-old_amount;
                      }
                      total_Amount.setText(""+ final_amount);
                      walletbalance.setText(""+balance);


                      // Both fields are updated because the commands read amount while the pay
                      // button and checkout read total_price.
                      amount=final_amount;
                      total_price=amount;
                  }
                  else
                  {
                      total_Amount.setText(""+old_amount);
                      walletbalance.setText(""+old_balance);
                      amount=old_amount;
                      total_price=old_amount;
                      balance=old_balance;
                  }
              }
          }
        );
    }

    /**
     * The progress dialog shown here is dismissed in onWSResultEvent. That reply fills balance and
     * old_balance and decides whether the wallet card appears.
     */
    public void wallet_get_amount() {
        Util.showProDialog(this);
        CMD_wallet_get_amount cmd = new CMD_wallet_get_amount();
        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }

    private void initListener() {
        // The listener is rebuilt on every checkout. Both callbacks read the fields as they are at
        // callback time, so the amounts reported match what the checkout charged.
        listener = new InstapayListener() {
            @Override
            public void onSuccess(String response) {
                //on successful payment code
                String[] list = response.split("\\:");
                String list2 = list[list.length - 1];
                String transaction_id = list2.split("=")[1];
                // The pending record is committed before the server call, so the paid transaction
                // stays recorded until a successful reply in onWSResultEvent empties it.
                SharedPreferences sharedPreferences = getSharedPreferences(
                        PAYMENT, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pending", "yes");
                editor.putString("amount", String.valueOf(amount));
                editor.putString("recharge_for", recharge_for);
                editor.putString("transaction_id", transaction_id);
                editor.putString("remark", remark);
                editor.putString("total_sms", String.valueOf(total_sms));
                editor.putString("total_storage", String.valueOf(total_storage));
                editor.putString("wallet_deduct",String.valueOf(wallet_usage));
                editor.commit();
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("SUCCESS", transaction_id);
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    add_user_payment("SUCCESS", transaction_id,String.valueOf(wallet_usage));
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("SUCCESS",transaction_id);
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("SUCCESS", transaction_id);
                } else if (recharge_for.equalsIgnoreCase("postvisit")) {
                    start_post_visit_chat(transaction_id);
                } else {
                    recharge_sms("SUCCESS", transaction_id);
                }
                // finish() is called right after the command is queued; the command's reply still
                // goes to this activity's onWSResultEvent.
                finish();
            }

            @Override
            public void onFailure(int errorCode, String failureReason) {
                //on failure condition code
                if (recharge_for.equalsIgnoreCase("RENEW")) {
                    add_annual_payment("FAILURE", "FAILED");
                } else if (recharge_for.equalsIgnoreCase("PAY")) {
                    // A failed "PAY" sends a wallet share of "0", so the reported total is just
                    // amount.
                    add_user_payment("FAILURE", "FAILED","0");
                } else if (recharge_for.equalsIgnoreCase("feature")) {
                    buy_app_feature("FAILURE","FAILED");
                } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                    add_wallet("FAILURE", "FAILED");
                }
                else if (recharge_for.equalsIgnoreCase("postvisit")) {

                } else {
                    recharge_sms("FAILURE", "FAILED");
                }
                Toast.makeText(getApplicationContext(), "Payment Failure", Toast.LENGTH_SHORT).show();
                finish();
            }
        };


    }

    private void callInstamojoPay(String email, String phone, String amount, String purpose, String buyername) {
        // The value stored in AppGlobals.razerpaySmsBack depends on recharge_for, and any type not
        // listed here, including "PAY", gets 4. add_user_payment also sets 4.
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
        // The InstamojoPay receiver is registered for the "ai.devsupport.instamojo" action before
        // the checkout starts.
        IntentFilter filter = new IntentFilter("ai.devsupport.instamojo");
        registerReceiver(instamojoPay, filter);
        JSONObject pay = new JSONObject();
        String customers_mobile_no = AppPreferences.getInstance(AppSettingPaymentActivity.this).getMobileNo();
        // Only a 13-character stored number has "+91" removed; any other length is replaced by the
        // fixed fallback number.
        if (customers_mobile_no.length() == 13) {
            customers_mobile_no = customers_mobile_no.replace("+91", "");
        } else
            customers_mobile_no="9000000000";
        try {
            pay.put("email", email);
            pay.put("phone", customers_mobile_no);
            // The default purpose also appends remark after a second separator, so "PAY" purchases
            // carry their remark into the checkout.
            if (recharge_for.equalsIgnoreCase("SMS")) {
                pay.put("purpose", "623" + "XXX" + "smsbuy");
            } else if (recharge_for.equalsIgnoreCase("CLOUD")) {
                pay.put("purpose", "623" + "XXX" + "Cloud");
            } else if (recharge_for.equalsIgnoreCase("RENEW")) {
                pay.put("purpose", "623" + "XXX" + "Subscription");
            } else if (recharge_for.equalsIgnoreCase("feature")) {
                pay.put("purpose", "623" + "XXX" + "Feature");
            } else if (recharge_for.equalsIgnoreCase("WALLET")) {
                pay.put("purpose", "623" + "XXX" + "Wallet");
            }else if (recharge_for.equalsIgnoreCase("postvisit")) {
                pay.put("purpose", "623" + "XXX" + "Postvisit");
            } else
                pay.put("purpose", "623" + "XXX" + "payDoc" + "XXX" + remark);
            // The charged amount comes from total_price, which the wallet checkbox may have
            // lowered.
            pay.put("amount", total_price);
            pay.put("name", buyername);
            pay.put("env", "prod");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // initListener must run before start, because start receives the listener field.
        initListener();
        instamojoPay.start(this, pay, listener);
    }

    public void recharge_sms(String transaction_status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        CMD_recharge_sms cmd = new CMD_recharge_sms();
        cmd.addData("total_price", amount);
        cmd.addData("transaction_status", transaction_status);
        // Only one quantity is sent per recharge. "SMS" sends total_sms with storage 0, and any
        // other type sends total_storage with SMS 0.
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
        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }

    public void add_user_payment(String transaction_status, String transaction_id, String walletdeduct) {
        Util.showProDialog(getApplicationContext());
        CMD_add_user_payment cmd = new CMD_add_user_payment();
        AppGlobals.razerpaySmsBack = 4;
        cmd.addData("transaction_status", transaction_status);
        // The wallet share is added back so the server gets the full price. For example, amount 10
        // plus a wallet share of 15 reports 25.
        cmd.addData("total_price", amount+Float.parseFloat(walletdeduct));
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("remark",remark);
        cmd.addData("payment_type","RAZORPAY");
        cmd.addData("wallet_deduct",walletdeduct);
        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }

    public void add_annual_payment(String transaction_status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        CMD_add_annual_payment cmd = new CMD_add_annual_payment();
        cmd.addData("total_price", amount);
        cmd.addData("payment_by", "APP_ADMIN");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("transaction_status", transaction_status);
        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }

    public void start_post_visit_chat(String transaction_id) {
        Util.showProDialog(getApplicationContext());
        CMD_start_post_visit_chat cmd = new CMD_start_post_visit_chat();
        cmd.addData("fees", amount);
        // remark carries the appointment id for post-visit chats.
        cmd.addData("appointment_id", remark);
        cmd.addData("transaction_id", transaction_id);
        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }

    public void buy_app_feature(String transaction_status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        ArrayList<AppFeatureModel> FeatureArray = new ArrayList<>();


        FeatureArray = AppGlobals.getFeature_id_list();
        String feature_id = "";
        // The selected feature ids are joined with a trailing comma. For example, ids 3 and 7 give
        // "3,7,", and an empty selection gives "".
        for (int i = 0; i < FeatureArray.size(); i++) {
            feature_id = feature_id + FeatureArray.get(i).getId() + ",";
        }
        // The global selection is cleared once its ids are captured in feature_id.
        AppGlobals.feature_id_list.clear();
        CMD_buy_app_feature cmd = new CMD_buy_app_feature();
        cmd.addData("price", amount);
        cmd.addData("remark", "");
        cmd.addData("transaction_id", transaction_id);
        cmd.addData("feature_id", feature_id);
        cmd.addData("payment_status", transaction_status);

        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }

    public void add_wallet(String transaction_status, String transaction_id) {
        Util.showProDialog(getApplicationContext());
        CMDadd_user_payment_to_wallet cmd = new CMDadd_user_payment_to_wallet();
        // Top-ups send amount; for non-"PAY" types this equals the original price.
        cmd.addData("price", amount);
        cmd.addData("remark", "");

        cmd.addData("transaction_id", transaction_id);
        cmd.addData("payment_status", transaction_status);
        WSInteraction interaction = WSInteraction.getInstance("post", cmd.getJsonData(), cmd.getCmd(), null, this);
        interaction.execute();
    }


    @Override
    public void onWSResultEvent(NetworkResponse response) {
        // Both progress-dialog variants are dismissed, whichever one a request showed.
        Util.dimissProDialog();
        Util.dimissProDialog1();
        // Any successful reply, including a balance fetch, empties the pending record that
        // onSuccess wrote.
        if (response.isSuccess()) {

            SharedPreferences sharedPreferences = getSharedPreferences(
                    PAYMENT, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pending", "no");
            editor.putString("amount", "");
            editor.putString("recharge_for", "");
            editor.putString("transaction_id", "");
            editor.putString("remark", "");
            editor.putString("total_sms", "");
            editor.putString("total_storage", "");
            editor.putString("wallet_deduct","");
            editor.commit();
        }
        if (response.action.equals("recharge_sms")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.action.equals("add_annual_payment")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.action.equals("start_post_visit_chat")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.action.equals("add_user_payment_to_wallet")) {
            // A completed wallet top-up opens TelemedicinePatientActivity instead of showing the
            // server message.
            startActivity(new Intent(this,TelemedicinePatientActivity.class));
            finish();
        } else if (response.action.equals("buy_app_feature")) {
            Toast.makeText(AppSettingPaymentActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }else if (response.action.equals("wallet_get_amount")) {
            try {
                // The balance is read from the reply's "data" string. Any parse failure is ignored
                // and leaves the previous balance and card state unchanged.
                JSONObject jsonObject = new JSONObject(response.respStr);
                String wallet_amount = jsonObject.getString("data");
                balance= Float.parseFloat(wallet_amount);
                // old_balance is the restore point for unchecking the wallet box and the base for
                // wallet_usage.
                old_balance=balance;
                walletbalance.setText(""+balance);
                if(balance>0)
                {
                    llwallet.setVisibility(View.VISIBLE);
                }else {
                    llwallet.setVisibility(View.INVISIBLE);
                }
                AppGlobals.wallet_balance=wallet_amount;

            }catch (Exception e){

            }

        }else {
            // Every other action, including replies to add_user_payment, shows the server message
            // and closes the screen.
            Toast.makeText(AppSettingPaymentActivity.this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you want to cancel payment ?");
        // The dialog is not cancelable, so the user must choose. "Yes" closes the screen without
        // sending any command, and "No" only dismisses the dialog.
        builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }
}
