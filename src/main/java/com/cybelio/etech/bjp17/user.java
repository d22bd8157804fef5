/*
 * A plain holder for a user's name parts, mobile number, status and ward number.
 */
package com.cybelio.etech.bjp17;

public class user {
    public String fname;
    public String mname;
    public String lname;
    public String mobileNumber;
    public String status;
    public int wardNo;
    public user(){
    }
}
