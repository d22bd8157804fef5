/*
 * Pairs a result string with a boolean flag named isException.
 */
package com.cybelio.etech.bjp15;

public class myResults {
    public String result;

    public boolean isException;
}
