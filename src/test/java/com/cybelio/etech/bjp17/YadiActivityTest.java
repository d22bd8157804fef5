/*
 * Opens the Reports screen from Home's grid and checks each report item. Most items start Search
 * with a filter that lists the right voters; the surname report instead opens a
 * ListwiseYadiActivity. click finds an item by its adapter value and returns the started intent.
 * listed, which is static so other tests can call it, builds SearchActivity from that intent and
 * returns the listed voter ids.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YadiActivityTest extends AppTestBase {

    /** Home, licence dialog up, grid item 1 (Reports): the YadiActivity it starts. */
    private YadiActivity openFromHome() {
        return fromGrid(startHome(null), 1, YadiActivity.class);
    }

    private Intent click(YadiActivity yadi, String item) {
        ListView lv = (ListView) yadi.findViewById(R.id.yadiLaunch);
        for (int p = 0; p < lv.getCount(); p++)
            if (lv.getAdapter().getItem(p).equals(item)) {
                // The row's view is built through the adapter, so the click carries the view,
                // position and id the list would pass.
                lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getItemIdAtPosition(p));
                return shadowOf(yadi).getNextStartedActivity();
            }
        throw new AssertionError("no item " + item);
    }

    /** Runs SearchActivity with the intent and returns the ids of the voters it lists, in its order. */
    static List<Integer> listed(AppTestBase t, Intent intent, String ageFrom, String ageTo) throws Exception {
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        final SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        t.waitFor(() -> s.mAdapter != null);
        if (ageFrom != null) {
            // Clearing the adapter lets the wait below tell the filtered list apart from the first
            // one.
            s.mAdapter = null;
            ((EditText) s.findViewById(R.id.inputageFrom)).setText(ageFrom);
            ((EditText) s.findViewById(R.id.inputageTo)).setText(ageTo);
            // Advancing the main looper 600 ms runs work posted with a delay after the age text
            // changed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            t.waitFor(() -> s.mAdapter != null);
        }
        List<Integer> ids = new ArrayList<>();
        for (Object o : s.results)
            ids.add(((voterData) o).getID());
        return ids;
    }

    @Test
    public void homeOpensReportsWhoseFiltersListTheirVoters() throws Exception {
        installDb();
        addVoter(1, "Shinde", "Ravi", 1, 1, "पुरुष", 61, "9000000001");
        addVoter(2, "Patil", "Sita", 1, 2, "स्त्री", 35, "");
        addVoter(3, "Kale", "Amar", 1, 3, "पुरुष", 22, null);
        sql("UPDATE tbl_voters SET isdead='true' WHERE _id=2");
        sql("UPDATE tbl_voters SET isvoted='true', homelocation='18.5,73.8' WHERE _id=3");
        YadiActivity yadi = openFromHome();

        // Alphabetical by surname: Kale, Patil, Shinde gives 3, 2, 1.
        assertEquals(Arrays.asList(3, 2, 1), listed(this, click(yadi, "Alphabetical List"), null, null));
        // Ages 20 to 40 keep Sita (35) and Amar (22) and drop Ravi (61).
        assertEquals(Arrays.asList(2, 3), listed(this, click(yadi, "Agewise List"), "20", "40"));
        assertEquals(Arrays.asList(2), listed(this, click(yadi, "Dead Voters"), null, null));
        // Voter 2's empty mobile and voter 3's null mobile both count as having no phone.
        assertEquals(Arrays.asList(1), listed(this, click(yadi, "Voters Having Phone Numbers"), null, null));
        assertEquals(Arrays.asList(3), listed(this, click(yadi, "Voted voters List"), null, null));
        // Non-voted includes voter 2, who is marked dead.
        assertEquals(Arrays.asList(1, 2), listed(this, click(yadi, "Non Voted voters List"), null, null));
        assertEquals(Arrays.asList(3), listed(this, click(yadi, "Voters with Homelocation"), null, null));

        Intent list = click(yadi, "Surnamewise List");
        assertEquals(ListwiseYadiActivity.class.getName(), list.getComponent().getClassName());
        // The surname list opens the list screen with YadiID 5.
        assertEquals(5, list.getIntExtra("YadiID", 0));
    }
}
