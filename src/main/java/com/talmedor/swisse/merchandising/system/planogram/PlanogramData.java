package com.talmedor.swisse.merchandising.system.planogram;

/**
 * The planogram category a photo is taken for; it names the photo.
 */
public class PlanogramData {
    private String mcat = "";

    public PlanogramData(String cat) {
        mcat = cat;
    }

    public String getcat() {
        return mcat;
    }
}
