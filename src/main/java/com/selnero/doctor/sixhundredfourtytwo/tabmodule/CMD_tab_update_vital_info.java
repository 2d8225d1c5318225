/*
 * Supplies the command name tab_update_vital_info and forwards each added key and value unchanged
 * to the inherited addData.
 */
package com.selnero.doctor.sixhundredfourtytwo.tabmodule;

import com.selnero.doctor.sixhundredfourtytwo.network.cmds.AbstractCmd;

public class CMD_tab_update_vital_info extends AbstractCmd {
    public String getCmd() {
        return "tab_update_vital_info";
    }

    @Override
    public void addData(String key, Object value) {
        super.addData(key, value);
    }
}
