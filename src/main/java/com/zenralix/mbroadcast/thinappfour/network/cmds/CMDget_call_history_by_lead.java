package com.zenralix.mbroadcast.thinappfour.network.cmds;

/**
 * Asks the server for the calls of one telemedicine lead ("get_call_history_by_lead").
 */
public class CMDget_call_history_by_lead extends AbstractCmd {

    @Override
    public String getCmd() {
        return "get_call_history_by_lead";
    }
}
