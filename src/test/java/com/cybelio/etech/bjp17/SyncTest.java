/*
 * Tests two-way sync between this device, IMEI-A, and a second device, IMEI-B, whose changes are
 * posted straight to the server through post. Each test seeds voter 1 and registers IMEI-B, queues
 * local changes through the group screen, and runs sync through the Survey Registration screen or
 * AutoSynch. The tests then check the local queue tbl_sync2017, what the server holds and two
 * settings rows. Settings row 7 holds the newest server change id this device has caught up to.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class SyncTest extends AppTestBase {

    @Before
    public void setUpSync() throws Exception {
        installDb();
        addVoter(1, "Patil", "Ram", 5, 12, "M", 40, "");
        // IMEI-A is registered only by tests that call setDevice for it; without that, the second
        // test shows its queue kept and voter changes skipped.
        server.setDevice("IMEI-B", "All", false);
        // Sync code reads the device id from this static, so it is set before each test; one test
        // blanks it to reach the missing-permission path.
        MyConstants.imeiNumber = "IMEI-A";
    }

    @Test
    public void sendsTheQueueAndAppliesAnotherDevicesChangeThenAsksOnlyForNewerOnes() throws Exception {
        server.setDevice("IMEI-A", "All", true);
        saveGroup("Volunteers");
        postFromB(change("Update", "tbl_voters", "mobile", "9822000000"));

        sync();
        assertEquals("0", query("SELECT count(*) FROM tbl_sync2017"));
        // B's change was posted first and took server id 1, so asking for entries after 1 returns
        // A's own group change as id 2, prefixed with its device id.
        String held = post("getSynch2017.php", "qid", "1");
        assertTrue(held, held.startsWith("2#IMEI-A#") && held.contains("Volunteers"));
        assertEquals("9822000000", query("SELECT mobile FROM tbl_voters WHERE _id=1"));
        assertEquals("1", query("SELECT count(*) FROM tbl_groups"));
        // Row 7 reaches 2, the id of A's own change; row 5 is 1 here but 0 in the unregistered
        // test.
        assertEquals("2", query("SELECT vale FROM tbl_settings WHERE _id=7"));
        assertEquals("1", query("SELECT vale FROM tbl_settings WHERE _id=5"));

        // A local edit is kept by the next sync and row 7 stays 2, so only ids above 2 are fetched
        // and B's older change is not applied again.
        sql("UPDATE tbl_voters SET mobile='9000000000' WHERE _id=1");
        sync();
        assertEquals("9000000000", query("SELECT mobile FROM tbl_voters WHERE _id=1"));
        assertEquals("2", query("SELECT vale FROM tbl_settings WHERE _id=7"));
    }

    @Test
    public void anUnregisteredDeviceKeepsItsQueueAndANonMasterSkipsVoterChanges() throws Exception {
        saveGroup("Volunteers");
        postFromB(change("Update", "tbl_voters", "mobile", "9822000000"));
        postFromB(change("Insert", "tbl_groups", "groupName", "Youth"));

        // An empty device id makes the sync screen stop with this toast before any sync.
        MyConstants.imeiNumber = "";
        Robolectric.buildActivity(SynchronizeActivity.class).setup();
        assertEquals("Please restart Application and Allow Read Phone State Permission to use This feature",
                ShadowToast.getTextOfLatestToast());

        MyConstants.imeiNumber = "IMEI-A";
        sync();
        // Unregistered, A keeps its one queued change and the server holds nothing after id 2, yet
        // B's group insert is applied while the voter update is not.
        assertEquals("1", query("SELECT count(*) FROM tbl_sync2017"));
        assertEquals("", post("getSynch2017.php", "qid", "2"));
        assertEquals("", query("SELECT mobile FROM tbl_voters WHERE _id=1"));
        assertEquals("1", query("SELECT count(*) FROM tbl_groups WHERE groupName='Youth'"));
        assertEquals("2", query("SELECT vale FROM tbl_settings WHERE _id=7"));
        assertEquals("0", query("SELECT vale FROM tbl_settings WHERE _id=5"));
    }

    @Test
    public void autoSynchSendsTheQueueAndAppliesRemoteChanges() throws Exception {
        server.setDevice("IMEI-A", "All", true);
        saveGroup("Volunteers");
        postFromB(change("Update", "tbl_voters", "mobile", "9822000000"));

        new AutoSynch(app).synchNow();
        // AutoSynch runs off the test thread, so the wait needs both the in-progress flag cleared
        // and the queue emptied.
        waitFor(() -> !MyConstants.synchInProgress && "0".equals(query("SELECT count(*) FROM tbl_sync2017")));
        assertTrue(post("getSynch2017.php", "qid", "1").contains("Volunteers"));
        assertEquals("9822000000", query("SELECT mobile FROM tbl_voters WHERE _id=1"));
        assertEquals("2", query("SELECT vale FROM tbl_settings WHERE _id=7"));
    }

    @Test
    public void aChangeThatFailsToApplyIsAskedForAgainAndNotSkipped() throws Exception {
        server.setDevice("IMEI-A", "All", true);
        postFromB(change("Update", "tbl_voters", "email", "ram@mail.in"));
        postFromB(change("Update", "tbl_voters", "mobile", "9822000000"));

        new AutoSynch(app).synchNow();
        waitFor(() -> !MyConstants.synchInProgress);
        sync();
        // The first change needs an email column that tbl_voters lacks, so row 7 stays 0 and
        // neither change counts as received.
        assertEquals("0", query("SELECT vale FROM tbl_settings WHERE _id=7"));

        // Once the column exists, the next sync asks again from the start and applies both
        // changes.
        sql("ALTER TABLE tbl_voters ADD COLUMN email TEXT");
        new AutoSynch(app).synchNow();
        waitFor(() -> !MyConstants.synchInProgress);
        assertEquals("ram@mail.in", query("SELECT email FROM tbl_voters WHERE _id=1"));
        assertEquals("9822000000", query("SELECT mobile FROM tbl_voters WHERE _id=1"));
        assertEquals("2", query("SELECT vale FROM tbl_settings WHERE _id=7"));
    }

    private void saveGroup(String name) {
        GroupCreationActivity a = Robolectric.buildActivity(GroupCreationActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txtGroupName)).setText(name);
        a.findViewById(R.id.btnSave).performClick();
        // Saving one group puts exactly one record in the local sync queue.
        assertEquals("1", query("SELECT count(*) FROM tbl_sync2017"));
    }

    private synchData change(String type, String tbl, String field, String value) {
        synchData s = new synchData();
        s.queryType = type;
        s.tbl = tbl;
        // partid 5 and pdfid 12 match the numbers setup gives voter 1, whose row the tests expect
        // each change to reach.
        s.laid = 276;
        s.partid = 5;
        s.pdfid = 12;
        s.tabFields.add(field);
        s.tabValues.add(value);
        return s;
    }

    private void postFromB(synchData s) throws Exception {
        assertTrue(post("saveSynch2017.php", "imei", "IMEI-B", "ques", JSON.toJSONString(s)).startsWith("Saved"));
    }

    /** Opens the sync screen as Survey Registration does and waits for its "Synch Completed" alert. */
    private void sync() throws Exception {
        SurveyRegistrationActivity reg = Robolectric.buildActivity(SurveyRegistrationActivity.class).setup().get();
        reg.findViewById(R.id.btnRegister).performClick();
        // Robolectric records rather than launches the register click's activity, so its intent is
        // taken and the sync screen built from it here.
        Intent next = shadowOf(reg).getNextStartedActivity();
        Robolectric.buildActivity(SynchronizeActivity.class, next).setup();
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "Synch Completed".equals(String.valueOf(shadowOf(d).getTitle()));
        });
        // Dismissing keeps the next sync's wait from matching this dialog while it still shows.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** Posts to the server stand-in as a device would and returns the decrypted reply. */
    private String post(String page, String... pairs) throws Exception {
        // Every request carries the app id and the cipher iv and key before the caller's
        // name-value pairs, whose values are URL-encoded.
        StringBuilder body = new StringBuilder("appid=" + app.getString(R.string.app_id).trim()
                + "&iv=" + MyConstants.getIv() + "&key=" + MyConstants.getKey());
        for (int i = 0; i < pairs.length; i += 2)
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(MyConstants.serverUrl + page).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole reply, which MCrypt decrypts before
            // it is read as UTF-8.
            return new String(new MCrypt().decrypt(in.useDelimiter("\\A").next()), "UTF-8");
        }
    }
}
