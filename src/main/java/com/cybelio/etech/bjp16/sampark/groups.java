/*
 * Holds a group's name, numeric id and status as public fields, with no accessors or checks.
 */
package com.cybelio.etech.bjp16.sampark;

public class groups {
    public String groupName;
    public int groupId;
    public String status;
}
