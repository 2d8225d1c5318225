package com.selnero.doctor.sixhundredfiftythree.network.cmds;

/**
 * Starts the paid post-visit chat of an appointment.
 */
public class CMD_start_post_visit_chat extends AbstractCmd {

    @Override
    public String getCmd() {
        return "start_post_visit_chat";
    }
}
