/*
 * Builds contacts-provider operations that put a newly inserted contact into the group titled
 * GroupTitle. addContactToGroup gets the group id from getGroupId. getGroupId looks the group up
 * among visible, undeleted groups via ifGroup, and inserts the group first when no match exists. A
 * membership row is then appended to the caller's batch. That batch must already start with the
 * raw-contact insert, because the membership row back-references the result at index 0.
 */
package com.cybelio.etech.bjp17;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import java.util.ArrayList;

public class ContactOperation {
	public String GroupTitle="Sarkar";
	Context con;
	ContactOperation(Context con){
		this.con=con;
	}
	
	private ContentProviderOperation.Builder createInsertForContact(
	        long rawContactId, ContentValues contentValues) {
	    ContentProviderOperation.Builder builder = ContentProviderOperation
	            .newInsert(Data.CONTENT_URI).withValues(contentValues);
	    // -1 means the contact is being created in the same batch, so its id is taken from the
	    // result of operation 0.
	    if (rawContactId == -1) {
	        builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
	    } else {
	        builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
	    }
	    return builder;
	}
	
	// Returns the group id, creating the group first if it does not exist yet.
	private String getGroupId() {
		ArrayList<ContentProviderOperation> operations;
	    //Existing group
	    if(ifGroup(GroupTitle) != null){
	        return ifGroup(GroupTitle);
	    } else {
	        //Add a group
	        operations = new ArrayList<ContentProviderOperation>();
	        // Both the account name and the account type are set to the group title.
	        operations.add(ContentProviderOperation
	                .newInsert(Groups.CONTENT_URI)
	                .withValue(Groups.TITLE, GroupTitle)
	                .withValue(Groups.GROUP_VISIBLE, true)
	                .withValue(Groups.ACCOUNT_NAME, GroupTitle)
	                .withValue(Groups.ACCOUNT_TYPE, GroupTitle)
	                .build()
	        );
	        try {
	        	con.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
	        }catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    return ifGroup(GroupTitle);
	}
	
	// Returns the id of the visible group with the given title, or null if there is none.
	private String ifGroup(String tit) {
	    // Matches groups whose DELETED is 0 and whose GROUP_VISIBLE is 1.
	    String[] selectionArgs = {"0", "1"};
	    Cursor groups =  con.getContentResolver().query(
	                Groups.CONTENT_URI, null, Groups.DELETED + "=?" + " and " + Groups.GROUP_VISIBLE + "=?",
	                selectionArgs, null);
	            groups.moveToFirst();
	            int numGroups = groups.getCount();
	    String id = null,title;
	    for(int i = 0; i< numGroups; i++){
	                int columnIndex = groups.getColumnIndex(Groups._ID);
	                 id = groups.getString(columnIndex);
	                columnIndex = groups.getColumnIndex(Groups.TITLE);
	                title = groups.getString(columnIndex);
	                if(tit.equals(title))
	                    break;
	                groups.moveToNext();
	                // Cleared on every mismatch, so the loop returns null when no title matches,
	                // and the first matching row when titles repeat.
	                id = null;
	    }
	    groups.close();
	    return id;
	}
	
	// Adds a group membership row for the raw contact inserted first in the batch.
	public void addContactToGroup (ArrayList<ContentProviderOperation> operations) {
	    int rawId;
	    //Stores the groupId
	    String groupId = getGroupId();
	    // Without a group, the batch is left unchanged.
	    if (groupId == null) {
	        return;
	    }
	    //Back-reference to the raw contact insert at index 0
	    rawId = 0;
	    operations.add(ContentProviderOperation
	            .newInsert(Data.CONTENT_URI)
	            .withValueBackReference(GroupMembership.RAW_CONTACT_ID, rawId)
	            .withValue(Data.MIMETYPE,GroupMembership.CONTENT_ITEM_TYPE)
	            .withValue(GroupMembership.GROUP_ROW_ID, groupId)
	            .build());
	}

}
