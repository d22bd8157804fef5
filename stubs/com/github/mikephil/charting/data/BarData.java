// Stand-in for MPAndroidChart 2.x's BarData: x labels and the bar data sets drawn against them.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this(xVals, Collections.singletonList(dataSet));
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
