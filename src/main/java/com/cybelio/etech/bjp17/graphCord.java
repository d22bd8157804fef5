/*
 * Holds three arrays of one given length: male values, female values and x-axis labels, one entry
 * per graph point.
 */
package com.cybelio.etech.bjp17;

public class graphCord {
    public int[] maleVals;
    public int[] femaleVals;
    public String[] xLables;

    public graphCord(int len){
        maleVals = new int[len];
        femaleVals = new int[len];
        xLables = new String[len];

    }

}
