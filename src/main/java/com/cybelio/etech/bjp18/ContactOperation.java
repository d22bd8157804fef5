/*
 * Builds ContentProviderOperation entries for the Android contacts provider and places a contact
 * into a contacts group named by GroupTitle. addContactToGroup calls getGroupId, which finds the
 * group through ifGroup, or creates it in a batch of its own and looks it up again.
 * addContactToGroup then appends a membership row to the caller's batch. The appended row refers
 * back to operation 0 of that batch, so the caller must put the raw contact insert first.
 */
package com.cybelio.etech.bjp18;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactOperation {

    Context con;
    /**
     * This title is used to find the group and, when the group is created, as its account name and
     * type as well.
     */
    public String GroupTitle = "Sarkar";

    ContactOperation(Context con) {
        this.con = con;
    }

    private ContentProviderOperation.Builder createInsertForContact(
            long rawContactId, ContentValues values) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);

        builder.withValues(values);
        // A value of -1 marks a contact created in the same batch, so the raw contact id comes
        // from the result of operation 0 instead of a stored id.
        if (rawContactId == -1)
            builder.withValueBackReference(
                    ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0);
        else
            builder.withValue(
                    ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                    rawContactId);
        return builder;
    }

    private String getGroupId() {
        String GroupId = ifGroup(GroupTitle);
        // Creation runs as its own applyBatch, separate from the caller's batch. A failure is only
        // printed, and the second lookup then returns null.
        if (GroupId == null) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Groups.CONTENT_URI);

            builder.withValue(ContactsContract.Groups.TITLE, GroupTitle);
            builder.withValue(ContactsContract.Groups.GROUP_VISIBLE, true);
            builder.withValue(ContactsContract.Groups.ACCOUNT_NAME, GroupTitle);
            builder.withValue(ContactsContract.Groups.ACCOUNT_TYPE, GroupTitle);
            operationList.add(builder.build());
            try {
                con.getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GroupId = ifGroup(GroupTitle);
        }
        return GroupId;
    }

    private String ifGroup(String GroupTitle) {
        // Only groups that are not deleted and are visible are searched, so a hidden or deleted
        // group with the same title is not found and a new group is created.
        Cursor cur = con.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI, null,
                ContactsContract.Groups.DELETED + "=? and "
                        + ContactsContract.Groups.GROUP_VISIBLE + "=?",
                new String[]{"0", "1"}, null);
        cur.moveToFirst();
        int l = cur.getCount();
        String GroupId = null;
        // Walks the rows and stops at the first exact title match; with no rows the loop does not
        // run and null is returned.
        for (int i = 0; i < l; i++) {
            String id = cur.getString(cur
                    .getColumnIndex(ContactsContract.Groups._ID));
            if (cur.getString(
                    cur.getColumnIndex(ContactsContract.Groups.TITLE)).equals(
                    GroupTitle)) {
                GroupId = id;
                break;
            }
            cur.moveToNext();
        }
        cur.close();
        return GroupId;
    }

    public void addContactToGroup(
                                 ArrayList<ContentProviderOperation> operationList) {
        String groupId = getGroupId();
        // Without a group nothing is appended, and the caller's batch is left unchanged.
        if (groupId == null)
            return;
        // The back reference to index 0 takes the raw contact id from the first operation in
        // operationList when the batch is applied.
        operationList
                .add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, 0)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                                groupId).build());
    }

}
