/*
 * Robolectric tests of the drawer's SMS screens: the gateway URL and template screens, and the
 * booth-range lists that send text SMS or slips. Setup adds four voters. Voter 3 has no mobile,
 * and voter 4 is moved to booth 3, outside the range 1 to 2 used below. load, listed and tick are
 * static helpers. send reads ShadowSmsManager's last multipart message after clearing it, so null
 * means nothing was sent.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawer items SMS (gateway URL, message template), Text SMS and Text Slip. */
public class SmsBroadcastTest extends AppTestBase {

    @Before
    public void setUpVoters() throws Exception {
        installDb();
        addVoter(1, "Patil", "Ram", 1, 1, "M", 40, "9876543210");
        addVoter(2, "Patil", "Sita", 1, 2, "F", 35, "9876543211");
        addVoter(3, "Shinde", "Hari", 1, 3, "M", 50, "");
        addVoter(4, "Jadhav", "Ganesh", 1, 4, "M", 30, "9876543212");
        sql("UPDATE tbl_voters SET boothID=3 WHERE _id=4");
    }

    /** Types the booth range, presses Load: the ids of the voters listed. */
    static List<Integer> load(Activity a, String from, String to) {
        ((EditText) a.findViewById(R.id.inputWardFrom)).setText(from);
        ((EditText) a.findViewById(R.id.inputWardTo)).setText(to);
        a.findViewById(R.id.btnLoad).performClick();
        return listed(a);
    }

    static List<Integer> listed(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        groupAllocationAdapter ad = (groupAllocationAdapter) ((RecyclerView) a.findViewById(R.id.recycler_searchName)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        // Gives an empty list while the recycler has no adapter.
        for (int i = 0; ad != null && i < ad.getItemCount(); i++) ids.add(ad.getItem(i)._id);
        return ids;
    }

    /** Clicks the checkbox of the listed row. */
    static void tick(Activity a, int row) {
        RecyclerView rv = a.findViewById(R.id.recycler_searchName);
        // The click goes to the row's checkbox, not the row itself.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.chkSelected).performClick();
    }

    private ShadowSmsManager.TextMultipartParams send(Activity a) {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clearing first keeps a message from an earlier send from being read as this one.
        sms.clearLastSentMultipartTextMessageParams();
        a.findViewById(R.id.btnSend).performClick();
        return sms.getLastSentMultipartTextMessageParams();
    }

    @Test
    public void smsItemShowsAndSavesTheGatewayUrlAndOpensTheTemplate() {
        // Settings row 8 holds the gateway URL.
        sql("UPDATE tbl_settings SET vale='http://127.0.0.1/old' WHERE _id=8");
        SMSAPIActivity a = fromDrawer(R.id.nav_sms, SMSAPIActivity.class);
        EditText url = a.findViewById(R.id.inputSmsUrl);
        assertEquals("http://127.0.0.1/old", url.getText().toString());
        // The surrounding spaces are trimmed before the URL is saved.
        url.setText(" http://127.0.0.1/send?to= ");
        a.findViewById(R.id.btnSaveApi).performClick();
        assertEquals("SMS API saved to Database", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1/send?to=", query("SELECT vale FROM tbl_settings WHERE _id=8"));
        a.findViewById(R.id.btnSmsTemplate).performClick();
        assertEquals(SMSConfigActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textSmsGoesToEachTickedVoterWithAMobileInTheBoothsAndGroup() throws Exception {
        sql("INSERT INTO tbl_groups VALUES(1,'Friends','Active'),(2,'Family','Active')");
        sql("UPDATE tbl_voters SET groupId=2 WHERE _id=2");
        SamparkBroadcastActivity a = fromDrawer(R.id.nav_TextSMS, SamparkBroadcastActivity.class);
        assertEquals("NORMAL", a.getIntent().getStringExtra("SMSTYPE"));
        // Voter 3 is in range but has no mobile, and voter 4 is in booth 3, so only voters 1 and 2
        // are listed.
        assertEquals(Arrays.asList(1, 2), load(a, "1", "2"));
        tick(a, 0);
        // A ticked voter with an empty message sends nothing and shows a toast.
        assertNull(send(a));
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.inputMessage)).setText("Vote on Sunday");
        assertSms("9876543210", "Vote on Sunday", send(a));
        assertEquals("1 SMS Sent", ShadowToast.getTextOfLatestToast());
        tick(a, 1);
        // With rows 0 and 1 ticked, the toast counts 2 SMS. The shadow keeps only the last one,
        // which goes to Sita.
        assertSms("9876543211", "Vote on Sunday", send(a));
        assertEquals("2 SMS Sent", ShadowToast.getTextOfLatestToast());

        ((Spinner) a.findViewById(R.id.spinGroup)).setSelection(1);
        // Spinner index 1 is Family, the group voter 2 was moved into. The list reloads later,
        // hence the wait.
        waitFor(() -> listed(a).equals(Arrays.asList(2)));
        assertSms("9876543211", "Vote on Sunday", send(a));
        assertEquals("1 SMS Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateSavedInSmsConfigIsTheSlipSmsOfEachVoter() {
        SMSAPIActivity api = fromDrawer(R.id.nav_sms, SMSAPIActivity.class);
        api.findViewById(R.id.btnSmsTemplate).performClick();
        SMSConfigActivity cfg = open(api, SMSConfigActivity.class);
        EditText editor = cfg.findViewById(R.id.msgEditor);
        assertTrue(editor.getText().toString().startsWith("Dear #NAME#,"));
        assertTrue(!editor.getText().toString().contains("#CANDIDATE#") && !editor.getText().toString().contains("#SYMBOL#"));
        // The cursor is placed at the end, so the chunk chosen at spinner index 3 (#SRNO#) is
        // inserted after "serial".
        editor.setText("Hello #NAME#, booth #BOOTHID#, serial");
        editor.setSelection(editor.length());
        ((Spinner) cfg.findViewById(R.id.insertData)).setSelection(3);
        cfg.findViewById(R.id.btnInsertChunk).performClick();
        cfg.findViewById(R.id.btnSaveMsgTemplate).performClick();
        // The editor started without candidate and symbol placeholders, so saving adds them as two
        // more lines.
        assertEquals("Hello #NAME#, booth #BOOTHID#, serial #SRNO#\n#CANDIDATE#\n#SYMBOL#", query("SELECT msg FROM tbl_msgs WHERE mid=1"));
        assertTrue(cfg.isFinishing());

        SamparkBroadcastActivity a = fromDrawer(R.id.nav_textSlip, SamparkBroadcastActivity.class);
        assertEquals("SLIP", a.getIntent().getStringExtra("SMSTYPE"));
        load(a, "1", "2");
        tick(a, 0);
        // #NAME# becomes surname and first name, #BOOTHID# and #SRNO# become 1 and 1, and the two
        // added lines become Candidate Name and Party Symbol.
        assertSms("9876543210", "Hello Patil Ram, booth 1, serial 1\nCandidate Name\nParty Symbol", send(a));
        // Clicking row 0 again unticks it, so only Sita is sent to and the toast counts 1.
        tick(a, 0);
        tick(a, 1);
        assertSms("9876543211", "Hello Patil Sita, booth 1, serial 2\nCandidate Name\nParty Symbol", send(a));
        assertEquals("1 SMS Sent", ShadowToast.getTextOfLatestToast());
    }

    private static void assertSms(String to, String text, ShadowSmsManager.TextMultipartParams sms) {
        assertEquals(to, sms.getDestinationAddress());
        // A long text is sent in parts, so the parts are joined before comparing.
        assertEquals(text, String.join("", sms.getParts()));
    }
}
