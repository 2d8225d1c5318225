package com.zenralix.mbroadcast.thinappfour.network.cmds;

/**
 * Reports the purchase of the picked app features.
 */
public class CMD_buy_app_feature extends AbstractCmd {

    @Override
    public String getCmd() {
        return "buy_app_feature";
    }
}
