/*
 * Holds an integer count paired with a float ratio; both are set only by the constructor and read
 * through getters.
 */
package com.melvaren.app.application.model;

public class PairValue {

    private int count;
    private float ratio;

    public PairValue(int count, float ratio) {
        this.count = count;
        this.ratio = ratio;
    }

    public int getCount() {
        return count;
    }

    public float getRatio() {
        return ratio;
    }

}
