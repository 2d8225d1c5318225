/*
 * Stand-in for the Instamojo payment SDK (the billing service, which can't be had). The app
 * registers it as a BroadcastReceiver and calls start() with the order; it prints the order and
 * answers unpaid (onFailure). Only a test's own call of answerNextPaid makes the next order paid.
 */
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class InstamojoPay extends BroadcastReceiver {

    /** The last order given to start(), as the billing page would show it. */
    public static JSONObject lastOrder;
    private static String nextPaymentId;

    /** For tests: the next order is answered paid with this payment id. */
    public static void answerNextPaid(String paymentId) {
        nextPaymentId = paymentId;
    }

    public void start(Activity activity, JSONObject order, InstapayListener listener) {
        lastOrder = order;
        String paymentId = nextPaymentId;
        nextPaymentId = null;
        System.out.println("instamojo: " + order + " -> " + (paymentId == null ? "unpaid" : "paid " + paymentId));
        if (paymentId == null) {
            listener.onFailure(4, "Payment not made");
        } else {
            listener.onSuccess("status=success:orderId=order-" + paymentId + ":paymentId=" + paymentId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
