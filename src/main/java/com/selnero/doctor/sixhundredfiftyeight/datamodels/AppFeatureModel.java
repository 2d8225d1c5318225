package com.selnero.doctor.sixhundredfiftyeight.datamodels;

/**
 * A paid app feature picked for purchase.
 */
public class AppFeatureModel {

    private String id;

    public String getId() {
        return id;
    }
}
