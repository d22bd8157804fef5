/*
 * Pairs a result string with a flag telling which kind of outcome it carries.
 */
package com.cybelio.etech.bjp16;

public class myResults {
    public boolean isException;//Exception=true,sqlResult=false;
    public String result;
}
