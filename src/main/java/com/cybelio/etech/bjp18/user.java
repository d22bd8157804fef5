/*
 * Plain record: three name parts, mobile number, ward number and status.
 */
package com.cybelio.etech.bjp18;

public class user {
    public String fname;
    public String mname;
    public String lname;
    public String mobileNumber;
    public int wardNo;
    public String status;
}
