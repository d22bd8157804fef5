/*
 * Holds three parallel arrays of one size set at construction: two int series and their string
 * labels.
 */
package com.cybelio.etech.bjp18;

public class graphCord {
    public graphCord(int dSize)
    {
        maleVals=new int[dSize];
        femaleVals=new int[dSize];
        xLables=new String[dSize];
    }
    public int[] maleVals;
    public int[] femaleVals;
    public String[] xLables;
}
