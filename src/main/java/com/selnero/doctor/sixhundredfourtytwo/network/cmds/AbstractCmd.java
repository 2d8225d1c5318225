/*
 * Keeps a command's payload in one JSONObject filled by addData; subclasses only name the command,
 * which WSInteraction appends to AppGlobals.BASE_URL.
 */
package com.selnero.doctor.sixhundredfourtytwo.network.cmds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a command's payload; subclasses give the wire name.
 */
public abstract class AbstractCmd implements Cmd {

    private final JSONObject json = new JSONObject();

    @Override
    public void addData(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A rejected value is printed and dropped.
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject getJsonData() {
        return json;
    }
}
