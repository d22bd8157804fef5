/*
 * Covers what HomeActivity does on start and from its menu. A start copies or imports the
 * database, checks the Active status and the licence key in tbl_settings, and shows a dialog
 * asking for the key. The menu is a grid fragment whose items open other screens or switch the
 * language. Several dialogs can be open at once, so the helpers look a dialog up by its message
 * and idle the main looper after each press so that dismissals and follow-up actions run.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.goka.blurredgridmenu.GridMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HomeActivityTest extends AppTestBase {

    /**
     * The menu grid is the root view of the fragment placed in main_frame.
     */
    private GridView grid(HomeActivity a) {
        return (GridView) a.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
    }

    private void click(GridView grid, int position) {
        // Passes the grid's child at the same index, which assumes the grid has laid out every
        // item up to that position.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Scans every dialog shown so far rather than just the latest, because the key request and the
     * block notice can both appear. Returns null when no message matches.
     */
    private static AlertDialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message(d).equals(text)) return (AlertDialog) d;
        }
        return null;
    }

    private void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of a view tree that returns the first EditText it finds, or null. This is
     * how the key dialog's input field is reached.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void firstStartCopiesTheDatabaseFromTheAssetsAndALaterStartOpensIt() throws Exception {
        // No installDb here, so the first start has to supply the database itself, and the
        // settings row it leaves is checked next.
        final HomeActivity a = startHome(null);
        waitFor(() -> dialogSaying("Request Code: 56438") != null);
        assertEquals("Active", query("SELECT vale FROM tbl_settings WHERE _id=3"));
        assertEquals(7, grid(a).getAdapter().getCount());
        assertNull(dialogSaying("This Application is Blocked"));
        assertFalse(a.isFinishing());

        // A voter added between the two starts must still be there afterwards. This shows the
        // second start opened the existing file instead of copying it again.
        addVoter(1, "Patil", "Ram", 1, 1, "M", 40, "");
        startHome(null);
        assertEquals("Request Code: 56438", message(ShadowDialog.getLatestDialog()));
        assertEquals("Ram", query("SELECT ename FROM tbl_voters WHERE _id=1"));
    }

    @Test
    public void importTakesTheDatabaseFromTheZipOnTheCard() throws Exception {
        installDb();
        addVoter(1, "Patil", "Ram", 1, 1, "M", 40, "");
        File db = app.getDatabasePath("sqdb.db3");
        // Packs the current database as the single entry sqdb.db3 in androidSarkar.zip at the root
        // of external storage. The local file is then deleted, so the only source is the zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(Environment.getExternalStorageDirectory(), "androidSarkar.zip")))) {
            zip.putNextEntry(new ZipEntry("sqdb.db3"));
            zip.write(Files.readAllBytes(db.toPath()));
        }
        app.deleteDatabase("sqdb.db3");
        // The "Import" value of _dlUrl makes the next start import from the zip. The pref is
        // cleared to "" once the import is done.
        setPref("_dlUrl", "Import");

        startHome(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Data Imported", ShadowToast.getTextOfLatestToast());
        assertNotNull(dialogSaying("Request Code: 56438"));
        assertEquals("Ram", query("SELECT ename FROM tbl_voters WHERE _id=1"));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("_dlUrl", null));
    }

    @Test
    public void anInactiveAppIsBlockedAndClosesOnOk() throws Exception {
        installDb();
        // Settings row 3 holds the Active flag; any other value, as here, brings up the block
        // dialog.
        sql("UPDATE tbl_settings SET vale='Inactive' WHERE _id=3");
        HomeActivity a = startHome(null);
        AlertDialog blocked = dialogSaying("This Application is Blocked");
        assertFalse(a.isFinishing());
        // The app stays open until OK is pressed on the block dialog.
        press(blocked, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutALicenceHomeAsksForTheKeyAndAWrongKeyClosesIt() throws Exception {
        installDb();
        HomeActivity a = startHome(null);
        AlertDialog ask = dialogSaying("Request Code: 56438");
        // The key field has no id used here, so it is found by walking the dialog's view tree.
        editText(ask.getWindow().getDecorView()).setText("WRONG");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        android.app.AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You cannot Continue Without Entering Key", shadowOf(refused).getMessage().toString());
        // A wrong key is not stored, so settings row 4 keeps an empty vale.
        assertEquals("", query("SELECT vale FROM tbl_settings WHERE _id=4"));
        assertFalse(a.isFinishing());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // The request code shown comes from valm in settings row 4. A stored key that is wrong
        // still leads to the key request.
        sql("UPDATE tbl_settings SET valm='12345', vale='WRONG' WHERE _id=4");
        startHome(null);
        assertEquals("Request Code: 12345", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void withNoDeviceIdHomeStillAsksForTheKey() throws Exception {
        installDb();
        // Built directly instead of through startHome, so it runs without a device id. The request
        // code is then only required to be digits.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(message(ShadowDialog.getLatestDialog()).matches("Request Code: \\d+"));
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        installDb();
        HomeActivity a = startHome(null);
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Exit?", message(ask));
        // The negative answer keeps Home open; only the positive one finishes it.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void gridOpensTheScreenOfEachItem() throws Exception {
        installDb();
        HomeActivity a = startHome(null);
        // The expected screens for the first six items. Item 2 reuses SearchActivity with nextForm
        // "Survey"; every other item carries no nextForm.
        Class<?>[] screens = {SearchActivity.class, YadiActivity.class, SearchActivity.class,
                GraphMenuActivity.class, SuvidhaActivity.class, SurveyRegistrationActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(grid(a), i);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i == 2 ? "Survey" : null, next.getStringExtra("nextForm"));
        }
    }

    @Test
    public void languageItemRestartsHomeInTheOtherLanguage() throws Exception {
        installDb();
        HomeActivity a = startHome(null);
        // Item 6 is the language switch, and its title names the other language.
        assertEquals("मराठी", ((GridMenu) grid(a).getAdapter().getItem(6)).getTitle());
        click(grid(a), 6);
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        // Starting Home from the restart intent shows the menu in Marathi, and item 6 now offers
        // English. Clicking it stores "en-US" in langPref.
        HomeActivity marathi = startHome(restart);
        assertEquals("शोधा", ((GridMenu) grid(marathi).getAdapter().getItem(0)).getTitle());
        assertEquals("English", ((GridMenu) grid(marathi).getAdapter().getItem(6)).getTitle());
        click(grid(marathi), 6);
        assertEquals("en-US", PreferenceManager.getDefaultSharedPreferences(app).getString("langPref", null));
    }
}
