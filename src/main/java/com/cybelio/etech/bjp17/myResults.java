/*
 * Pairs a result string with a flag that marks whether an exception occurred.
 */
package com.cybelio.etech.bjp17;

public class myResults {
    public boolean isException;
    public String result;
}
