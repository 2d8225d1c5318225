/*
 * Network command named "tab_update_vital_info"; addData only delegates to AbstractCmd and adds no
 * checks of its own.
 */
package com.selnero.doctor.sixhundredfiftyeight.tabmodule;

import com.selnero.doctor.sixhundredfiftyeight.network.cmds.AbstractCmd;

public class CMD_tab_update_vital_info extends AbstractCmd {
    @Override
    public void addData(String key, Object value) {
        super.addData(key, value);
    }

    @Override
    public String getCmd() {
        return "tab_update_vital_info";
    }
}
