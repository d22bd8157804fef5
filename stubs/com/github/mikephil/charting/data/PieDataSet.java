// Stand-in for MPAndroidChart 2.x's PieDataSet: the slice values of a pie with their colours.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
