/*
 * Drives the payment screen against a Backend and the InstamojoPay test class. Its lastOrder keeps
 * the last order placed, and answerNextPaid makes the next payment succeed with the given
 * transaction id; without that call a payment fails. open fills fixed extras plus the chosen
 * recharge type and price, and pay taps the pay button and idles. lastSent returns the newest
 * record for a command, and walletBalance reads the balance from Backend state, which recorded
 * payments change.
 */
package com.selnero.doctor.sixhundredfiftythree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnero.doctor.sixhundredfiftythree.AppGlobals;
import com.selnero.doctor.sixhundredfiftythree.R;
import com.selnero.doctor.sixhundredfiftythree.telemedicine.TelemedicinePatientActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import instamojo.library.InstamojoPay;
import standin.Backend;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class AppSettingPaymentActivityTest {

    /**
     * Every order purpose starts with this prefix; the rest depends on the recharge type.
     */
    static final String PURPOSE = "622XXX";
    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppGlobals.BASE_URL = backend.url();
        Screens.runNetworkInline();
        Screens.grantAllPermissions();
        // Cleared so an order left by an earlier test cannot pass the checks, and so a wallet-only
        // payment can be shown to place none.
        InstamojoPay.lastOrder = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    AppSettingPaymentActivity open(String rechargeFor, String price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppSettingPaymentActivity.class)
                .putExtra("total_sms", "500").putExtra("total_storage", "2").putExtra("price", price)
                .putExtra("recharge_for", rechargeFor).putExtra("remark", "41")
                .putExtra("name", "Ravi").putExtra("email", "ravi@example.com");
        AppSettingPaymentActivity activity = Robolectric.buildActivity(AppSettingPaymentActivity.class, intent).setup().get();
        Screens.idle();
        return activity;
    }

    void pay(AppSettingPaymentActivity activity) {
        activity.findViewById(R.id.btn_pay).performClick();
        Screens.idle();
    }

    String text(AppSettingPaymentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    JsonObject lastSent(String cmd) {
        List<JsonObject> sent = backend.records(cmd);
        // The last element is the newest; an empty list throws, which fails the test when nothing
        // was sent.
        return sent.get(sent.size() - 1);
    }

    double walletBalance() {
        return backend.state.getAsJsonObject("account").get("wallet_balance").getAsDouble();
    }

    @Test
    public void unpaidAnswerReportsFailureForEachRecharge() throws Exception {
        // Columns are the recharge_for extra, the expected purpose suffix, and the command that
        // must carry the failure (null when none is checked).
        String[][] rows = {{"SMS", "smsbuy", "recharge_sms"}, {"CLOUD", "Cloud", "recharge_sms"},
                {"RENEW", "Subscription", "add_annual_payment"}, {"PAY", "payDocXXX41", "add_user_payment"},
                {"feature", "Feature", "buy_app_feature"}, {"WALLET", "Wallet", "add_user_payment_to_wallet"},
                {"postvisit", "Postvisit", null}};
        for (String[] row : rows) {
            AppSettingPaymentActivity activity = open(row[0], "120");
            // A price of "120" must show as 120.0 with the "/-" suffix.
            assertEquals("120.0/-", text(activity, R.id.totalAmount));
            pay(activity);
            assertEquals(PURPOSE + row[1], InstamojoPay.lastOrder.getString("purpose"));
            assertEquals(120.0, InstamojoPay.lastOrder.getDouble("amount"), 0);
            assertTrue(ShadowToast.showedToast("Payment Failure"));
            assertTrue(activity.isFinishing());
            if (row[2] != null) {
                assertTrue(row[0], lastSent(row[2]).toString().contains("\"FAILURE\""));
            }
        }
        // SMS and CLOUD both report through recharge_sms, hence two records; a failed post-visit
        // payment starts no chat.
        assertEquals(2, backend.records("recharge_sms").size());
        assertTrue(backend.records("start_post_visit_chat").isEmpty());
        // Failures leave the balance at its starting 150.
        assertEquals(150.0, walletBalance(), 0);
    }

    @Test
    public void paidAnswerReportsTheTransactionForEachRecharge() {
        String[][] rows = {{"SMS", "recharge_sms"}, {"CLOUD", "recharge_sms"}, {"RENEW", "add_annual_payment"},
                {"PAY", "add_user_payment"}, {"feature", "buy_app_feature"}, {"postvisit", "start_post_visit_chat"}};
        for (String[] row : rows) {
            AppSettingPaymentActivity activity = open(row[0], "120");
            InstamojoPay.answerNextPaid("pay_" + row[0]);
            pay(activity);
            assertEquals("pay_" + row[0], lastSent(row[1]).get("transaction_id").getAsString());
            // The post-visit toast names appointment 41, which is the remark extra; the others
            // name the transaction and the unchanged 150.0 balance.
            assertEquals(row[0].equals("postvisit") ? "Post visit chat started for appointment 41"
                    : "Payment pay_" + row[0] + " recorded, wallet balance 150.0", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        // The first record, from the SMS row, carries the "500" extra as a number.
        assertEquals(500, backend.records("recharge_sms").get(0).get("total_sms").getAsInt());

        AppSettingPaymentActivity activity = open("WALLET", "120");
        InstamojoPay.answerNextPaid("pay_top_up");
        pay(activity);
        // A 120 top-up lifts 150 to 270; then the telemedicine patient screen opens and the
        // pending flag reads "no".
        assertEquals(270.0, walletBalance(), 0);
        assertEquals(TelemedicinePatientActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("no", activity.getSharedPreferences("payment", Context.MODE_PRIVATE).getString("pending", null));
    }

    @Test
    public void walletShowsBalanceAndDeductionRules() {
        // price -> amount to pay and wallet left: above the balance, within 10 of it, below it
        String[][] rows = {{"200", "50.0", "0.0"}, {"155", "10.0", "5.0"}, {"120", "0.0", "30.0"}};
        AppSettingPaymentActivity activity = null;
        for (String[] row : rows) {
            activity = open("PAY", row[0]);
            // The wallet row stays hidden until wallet_get_amount fetches the balance.
            assertEquals(View.GONE, activity.findViewById(R.id.llwallet).getVisibility());
            activity.wallet_get_amount();
            Screens.idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llwallet).getVisibility());
            assertEquals("150.0", text(activity, R.id.walletbalance));
            activity.findViewById(R.id.radioWallet).performClick();
            assertEquals(row[1], text(activity, R.id.totalAmount));
            assertEquals(row[2], text(activity, R.id.walletbalance));
            // A second click deselects the wallet, restoring the full price and the balance.
            activity.findViewById(R.id.radioWallet).performClick();
            assertEquals(row[0] + ".0", text(activity, R.id.totalAmount));
            assertEquals("150.0", text(activity, R.id.walletbalance));
        }
        // fully covered by the wallet: reported without Instamojo
        activity.findViewById(R.id.radioWallet).performClick();
        pay(activity);
        assertNull(InstamojoPay.lastOrder);
        JsonObject sent = lastSent("add_user_payment");
        assertEquals("wallet", sent.get("transaction_id").getAsString());
        // The deduction is sent as the string "120.0", and the Backend's balance drops from 150 to
        // 30.
        assertEquals("120.0", sent.get("wallet_deduct").getAsString());
        assertEquals(120.0, sent.get("total_price").getAsDouble(), 0);
        assertEquals(30.0, walletBalance(), 0);

        backend.state.getAsJsonObject("account").addProperty("wallet_balance", 0);
        activity = open("PAY", "120");
        activity.wallet_get_amount();
        Screens.idle();
        // A zero balance hides the row as INVISIBLE, not GONE as before the fetch.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llwallet).getVisibility());
    }

    @Test
    public void backAsksBeforeCancelling() {
        AppSettingPaymentActivity activity = open("SMS", "120");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel payment ?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Confirming the cancel prompt must finish the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedServerCallKeepsThePaymentPending() {
        AppSettingPaymentActivity activity = open("SMS", "120");
        // The URL is switched after opening, so both the wallet fetch and the payment report fail.
        AppGlobals.BASE_URL = "http://127.0.0.1:1/";
        activity.wallet_get_amount();
        Screens.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.llwallet).getVisibility());
        InstamojoPay.answerNextPaid("pay_9");
        pay(activity);
        SharedPreferences pending = activity.getSharedPreferences("payment", Context.MODE_PRIVATE);
        // The paid transaction is kept with pending set to "yes", and the toast carries the
        // exception name.
        assertEquals("yes", pending.getString("pending", null));
        assertEquals("pay_9", pending.getString("transaction_id", null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
    }
}
