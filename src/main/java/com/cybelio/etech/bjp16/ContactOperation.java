/*
 * Finds or creates a contacts group whose title is GroupTitle and appends a group-membership row
 * to a caller's batch of ContentProviderOperations. addContactToGroup calls getGroupId, which
 * looks the group up through ifGroup and, if it is absent, inserts it with applyBatch and looks it
 * up again. The membership insert back-references index 0 of the caller's list, so that list must
 * begin with the raw contact insert.
 */
package com.cybelio.etech.bjp16;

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
    ContactOperation(Context ctx){
        con=ctx;
    }

    private ContentProviderOperation.Builder createInsertForContact(long aggID, ContentValues values) {
        ContentProviderOperation.Builder bldr = ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(values);

        // -1 means the raw contact is inserted in the same batch, so its id is taken from the
        // result of operation 0; any other value is used as the id directly.
        if (aggID == -1)
            bldr.withValueBackReference(Data.RAW_CONTACT_ID, 0);
        else
            bldr.withValue(Data.RAW_CONTACT_ID, aggID);

        return bldr;
    }
    private String getGroupId() {
        String s = ifGroup(GroupTitle);
        if (s == null) {
            // The group doesn't yet exist, so create it
            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ops.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI)
                    .withValue(Groups.TITLE, GroupTitle)
                    .withValue(Groups.GROUP_VISIBLE, true)
                    .withValue(Groups.ACCOUNT_NAME, GroupTitle)
                    .withValue(Groups.ACCOUNT_TYPE, GroupTitle)
                    .build());
            try {
                // A failed insert is only printed; the lookup below then finds no group and null
                // is returned.
                con.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set s to the new group id
            s = ifGroup(GroupTitle);
        }
        return s;
    }
    private String ifGroup(String group) {
        String s = null, where, params[];
        where = ContactsContract.Groups.DELETED
                +  "=? AND "
                + ContactsContract.Groups.GROUP_VISIBLE
                + "=?";
        // Only groups that are not deleted and are visible are searched.
        params = new String[] {"0", "1"};
        Cursor c = con.getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
                null,   // all columns
                where,
                params, // Array for "where"
                null    // sort order
        );
        try {
            c.moveToFirst();
            // s takes the current row's id and is reset to null unless the title matches, so the
            // loop yields the first matching id, or null when nothing matches or the cursor is
            // empty.
            for (int i = 0, count = c.getCount(); i < count; i++) {
                s = c.getString(c.getColumnIndex(ContactsContract.Groups._ID));
                if (c.getString(c.getColumnIndex(ContactsContract.Groups.TITLE)).equals(group))
                    break;
                c.moveToNext();
                s = null;
            }
        } finally {
            c.close();
        }
        return s;
    }
    public void addContactToGroup(ArrayList<ContentProviderOperation> operationList) {
            String groupId=getGroupId();
            // With no group id nothing is appended, and the caller's batch runs without a
            // membership row.
            if (groupId == null)
                return;
            operationList.add(ContentProviderOperation
                    .newInsert(Data.CONTENT_URI)
                    .withValueBackReference(
                            GroupMembership.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, groupId)
                    .build());
    }
}
