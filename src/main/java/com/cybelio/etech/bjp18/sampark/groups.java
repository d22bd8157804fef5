/*
 * Plain public-field holder for a group's id, name and status, with no methods.
 */
package com.cybelio.etech.bjp18.sampark;

public class groups {

    public int groupId;
    public String groupName;
    public String status;
}
