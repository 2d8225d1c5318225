package com.selnero.doctor.sixhundredfiftyeight.network.cmds;

/**
 * Reports an SMS or cloud storage recharge payment.
 */
public class CMD_recharge_sms extends AbstractCmd {

    @Override
    public String getCmd() {
        return "recharge_sms";
    }
}
