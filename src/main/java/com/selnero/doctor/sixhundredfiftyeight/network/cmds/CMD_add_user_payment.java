package com.selnero.doctor.sixhundredfiftyeight.network.cmds;

/**
 * Reports a payment to the doctor, online and/or from the wallet.
 */
public class CMD_add_user_payment extends AbstractCmd {

    @Override
    public String getCmd() {
        return "add_user_payment";
    }
}
