/*
 * Stand-in for the Instamojo payment SDK's listener (the billing service, which can't be had):
 * how a payment's answer reaches the app.
 */
package instamojo.library;

public interface InstapayListener {

    /** Paid; the response ends in ":paymentId=<id>". */
    void onSuccess(String response);

    void onFailure(int code, String reason);
}
