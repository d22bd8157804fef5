/*
 * Holds three parallel arrays of one length: maleVals, femaleVals and xLables, matched by index.
 */
package com.cybelio.etech.bjp15;

public class graphCord {
    public int[] maleVals;
    public int[] femaleVals;
    public String[] xLables;
    public graphCord(int iLenght){
        maleVals=new int[iLenght];
        femaleVals=new int[iLenght];
        xLables=new String[iLenght];
    }
}
