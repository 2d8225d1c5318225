package com.selnero.doctor.sixhundredfiftyfour.network.cmds;

/**
 * Asks the server for the signed-in user's wallet balance.
 */
public class CMD_wallet_get_amount extends AbstractCmd {

    @Override
    public String getCmd() {
        return "wallet_get_amount";
    }
}
