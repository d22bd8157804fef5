// Stand-in for MPAndroidChart 2.x's DataSet: a labelled series of entries with their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class DataSet<T extends Entry> {
    private final List<T> yVals;
    private final String label;
    int[] colors = {Color.rgb(140, 234, 255)};

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }
}
