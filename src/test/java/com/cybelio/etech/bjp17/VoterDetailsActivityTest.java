/*
 * Drives the survey screen for voter 1, reached from Search mode 2. On it, list dialogs, date
 * pickers and text dialogs edit caste, occupation, dates, native place, Aadhaar, mobile, a new
 * address, the dead flag and the home location. voterOne prepares data and a GPS fix, and open
 * waits for the screen's two background loads. The helpers pick, date and enter each drive one
 * kind of dialog. Tests compare the tbl_voters row and queued sync records, check the slip share,
 * refuse short inputs and make the new-address popup wait for the area list.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoterDetailsActivityTest extends AppTestBase {

    /** Voter 1 (voter 2 in its family) opened from Home's Survey item and Search, at a GPS fix of 18.52,73.85. */
    private VoterDetailsActivity open() throws Exception {
        final VoterDetailsActivity d = Robolectric.buildActivity(VoterDetailsActivity.class, voterOne()).setup().get();
        // Both the family adapter and the area address list load in the background, and the
        // dialogs the tests open need both.
        waitFor(() -> d.mAdapter != null && d.AreaAddress != null);
        return d;
    }

    /** The intent with which Search opens voter 1's survey screen. */
    private Intent voterOne() throws Exception {
        installDb();
        sql("INSERT INTO tbl_jat(jid,jatm,jate) VALUES(2,'मराठा','Maratha')");
        sql("INSERT INTO tbl_occupation(oid,occum,occue) VALUES(2,'शेतकरी','Farmer')");
        addVoter(1, "Patil", "Ram", 1, 1, "पुरुष", 40, "");
        addVoter(2, "Patil", "Sita", 1, 2, "स्त्री", 35, "");
        sql("UPDATE tbl_voters SET fid=1 WHERE _id=2");
        Intent next = SearchActivityTest.tap(SearchActivityTest.openSearch(this, 2), 0);
        // Mode 2 of Search must lead to this survey screen rather than the view screen.
        assertEquals(VoterDetailsActivity.class.getName(), next.getComponent().getClassName());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // The fix becomes the GPS last known location and the manager is stored in MyConstants;
        // the location button then saves 18.52,73.85.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MyConstants.locationManager = lm;
        return next;
    }

    private static String text(VoterDetailsActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Clicks the view, waits for the list dialog and picks the row with that name. */
    private void pick(final VoterDetailsActivity d, int id, String name) throws Exception {
        d.findViewById(id).performClick();
        waitFor(() -> d.Kdialog.isShowing());
        ListView lv = d.karyalv;
        for (int p = 0; p < lv.getCount(); p++) {
            View row = lv.getAdapter().getView(p, null, lv);
            if (((TextView) row.findViewById(R.id.tvYadiName)).getText().toString().equals(name))
                lv.performItemClick(row, p, p);
        }
    }

    private void date(VoterDetailsActivity d, int id, int year, int month, int day) {
        d.findViewById(id).performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based: updateDate(1990, 2, 5) is 5 March 1990, shown as 05-03-1990 and
        // stored as 1990-03-05.
        dlg.updateDate(year, month, day);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the dialog's callback finish before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and answers its text dialog. */
    private void enter(VoterDetailsActivity d, int id, String value) {
        d.findViewById(id).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dlg).getView()).setText(value);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void surveyEditsAreSavedAndQueued() throws Exception {
        VoterDetailsActivity d = open();
        pick(d, R.id.txtDetailsCast, "Maratha");
        pick(d, R.id.txtDetailsOccupation, "Farmer");
        assertEquals("Maratha", text(d, R.id.txtDetailsCast));
        date(d, R.id.txtDetailsBirthdate, 1990, 2, 5);
        date(d, R.id.txtDetailsAniversary, 2015, 10, 21);
        assertEquals("05-03-1990", text(d, R.id.txtDetailsBirthdate));
        enter(d, R.id.txtDetailsNative, "Pune");
        enter(d, R.id.txtDetailsAdhar, "123456789012");
        enter(d, R.id.btnAddMobile, "9123456780");
        d.findViewById(R.id.btnSaveData).performClick();

        d.findViewById(R.id.btnNewAddress).performClick();
        Dialog addr = ShadowDialog.getLatestDialog();
        ((EditText) addr.findViewById(R.id.popuptext)).setText("Flat 4 MG Road");
        addr.findViewById(R.id.btnPopupSave).performClick();
        // The typed address is shown joined to the area name Other and stored as newaddr with aid
        // 1.
        assertEquals("Flat 4 MG Road-Other", text(d, R.id.txtDetailsNewAddress));
        d.findViewById(R.id.txtDetailsDead).performClick();
        d.findViewById(R.id.btnLocation).performClick();

        // Expected row: jid and oid 2 from the picks, ISO dates, the entered fields, the new
        // address with aid 1, isdead true after one tap and the GPS fix as lat,long.
        assertEquals("2|2|1990-03-05|2015-11-21|Pune|123456789012|9123456780|Flat 4 MG Road|1|true|18.52,73.85",
                query("SELECT jid||'|'||oid||'|'||birthdate||'|'||aniversary||'|'||native||'|'||adhar||'|'||mobile||'|'"
                        + "||newaddr||'|'||aid||'|'||isdead||'|'||homelocation FROM tbl_voters WHERE _id=1"));
        // The new address queues one record carrying both area name and address as comma-separated
        // fields and values.
        assertEquals(Arrays.asList("1:jat=Maratha", "1:occupation=Farmer", "1:birthdate=1990-03-05",
                "1:aniversary=2015-11-21", "1:native=Pune", "1:adhar=123456789012", "1:mobile=9123456780",
                "1:aname,newaddr=Other,Flat 4 MG Road", "1:isdead=true", "1:homelocation=18.52,73.85"), queued());
    }

    @Test
    public void theNewAddressPopupWaitsForTheAreaList() throws Exception {
        Intent next = voterOne();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are collected instead of run, so the area list stays unloaded until the loop
        // below runs them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        final VoterDetailsActivity d = Robolectric.buildActivity(VoterDetailsActivity.class, next).setup().get();
        Dialog before = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnNewAddress).performClick();
        // With no area list the button opens no dialog, so the latest dialog is still the one from
        // before.
        assertSame(before, ShadowDialog.getLatestDialog());
        for (Runnable load : loads) load.run();
        waitFor(() -> d.AreaAddress != null);
        d.findViewById(R.id.btnNewAddress).performClick();
        // After the loads, the popup opens and shows its area spinner.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.popupspinner).isShown());
    }

    @Test
    public void theSlipIsSharedAsAnImageThatOtherAppsCanRead() throws Exception {
        VoterDetailsActivity d = open();
        d.findViewById(R.id.btnWhatsApp).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The share's stream must open through the content resolver with a size above zero.
        try (Cursor shared = app.getContentResolver().query((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertTrue(shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void shortAadhaarAndMobileAreRefusedAndNothingIsSaved() throws Exception {
        VoterDetailsActivity d = open();
        enter(d, R.id.txtDetailsAdhar, "12345");
        // A five-digit Aadhaar is rejected at entry with a toast.
        assertEquals("Adhar Should be atleast 11 digit Long", ShadowToast.getTextOfLatestToast());
        enter(d, R.id.btnAddMobile, "98765");
        assertEquals("Number Should be atleast 10 digit Long", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btnSaveData).performClick();
        // Nothing rejected reaches the row: adhar stays null, mobile keeps the empty string
        // addVoter gave it, and no sync record is queued.
        assertNull(query("SELECT adhar FROM tbl_voters WHERE _id=1"));
        assertEquals("", query("SELECT mobile FROM tbl_voters WHERE _id=1"));
        assertEquals(Arrays.asList(), queued());
    }
}
