/*
 * Drives the new voter path: from Survey's search screen to NewVoterActivity, and then to the new
 * voters report, list 22, and its view screen. Saving trims the name, refuses a blank one, writes
 * tbl_newvoters and queues one Insert for sync. The report then lists the voter, and tapping the
 * row shows the saved fields.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Survey's "new voter" form and the new voters list of Reports. */
public class NewVoterTest extends AppTestBase {

    /** Survey's search screen (Home's Survey item) and the form its new-voter button opens. */
    private NewVoterActivity openForm() throws Exception {
        installDb();
        // The new voter button is visible only on the search screen opened with nextForm "Survey".
        Intent survey = new Intent(app, SearchActivity.class).putExtra("nextForm", "Survey");
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, survey).setup().get();
        View button = s.findViewById(R.id.btnNewVoter);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(NewVoterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewVoterActivity.class, next).setup().get();
    }

    private void save(NewVoterActivity f, String name, String address, String mobile) {
        ((EditText) f.findViewById(R.id.txtNvName)).setText(name);
        ((EditText) f.findViewById(R.id.txtNvAddress)).setText(address);
        ((EditText) f.findViewById(R.id.txtNvMobile)).setText(mobile);
        f.findViewById(R.id.btnSaveNewVoter).performClick();
    }

    @Test
    public void aNewVoterIsSavedAndQueuedForSync() throws Exception {
        NewVoterActivity f = openForm();
        // A name of only spaces counts as empty: it is refused, the form stays open and nothing is
        // written.
        save(f, "  ", "Kothrud", "9111111111");
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        assertEquals("0", query("SELECT COUNT(*) FROM tbl_newvoters"));

        // Surrounding spaces are trimmed before saving. The single queued Insert names the fields
        // name, addr and mob in that order, with matching values.
        save(f, " Nitin More ", "Kothrud", "9111111111");
        assertTrue(f.isFinishing());
        assertEquals("Nitin More|Kothrud|9111111111", query("SELECT name||'|'||addr||'|'||mob FROM tbl_newvoters"));
        assertEquals("1", query("SELECT COUNT(*) FROM tbl_sync2017"));
        synchData s = com.alibaba.fastjson.JSON.parseObject(query("SELECT syncObj FROM tbl_sync2017"), synchData.class);
        assertEquals("Insert", s.queryType);
        assertEquals("tbl_newvoters", s.tbl);
        assertEquals(Arrays.asList("name", "addr", "mob"), s.tabFields);
        assertEquals(Arrays.asList("Nitin More", "Kothrud", "9111111111"), s.tabValues);
    }

    @Test
    public void theNewVotersReportShowsTheSavedVoter() throws Exception {
        save(openForm(), "Nitin More", "12/B Kothrud", "9111111111");
        Intent i = new Intent(app, ListwiseYadiActivity.class).putExtra("YadiID", 22);
        final ListwiseYadiActivity list = Robolectric.buildActivity(ListwiseYadiActivity.class, i).setup().get();
        waitFor(() -> list.bindingData != null);
        // Idling lets the list lay out its rows so that getChildAt(0) exists.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list.lv;
        View row = lv.getChildAt(0);
        // Only the one saved voter appears in the report.
        assertEquals(1, lv.getChildCount());
        lv.performItemClick(row, 0, lv.getItemIdAtPosition(0));
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(NewVoterViewActivity.class.getName(), view.getComponent().getClassName());

        NewVoterViewActivity v = Robolectric.buildActivity(NewVoterViewActivity.class, view).setup().get();
        assertEquals("Nitin More", ((TextView) v.findViewById(R.id.txtNvName)).getText().toString());
        assertEquals("12/B Kothrud", ((TextView) v.findViewById(R.id.txtNvAddress)).getText().toString());
        assertEquals("9111111111", ((TextView) v.findViewById(R.id.txtNvMobile)).getText().toString());
    }
}
