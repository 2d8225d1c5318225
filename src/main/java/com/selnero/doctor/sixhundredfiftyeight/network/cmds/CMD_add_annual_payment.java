package com.selnero.doctor.sixhundredfiftyeight.network.cmds;

/**
 * Reports a subscription renewal payment.
 */
public class CMD_add_annual_payment extends AbstractCmd {

    @Override
    public String getCmd() {
        return "add_annual_payment";
    }
}
