package com.selnero.doctor.sixhundredfiftyfour.network.cmds;

/**
 * Reports a wallet top-up payment.
 */
public class CMDadd_user_payment_to_wallet extends AbstractCmd {

    @Override
    public String getCmd() {
        return "add_user_payment_to_wallet";
    }
}
