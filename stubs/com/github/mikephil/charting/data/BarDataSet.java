// Stand-in for MPAndroidChart 2.x's BarDataSet: a labelled series of bars with its colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }
}
