/*
 * Robolectric test of the search screen's filters. It types into each field, waits for the list to
 * reload, compares the listed voter ids, then taps the last row and reads the VoterInfo JSON from
 * the intent it starts. type() nulls mAdapter before typing, so a non-null adapter signals a new
 * result list. openSearch and tap are static so other test classes can call them.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivityTest extends AppTestBase {

    /** Home with the licence dialog up, a tap on the grid item, and the SearchActivity it starts, list loaded. */
    static SearchActivity openSearch(AppTestBase t, int gridItem) throws Exception {
        final SearchActivity s = fromGrid(startHome(null), gridItem, SearchActivity.class);
        // The list loads later, so this waits until the adapter is set.
        t.waitFor(() -> s.mAdapter != null);
        return s;
    }

    /** Taps the listed voter at the position and returns the screen it starts. */
    static Intent tap(SearchActivity s, int position) {
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.recycler_searchName);
        // Idling lays the rows out before a view holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(s).getNextStartedActivity();
    }

    private List<Integer> type(final SearchActivity s, int field, String text) throws Exception {
        s.mAdapter = null;
        ((EditText) s.findViewById(field)).setText(text);
        // Moves the main-looper clock 600 ms so delayed filter work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> s.mAdapter != null);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < s.mAdapter.getItemCount(); i++)
            ids.add(((voterData) s.results.get(i)).getID());
        return ids;
    }

    @Test
    public void filtersNarrowTheListAndATapOpensTheVoter() throws Exception {
        installDb();
        addVoter(1, "Patil", "Ram", 1, 1, "पुरुष", 40, "9876543210");
        addVoter(2, "Patil", "Sita", 2, 1, "स्त्री", 35, "");
        addVoter(3, "Kale", "Amar", 1, 2, "पुरुष", 22, "");
        addVoter(4, "Shinde", "Ravi", 2, 2, "पुरुष", 61, "");
        // Previous ward and serial equal the current ones for every voter except voter 4, which
        // gets 7 and 9.
        sql("UPDATE tbl_voters SET previousward=psid, previousserial=voterno");
        sql("UPDATE tbl_voters SET previousward=7, previousserial=9 WHERE _id=4");
        SearchActivity s = openSearch(this, 0);
        assertEquals(4, s.mAdapter.getItemCount());

        // Filters combine. Name words match in any order, so "ram pat" finds only voter 1. Serial
        // 2 then ward 1 leaves voter 3. Clearing the serial leaves voters 1 and 3, and previous
        // ward 7 with previous serial 9 matches only voter 4.
        assertEquals(Arrays.asList(1, 2), type(s, R.id.inputSearch, "patil"));
        assertEquals(Arrays.asList(1), type(s, R.id.inputSearch, "ram pat"));
        assertEquals(Arrays.asList(1, 2, 3, 4), type(s, R.id.inputSearch, ""));
        assertEquals(Arrays.asList(3, 4), type(s, R.id.inputSerial, "2"));
        assertEquals(Arrays.asList(3), type(s, R.id.inputWard, "1"));
        assertEquals(Arrays.asList(1, 3), type(s, R.id.inputSerial, ""));
        assertEquals(Arrays.asList(1, 2, 3, 4), type(s, R.id.inputWard, ""));
        assertEquals(Arrays.asList(4), type(s, R.id.inputPrevWard, "7"));
        assertEquals(Arrays.asList(), type(s, R.id.inputPrevSerial, "2"));
        assertEquals(Arrays.asList(4), type(s, R.id.inputPrevSerial, "9"));
        type(s, R.id.inputPrevWard, "");
        type(s, R.id.inputPrevSerial, "");
        assertEquals(Arrays.asList(3), type(s, R.id.inputcardNum, "rd3"));
        assertEquals(1, ((RecyclerView) s.findViewById(R.id.recycler_searchName)).getItemDecorationCount());

        // Only voter 3 is left after the card filter, so row 0 is Kale Amar.
        Intent view = tap(s, 0);
        assertEquals(ViewVoterActivity.class.getName(), view.getComponent().getClassName());
        VoterInfo v = new Gson().fromJson(view.getStringExtra("VINFO"), VoterInfo.class);
        assertEquals(3, v._id);
        assertEquals("Kale Amar", v.vname.trim());
    }
}
