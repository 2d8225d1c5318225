package com.zenralix.mbroadcast.thinappfour.datamodels;

/**
 * A paid app feature picked for purchase.
 */
public class AppFeatureModel {

    private String id;

    public String getId() {
        return id;
    }
}
