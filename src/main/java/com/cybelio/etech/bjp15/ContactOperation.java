/*
 * Adds a new contact to a fixed contact group within a contacts-provider batch. addContactToGroup
 * looks the group up by title among visible, undeleted groups, creates it in its own batch if
 * absent, and looks it up again. It then appends a group-membership insert to the caller's
 * operation list. That row back-references operation 0 of the list, so the caller must put the
 * raw-contact insert first and apply the batch afterwards.
 */
package com.cybelio.etech.bjp15;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactOperation {

    Context con;

    ContactOperation(Context con) {
        this.con = con;
    }

    /**
     * Searched for by title, and used as the title, account name and account type when the group
     * is created.
     */
    public String GroupTitle = "Sarkar"; // define your group string here
    /**
     * Returns a data-row insert for an existing raw contact id or, when id is -1, one tied by
     * back-reference to the raw contact inserted at position 0 of the batch.
     */
    private ContentProviderOperation.Builder createInsertForContact(
            long id, ContentValues values) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(values);
        if (id == -1) {
            builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        } else {
            builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, id);
        }
        return builder;
    }

    private String getGroupId() {
        String groupId = ifGroup(GroupTitle);
        if (groupId
                == null) {
            // create group now
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

            // Applied at once rather than added to the caller's batch, so the group exists before
            // its id is needed; a failure is only printed, and the second lookup then returns
            // null.
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Groups.CONTENT_URI)
                    .withValue(ContactsContract.Groups.TITLE, GroupTitle)
                    .withValue(ContactsContract.Groups.GROUP_VISIBLE,
                            Boolean.valueOf(true))
                    .withValue(ContactsContract.Groups.ACCOUNT_NAME, GroupTitle)
                    .withValue(ContactsContract.Groups.ACCOUNT_TYPE, GroupTitle);
            operationList.add(builder.build());

            try {
                con.getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Queried again to read the id of the group just created.
        groupId = ifGroup(GroupTitle);
        return groupId;
    }
    private String ifGroup(String grouptitle) {
        String returnValue = null;

  /*Cursor to get group*/
        Cursor managedCursor = con.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                null,
                ContactsContract.Groups.DELETED+"=? and "+ContactsContract.Groups.GROUP_VISIBLE+"=?", new String[]{"0","1"}, null);
        // Scans the rows until a title equals GroupTitle and returns that row's _ID, or null if
        // none matches.
        if (managedCursor.moveToFirst()) {
            do {
                String name = managedCursor.getString(managedCursor
                        .getColumnIndex(ContactsContract.Groups._ID));
                String title = managedCursor
                        .getString(managedCursor
                                .getColumnIndex(ContactsContract.Groups.TITLE));
                if (title.equals(GroupTitle)) {
                    returnValue = name;
                    break;
                }
            } while (managedCursor.moveToNext());
        }
        managedCursor.close();
        return returnValue;
    }
    public void addContactToGroup(ArrayList<ContentProviderOperation> operationList) {
        String groupId = getGroupId();
        // Without a group id nothing is appended, so the contact is still created but belongs to
        // no group.
        if (groupId == null) {
            return;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID,
                        0) // refers to the raw contact inserted by the first operation of the batch
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.GroupMembership.DATA1,
                        groupId);
        operationList.add(builder.build());
    }
}
