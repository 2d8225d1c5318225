package com.selnero.doctor.sixhundredfiftythree.network.cmds;

import org.json.JSONObject;

/**
 * A command for the app's server: a wire name and a JSON payload.
 */
public interface Cmd {

    void addData(String key, Object value);

    JSONObject getJsonData();

    String getCmd();
}
