/*
 * Drives the group screens end to end against the app database. GroupCreationActivity saves,
 * renames and deactivates a group and queues each change in tbl_sync2017. The queued changes are
 * then replayed through MyDbHelper.applyRemoteSync as another device would receive them.
 * GroupAllocationActivity loads voters of a booth range, lets ticked rows be put in a chosen
 * active group, and later filters by group. RecyclerView rows exist only after the main looper has
 * run, so each click first idles it.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.cybelio.etech.bjp17.sampark.groups;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupActivitiesTest extends AppTestBase {

    /**
     * Idling first lets the RecyclerView bind its rows; before that,
     * findViewHolderForAdapterPosition can return null for the row.
     */
    private void clickRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The same Save button writes a new group or, once a row has been picked, updates that group.
     */
    private void save(GroupCreationActivity g, String name) {
        ((EditText) g.findViewById(R.id.txtGroupName)).setText(name);
        g.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void createsRenamesAndRemovesAGroupAndOtherDevicesFollow() throws Exception {
        installDb();
        GroupCreationActivity g = fromDrawer(R.id.nav_createGroup, GroupCreationActivity.class);
        save(g, "Youth");
        assertEquals("Group Saved Successfully", ShadowToast.getTextOfLatestToast());
        // The first saved group gets id 1 and starts as Active.
        assertEquals("1|Youth|Active", query("SELECT groupId||'|'||groupName||'|'||status FROM tbl_groups"));

        // Picking a row loads that group into the form, so the button turns into Update.
        clickRow(g.recyclerGroups, 0);
        assertEquals("Update", ((Button) g.findViewById(R.id.btnSave)).getText().toString());
        save(g, "Youth Wing");
        assertEquals("Group Updated Successfully", ShadowToast.getTextOfLatestToast());
        clickRow(g.recyclerGroups, 0);
        // Removing keeps the row and marks it Inactive. The list shows only active groups, so
        // after idling it is empty.
        g.findViewById(R.id.btnDelete).performClick();
        assertEquals("Group Removed Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("1|Youth Wing|Inactive", query("SELECT groupId||'|'||groupName||'|'||status FROM tbl_groups"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, g.recyclerGroups.getAdapter().getItemCount());

        // another device, whose copy still has the old group, applies the two queued updates as the sync hands them over
        String first = query("SELECT qid FROM tbl_sync2017 ORDER BY qid");
        // Three queued entries exist: the create, the rename and the removal. The loop takes the
        // two after the first qid, which relies on the qids being consecutive.
        assertEquals("3", query("SELECT count(*) FROM tbl_sync2017"));
        List<String> changes = new ArrayList<>();
        for (int q = Integer.parseInt(first) + 1; q <= Integer.parseInt(first) + 2; q++)
            changes.add(q + "#IMEI-A#" + query("SELECT syncObj FROM tbl_sync2017 WHERE qid=?", "" + q) + "#2024-01-01 10:00:00#app");
        // Rolls the local row back to its original state, standing in for a device that has not
        // yet seen the rename or removal.
        sql("UPDATE tbl_groups SET groupName='Youth', status='Active'");
        new MyDbHelper(app).applyRemoteSync(changes.toArray(new String[0]), false);
        assertEquals("1|Youth Wing|Inactive", query("SELECT groupId||'|'||groupName||'|'||status FROM tbl_groups"));
    }

    @Test
    public void allocatesTheTickedVotersOfABoothRangeToAGroup() throws Exception {
        installDb();
        // The fourth argument is the voter's psid, here 1,1,2,3 for voters 1 to 4. Copying it to
        // boothID on the next line means booths 1 to 2 select voters 1, 2 and 3, which gives the
        // three rows asserted below.
        for (int id = 1; id <= 4; id++)
            addVoter(id, "Patil", "V" + id, id < 3 ? 1 : id - 1, id, "पुरुष", 30 + id, "");
        sql("UPDATE tbl_voters SET boothID=psid");
        // Group 3 is Inactive, so the allocation dialog offers only the two active groups.
        sql("INSERT INTO tbl_groups(groupId,groupName,status) VALUES(1,'Youth','Active'),(2,'Women','Active'),(3,'Old','Inactive')");
        GroupAllocationActivity a = fromDrawer(R.id.nav_allocateGroup, GroupAllocationActivity.class);
        ((EditText) a.findViewById(R.id.inputWardFrom)).setText("1");
        ((EditText) a.findViewById(R.id.inputWardTo)).setText("2");
        a.findViewById(R.id.btnLoad).performClick();
        assertEquals(3, a.myallocationAdapter.getItemCount());
        // Rows 0 and 2 are voters 1 and 3, the two that end up in the group.
        clickRow(a.recycler_searchName, 0);
        clickRow(a.recycler_searchName, 2);

        a.findViewById(R.id.btnAllocate).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner groupsShown = (Spinner) d.findViewById(R.id.viewSpin);
        assertEquals(2, groupsShown.getCount());
        // Position 1 is the second active group, Women, whose id is 2.
        groupsShown.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Allocation ends asynchronously with this toast, so the assertions wait for it.
        waitFor(() -> "Operation Completed".equals(ShadowToast.getTextOfLatestToast()));

        // Only the ticked voters 1 and 3 carry groupId 2; the others stay 0.
        assertEquals("1:2,2:0,3:2,4:0", query("SELECT GROUP_CONCAT(_id||':'||groupId) FROM (SELECT * FROM tbl_voters ORDER BY _id)"));
        // The newest queued entry must describe the groupId change on tbl_voters, including its
        // laid, partid and pdfid values.
        synchData s = JSON.parseObject(query("SELECT syncObj FROM tbl_sync2017 ORDER BY qid DESC"), synchData.class);
        assertEquals(Arrays.asList("tbl_voters", "groupId", "2", "276/2/3"),
                Arrays.asList(s.tbl, s.tabFields.get(0), s.tabValues.get(0), s.laid + "/" + s.partid + "/" + s.pdfid));

        a.findViewById(R.id.btnLoad).performClick();
        // Choosing Women in the group spinner narrows the reloaded list to that group's members,
        // voters 1 and 3.
        a.spinGroup.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> inWomen = new ArrayList<>();
        for (int i = 0; i < a.myallocationAdapter.getItemCount(); i++)
            inWomen.add(a.myallocationAdapter.getItem(i)._id);
        assertEquals(Arrays.asList(1, 3), inWomen);
        assertEquals("Women", ((groups) a.spinGroup.getSelectedItem()).groupName);
    }
}
