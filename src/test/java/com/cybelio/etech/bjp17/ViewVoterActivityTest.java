/*
 * Opens a voter's view screen from Search and checks what it shows and does. The screen shows
 * details with caste and occupation names looked up by id, plus the family list. Its vote, colour
 * and karyakarta edits are written to tbl_voters and queued for sync, and it starts call, SMS and
 * image-share intents. open builds the data and the screen used by every test.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ViewVoterActivityTest extends AppTestBase {

    /** Voter 1 (caste Maratha, occupation Farmer) with voter 2 in the family, opened from Search as the user would. */
    private ViewVoterActivity open(String mobile) throws Exception {
        installDb();
        // Voter 1 is given jid 2 and oid 2 below, so the screen must show these rows' English
        // names.
        sql("INSERT INTO tbl_jat(jid,jatm,jate) VALUES(2,'मराठा','Maratha')");
        sql("INSERT INTO tbl_occupation(oid,occum,occue) VALUES(2,'शेतकरी','Farmer')");
        sql("INSERT INTO tbl_karykarta(_id,kname) VALUES(2,'Suresh')");
        addVoter(1, "Patil", "Ram", 1, 1, "पुरुष", 40, mobile);
        addVoter(2, "Patil", "Sita", 1, 2, "स्त्री", 35, "");
        sql("UPDATE tbl_voters SET jid=2, oid=2 WHERE _id=1");
        // Setting fid=1 puts voter 2 in voter 1's family, the one row the family adapter is
        // expected to hold.
        sql("UPDATE tbl_voters SET fid=1 WHERE _id=2");
        // Search in mode 0 with its first row tapped gives the intent that opens this screen.
        Intent next = SearchActivityTest.tap(SearchActivityTest.openSearch(this, 0), 0);
        final ViewVoterActivity v = Robolectric.buildActivity(ViewVoterActivity.class, next).setup().get();
        // The wait ends once the cast field no longer reads 2, the raw jid, so tests read the
        // looked-up name.
        waitFor(() -> v.mAdapter != null && !text(v, R.id.txtDetailsCast).equals("2"));
        return v;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    @Test
    public void showsTheVoterAndFamilyAndSavesVotedColourAndKaryakarta() throws Exception {
        final ViewVoterActivity v = open("9876543210");
        assertEquals("Patil Ram", text(v, R.id.txtDetailsName).trim());
        assertEquals("CARD1", text(v, R.id.txtDetailsvcard));
        assertEquals("12 Peth", text(v, R.id.txtDetailsAddress));
        assertEquals("School", text(v, R.id.txtDetailsPolling));
        assertEquals("Maratha", text(v, R.id.txtDetailsCast));
        assertEquals("Farmer", text(v, R.id.txtDetailsOccupation));
        assertEquals(1, v.mAdapter.getItemCount());
        assertEquals(2, ((voterData) v.results.get(0)).getID());

        // Vote is a toggle: the first click stores true, the second false, and each click queues
        // its own record.
        v.findViewById(R.id.btnVote).performClick();
        assertEquals("true", query("SELECT isvoted FROM tbl_voters WHERE _id=1"));
        v.findViewById(R.id.btnVote).performClick();
        assertEquals("false", query("SELECT isvoted FROM tbl_voters WHERE _id=1"));

        v.findViewById(R.id.txtColor).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.listBtn_Red).performClick();
        assertEquals("Red", query("SELECT color FROM tbl_voters WHERE _id=1"));

        v.findViewById(R.id.btnKarykarta).performClick();
        waitFor(() -> v.Kdialog.isShowing());
        ListView lv = v.karyalv;
        // Each row is built through the adapter to read its name, and the matching row is clicked
        // with its position as id.
        for (int p = 0; p < lv.getCount(); p++) {
            View row = lv.getAdapter().getView(p, null, lv);
            if (((TextView) row.findViewById(R.id.tvYadiName)).getText().toString().equals("Suresh"))
                lv.performItemClick(row, p, p);
        }
        assertEquals("2", query("SELECT kid FROM tbl_voters WHERE _id=1"));

        // queued lists sync records as id:field=value in the order they were made.
        assertEquals(Arrays.asList("1:isvoted=true", "1:isvoted=false", "1:color=Red", "1:kid=2"), queued());
    }

    @Test
    public void callsSendsTheTemplateSmsAndSharesTheSlipImage() throws Exception {
        ViewVoterActivity v = open("9876543210");
        v.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The stored mobile is used as-is in the tel: URI.
        assertEquals("tel:9876543210", call.getDataString());

        v.findViewById(R.id.btnSms).performClick();
        Intent sms = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:9876543210", sms.getDataString());
        // The SMS body follows a template of name, ward, booth and serial, card, address and
        // polling station, then family members and a closing candidate block.
        assertEquals("Dear Patil Ram,\nWard: 1  Booth: 1  Serial No: 1\nCard No: CARD1\nAddress: 12 Peth\n"
                + "Polling Station: School\n\n-----------\nFamily\n-----------\nPatil Sita  अ.नं:2\n\n"
                + "Candidate Name\nParty Symbol", sms.getStringExtra("sms_body"));

        v.findViewById(R.id.btnWhatsApp).performClick();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must resolve through the content resolver to a file with a non-zero
        // size.
        try (Cursor shared = app.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertTrue(shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void aShortNumberIsNotCalled() throws Exception {
        ViewVoterActivity v = open("98765");
        v.findViewById(R.id.btnCall).performClick();
        // A five-digit number starts no call and shows phone_error_msg in an alert instead.
        assertNull(shadowOf(v).getNextStartedActivity());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(v.getString(R.string.phone_error_msg), shadowOf(error).getMessage().toString());
    }
}
