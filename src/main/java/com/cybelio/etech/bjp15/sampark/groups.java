/*
 * Holds one group's id, name and status as public fields with no checks.
 */
package com.cybelio.etech.bjp15.sampark;

public class groups {
	public int groupId;
	public String groupName;
	public String status;
}
