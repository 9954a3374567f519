/*
 * Pairs a text label with a float weight; both public fields stay mutable.
 */
package com.melvovio.app.modules.floorplans.indoor;

public class WeightedLabel {
    public float weight;
    public String label;

    public WeightedLabel(float weight, String label) {
        super();
        this.weight = weight;
        this.label = label;
    }
}
