/*
 * Holds the fields of one call, kept as strings under their JSON names. There is no setter or
 * constructor, so values come from field-based parsing such as WSInteraction's Gson step, and each
 * getter returns its value as received.
 */
package com.selnero.doctor.sixhundredfiftyfour.datamodels;

/**
 * One call of a telemedicine lead, as the server sends it.
 */
public class CallHistoryModel {

    private String from_mobile;
    private String to_mobile;
    private String start_time;
    private String end_time;
    private String connect_status;
    private String duration_time;

    public String getFrom_mobile() {
        return from_mobile;
    }

    public String getTo_mobile() {
        return to_mobile;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getConnect_status() {
        return connect_status;
    }

    public String getDuration_time() {
        return duration_time;
    }
}
