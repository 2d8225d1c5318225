package com.zenralix.mbroadcast.thinappfour.datamodels;

/** One vaccine of a prescription's vaccine list (read from the saved prescription by Gson). */
public class VaccineSubList {

    private String label, vac_type, dose_name, label_vac_date, label_given_date, due_date;

    public String getLabel() {
        return label;
    }

    public String getVac_type() {
        return vac_type;
    }

    public String getDose_name() {
        return dose_name;
    }

    public String getLabel_vac_date() {
        return label_vac_date;
    }

    public String getLabel_given_date() {
        return label_given_date;
    }

    public String getDue_date() {
        return due_date;
    }
}
