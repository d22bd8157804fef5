/*
 * A plain holder with public fields for one group's id, name and status.
 */
package com.cybelio.etech.bjp17.sampark;

public class groups
{
    public int groupId;
    public String groupName;
    public String status;
}
