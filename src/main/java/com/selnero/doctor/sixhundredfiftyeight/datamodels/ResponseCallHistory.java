package com.selnero.doctor.sixhundredfiftyeight.datamodels;

import java.util.ArrayList;

/**
 * The server's answer to "get_call_history_by_lead": the lead's calls under "list".
 */
public class ResponseCallHistory {

    private ArrayList<CallHistoryModel> list;

    public ArrayList<CallHistoryModel> getList() {
        return list;
    }
}
