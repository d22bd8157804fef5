/*
 * Holds per-month chart data: male and female counts plus x-axis labels, all sized to monthCount.
 */
package com.cybelio.etech.bjp16;

public class graphCord {
    public int[] maleVals;
    public int[] femaleVals;
    public String[] xLables;

    public graphCord(int monthCount){
        maleVals = new int[monthCount];
        femaleVals = new int[monthCount];
        xLables = new String[monthCount];
    }
}
