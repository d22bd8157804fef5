/*
 * Holds a result string with a boolean isException flag, both unset.
 */
package com.cybelio.etech.bjp18;

public class myResults {
    public String result;
    public boolean isException;
}
