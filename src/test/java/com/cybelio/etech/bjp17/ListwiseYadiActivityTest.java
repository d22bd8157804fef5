/*
 * Checks the list screens ListwiseYadiActivity shows for each YadiID. The voters fixture spreads
 * four voters over booths, address parts, villages, areas, castes, colours, dates, duplicate
 * names, new voters and print records, so each list has a known row. Tapping a row starts a search
 * screen, whose voter ids are read back through YadiActivityTest.listed. Other cases cover the
 * search box, a surname containing an apostrophe, and the long-press caste change that is also
 * queued for sync.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ListwiseYadiActivityTest extends AppTestBase {

    /** Four voters over two booths, two address parts and the lookups each list reads. */
    private void voters() throws Exception {
        installDb();
        sql("INSERT INTO tbl_polling(_id,psname,epsname) VALUES(2,'मंदिर','Temple')");
        sql("INSERT INTO tbl_subparts(_id,pid,spid,partbname,epartbname,male,female) VALUES(2,2,1,'रस्ता','Camp Road',1,0)");
        sql("INSERT INTO tbl_gaon(_id,gaon,egaon) VALUES(2,'वाडी','Wadi')");
        sql("INSERT INTO tbl_area(aid,aname,aenglish) VALUES(2,'कॅम्प','Camp')");
        sql("INSERT INTO tbl_occupation(oid,occum,occue) VALUES(2,'शेती','Farmer')");
        sql("INSERT INTO tbl_jat(jid,jatm,jate) VALUES(2,'मराठा','Maratha')");
        sql("INSERT INTO tbl_karykarta(_id,kname) VALUES(2,'Anil')");
        addVoter(1, "Patil", "Ram", 1, 1, "पुरुष", 40, "9000000001");
        addVoter(2, "Patil", "Sita", 1, 2, "स्त्री", 35, "");
        addVoter(3, "Shinde", "Ravi", 2, 1, "पुरुष", 50, "");
        addVoter(4, "Patil", "Ram", 2, 2, "पुरुष", 30, "");
        sql("UPDATE tbl_voters SET boothID=2 WHERE psid=2");
        sql("UPDATE tbl_voters SET spid=2, gid=2, aid=2, jid=2, color='Red' WHERE _id=3");
        sql("UPDATE tbl_voters SET spid=2, emname='Hari' WHERE _id=4");
        sql("UPDATE tbl_voters SET emname='Hari', color='Red', oid=2, birthdate='1984-03-15' WHERE _id=1");
        sql("UPDATE tbl_voters SET native='Pune', kid=2, color='Green', birthdate='1989-11-02', aniversary='2010-03-20' WHERE _id=2");
        sql("UPDATE tbl_voters SET native='Pune' WHERE _id IN (3,4)");
        sql("INSERT INTO tbl_dubar(ename,vname,nos) VALUES('Patil Ram Hari','पाटील राम हरी',2)");
        sql("INSERT INTO tbl_newvoters(id,name,addr,mob) VALUES(1,'Nitin More','Kothrud','9111111111')");
        // Voter 1 is printed twice and voter 3 once on the same day, so the date row lists voters
        // 1 and 3, each once.
        sql("INSERT INTO tbl_printDetails(_id,pdate,voterid) VALUES(1,'01-03-2024',1),(2,'01-03-2024',3),(3,'01-03-2024',1)");
    }

    private ListwiseYadiActivity open(int yadiId) throws Exception {
        Intent i = new Intent(app, ListwiseYadiActivity.class).putExtra("YadiID", yadiId);
        final ListwiseYadiActivity a = Robolectric.buildActivity(ListwiseYadiActivity.class, i).setup().get();
        // The list is loaded asynchronously; bindingData is set only when loading has finished.
        waitFor(() -> a.bindingData != null);
        return a;
    }

    /** The row whose name is the given text, scrolled into view. */
    private View row(ListView lv, String name) {
        // getView builds each row on its own to read its name without layout. Once a match is
        // found, setSelection scrolls it into place, and the real child is reached by subtracting
        // the first visible position. Throws if no row has that name.
        for (int p = 0; p < lv.getCount(); p++) {
            View v = lv.getAdapter().getView(p, null, lv);
            if (((TextView) v.findViewById(R.id.tvYadiName)).getText().toString().equals(name)) {
                lv.setSelection(p);
                shadowOf(Looper.getMainLooper()).idle();
                return lv.getChildAt(p - lv.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void tap(ListView lv, String name) {
        View v = row(lv, name);
        int p = lv.getPositionForView(v);
        lv.performItemClick(v, p, lv.getItemIdAtPosition(p));
    }

    private Intent clickRow(ListwiseYadiActivity a, String name) {
        tap(a.lv, name);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachListsRowOpensItsVoters() throws Exception {
        voters();
        // Each case is a YadiID, the row to tap and the voter ids its search must list. For
        // example, list 8 (birth month) maps "March" to voter 1 born 1984-03-15, and list 9
        // (anniversary month) maps "March" to voter 2 married 2010-03-20.
        Object[][] cases = {
                {2, "Wadi", Arrays.asList(3)},
                {3, "2:- Temple", Arrays.asList(3, 4)},
                {4, "Camp Road", Arrays.asList(3, 4)},
                {5, "Patil", Arrays.asList(1, 2, 4)},
                {6, "Pune", Arrays.asList(2, 3, 4)},
                {7, "Camp", Arrays.asList(3)},
                {8, "March", Arrays.asList(1)},
                {9, "March", Arrays.asList(2)},
                {10, "Farmer", Arrays.asList(1)},
                {12, "Patil Ram Hari", Arrays.asList(1, 4)},
                {13, "Red", Arrays.asList(1, 3)},
                {14, "1:- School", Arrays.asList(1, 2)},
                {15, "Maratha", Arrays.asList(3)},
                {19, "Anil", Arrays.asList(2)},
                {23, "01-03-2024", Arrays.asList(1, 3)},
        };
        for (Object[] c : cases) {
            Intent search = clickRow(open((Integer) c[0]), (String) c[1]);
            assertEquals("list " + c[0], c[2], YadiActivityTest.listed(this, search, null, null));
        }
        // All three voters with a native place share "Pune", so list 6 has a single row.
        assertEquals(1, open(6).lv.getCount());
        // Print report rows start the search in "PRINT_REPORT" mode.
        assertEquals("PRINT_REPORT", clickRow(open(23), "01-03-2024").getStringExtra("nextForm"));

        // List 22 holds new voters, and a row opens their view screen instead of a search.
        Intent view = clickRow(open(22), "Nitin More");
        NewVoterViewActivity nv = Robolectric.buildActivity(NewVoterViewActivity.class, view).setup().get();
        assertEquals("Kothrud", ((TextView) nv.findViewById(R.id.txtNvAddress)).getText().toString());
        assertEquals("9111111111", ((TextView) nv.findViewById(R.id.txtNvMobile)).getText().toString());
    }

    @Test
    public void typingInTheSearchBoxShowsOnlyTheMatchingRows() throws Exception {
        voters();
        ListwiseYadiActivity a = open(5);
        // "shi" matches Shinde but not Patil, leaving one of the two surname rows. Filtering is
        // asynchronous, hence the wait.
        a.etSearchbox.setText("shi");
        waitFor(() -> a.bindingData.getCount() == 1);
        assertEquals(1, a.lv.getCount());
    }

    @Test
    public void aSurnameWithAnApostropheOpensItsVoters() throws Exception {
        installDb();
        addVoter(1, "D'Souza", "Maria", 1, 1, "स्त्री", 30, "");
        addVoter(2, "Patil", "Ram", 1, 2, "पुरुष", 40, "");
        // The quote in D'Souza must still give a working search that lists only voter 1.
        assertEquals(Arrays.asList(1), YadiActivityTest.listed(this, clickRow(open(5), "D'Souza"), null, null));
    }

    @Test
    public void longPressOnSurnameSetsCasteOfAllItsVotersAndQueuesIt() throws Exception {
        voters();
        ListwiseYadiActivity a = open(5);
        // A long press on a surname row opens the caste dialog Jdialog, which shows only after
        // some delay.
        assertTrue(row(a.lv, "Patil").performLongClick());
        waitFor(() -> ShadowDialog.getLatestDialog() == a.Jdialog && a.Jdialog.isShowing());
        tap(a.castlv, "Other");

        // Choosing "Other" sets jid 1 on every Patil voter (1, 2, 4), while Shinde keeps caste 2.
        assertEquals("1,2,4", query("SELECT GROUP_CONCAT(_id) FROM (SELECT _id FROM tbl_voters WHERE jid=1 ORDER BY _id)"));
        // A single queued entry describes the change as an update keyed on the esurname string
        // "Patil" that sets jid to 1, so other devices change the same voters.
        synchData s = JSON.parseObject(query("SELECT syncObj FROM tbl_sync2017"), synchData.class);
        assertEquals(Arrays.asList("tbl_voters", "esurname", "Patil", "true", "jid", "1"),
                Arrays.asList(s.tbl, s.whrField, s.whrValue, "" + s.isString, s.tabFields.get(0), s.tabValues.get(0)));
    }
}
