/*
 * Supplies the command name tab_update_vital_info to AbstractCmd, and addData passes each key and
 * value straight to the base class.
 */
package com.selnero.doctor.sixhundredfiftyfour.tabmodule;

import com.selnero.doctor.sixhundredfiftyfour.network.cmds.AbstractCmd;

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
