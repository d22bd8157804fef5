/*
 * Robolectric tests that open the graph, settings and registration screens from Home and check
 * what each screen shows, stores or starts. Before each test the shadow telephony manager gets a
 * device id and the database is installed, and afterwards the two MyConstants fields that the
 * tests change are put back. The graph tests open the menu through graph() and read the chart's
 * data field by reflection. The download tests share downloadFrom, which enters a URL in settings,
 * confirms the dialog and follows Home into DbDownload. The folder tests share chooser().
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.goka.blurredgridmenu.GridMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

/** Home's grid items 3-5: graphs, settings (with the database download and the photo folder) and registration. */
public class ScreensTest extends AppTestBase {

    @Before
    public void setUpDevice() throws Exception {
        // The registration test expects this exact id after "IMEI: ".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        installDb();
    }

    @After
    public void resetSettings() {
        // The settings and folder tests write these static fields, so each test would otherwise
        // start from the last one's values.
        MyConstants.srHint = "Boothwise";
        MyConstants.voterPhotos = "";
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The position is the row index in graphList. The chart is not the first content child as soon
     * as the activity opens, so this polls until a bar or pie chart is in place.
     */
    private BarGraphActivity graph(int position) throws Exception {
        GraphMenuActivity menu = fromGrid(home(), 3, GraphMenuActivity.class);
        ((ListView) menu.findViewById(R.id.graphList)).performItemClick(null, position, position);
        final BarGraphActivity g = open(menu, BarGraphActivity.class);
        waitFor(() -> chart(g) instanceof BarChart || chart(g) instanceof PieChart);
        return g;
    }

    /**
     * The chart is expected to be the activity's whole content view, which is child 0 of
     * android.R.id.content.
     */
    private View chart(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void addVoters() {
        addVoter(1, "Patil", "Ram", 1, 1, "पुरुष", 30, "");
        addVoter(2, "Patil", "Sita", 1, 2, "स्त्री", 28, "");
        addVoter(3, "Shinde", "Hari", 1, 3, "पुरुष", 40, "");
    }

    /**
     * Copies each entry's y value into an array, so that whole series can be compared with
     * Arrays.equals.
     */
    private static float[] vals(List<? extends Entry> entries) {
        float[] v = new float[entries.size()];
        for (int i = 0; i < v.length; i++) v[i] = entries.get(i).getVal();
        return v;
    }

    @Test
    public void graphMenuDrawsTheVotersPerSurname() throws Exception {
        addVoters();
        BarGraphActivity g = graph(0);
        assertEquals("0", g.getIntent().getStringExtra("gid"));
        assertEquals("Surnamewise Voters", g.getIntent().getStringExtra("ghead"));
        // The chart keeps its data in the field "data". The two Patil voters and the one Shinde
        // voter give x values Patil, Shinde and bars 2, 1.
        BarData data = ReflectionHelpers.getField(chart(g), "data");
        assertEquals(Arrays.asList("Patil", "Shinde"), data.getXVals());
        assertTrue(Arrays.equals(new float[]{2, 1}, vals(data.getDataSets().get(0).getYVals())));
    }

    @Test
    public void colourGraphIsAPieAndBoothGraphSplitsMenAndWomen() throws Exception {
        addVoters();
        // Voter 3 becomes Green and voters 1 and 2 become Red, so the pie should have Green = 1
        // and Red = 2.
        sql("UPDATE tbl_voters SET color=CASE WHEN _id=3 THEN 'Green' ELSE 'Red' END");
        PieData pie = ReflectionHelpers.getField(chart(graph(1)), "data");
        assertEquals(Arrays.asList("Green", "Red"), pie.getXVals());
        assertTrue(Arrays.equals(new float[]{1, 2}, vals(pie.getDataSet().getYVals())));
        // Slice 1 is Red and takes the colour resource of the same name.
        assertEquals(app.getResources().getColor(R.color.Red), pie.getDataSet().getColor(1));

        // Row 5 is the booth graph. All three voters are in booth 1: Ram and Hari give 2 in the
        // "Male" set, and Sita gives 1 in the second set.
        BarData booths = ReflectionHelpers.getField(chart(graph(5)), "data");
        assertEquals(Arrays.asList("1"), booths.getXVals());
        assertEquals("Male", booths.getDataSets().get(0).getLabel());
        assertTrue(Arrays.equals(new float[]{2}, vals(booths.getDataSets().get(0).getYVals())));
        assertTrue(Arrays.equals(new float[]{1}, vals(booths.getDataSets().get(1).getYVals())));
    }

    @Test
    public void villageGraphCountsEachVillageEvenWithoutVoters() throws Exception {
        addVoters();
        // All voters go to village 1, while villages 2 and 3 get none. The expected x values show
        // village 1 labelled Other here, with bars 3, 0, 0.
        sql("UPDATE tbl_voters SET gid=1");
        sql("INSERT INTO tbl_gaon(_id,gaon,egaon) VALUES(2,'वाडी','Wadi'),(3,'पेठ','Peth')");
        BarData villages = ReflectionHelpers.getField(chart(graph(2)), "data");
        assertEquals(Arrays.asList("Other", "Wadi", "Peth"), villages.getXVals());
        assertTrue(Arrays.equals(new float[]{3, 0, 0}, vals(villages.getDataSets().get(0).getYVals())));
    }

    @Test
    public void savedSettingsAreReadBackByHomeSearchAndPrinting() throws Exception {
        // Row 4 is settings. Both spinners move to index 1, and the click toggles the print-header
        // checkbox.
        SuvidhaActivity s = fromGrid(home(), 4, SuvidhaActivity.class);
        ((Spinner) s.findViewById(R.id.spinYadiType)).setSelection(1);
        ((Spinner) s.findViewById(R.id.spinLang)).setSelection(1);
        ((CheckBox) s.findViewById(R.id.chkPrintHeader)).performClick();
        s.findViewById(R.id.btnSaveSettings).performClick();
        assertTrue(s.isFinishing());
        // Setting the statics back in memory means the checks below pass only if the screens read
        // the saved values back.
        MyConstants.srHint = "Boothwise";
        MyConstants.curLang = "en-US";

        HomeActivity home = open(s, HomeActivity.class);
        GridView grid = (GridView) ((ViewGroup) home.findViewById(R.id.main_frame)).getChildAt(0);
        // The Marathi title of the first grid item comes from the saved language choice.
        assertEquals("शोधा", ((GridMenu) grid.getAdapter().getItem(0)).getTitle());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(search.getString(R.string.prabhagNo), ((EditText) search.findViewById(R.id.inputWard)).getHint());
        Intent print = new Intent(app, BalajiBTActivity.class).putExtra("VINFO", "{}").putExtra("VFAMILY", "[]").putExtra("MSG", "x");
        // The checkbox toggle is read back by the printing screen as no header.
        assertFalse(Robolectric.buildActivity(BalajiBTActivity.class, print).setup().get().useHeader);
    }

    @Test
    public void aDatabaseDownloadedFromTheSettingsUrlReplacesTheOldOne() throws Exception {
        addVoters();
        final DbDownload dl = downloadFrom("http://127.0.0.1:" + server.getPort() + "/dbs.zip");
        waitFor(() -> dl.isFinishing());
        assertEquals("Database Downloaded", ShadowToast.getTextOfLatestToast());
        // The three voters added above are gone, which shows the downloaded database replaced the
        // old one.
        assertEquals("0", query("SELECT COUNT(*) FROM tbl_voters"));
        assertEquals("Active", query("SELECT vale FROM tbl_settings WHERE _id=3"));
        // The stored URL is emptied after the download.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("_dlUrl", null));
        // Opening HomeActivity from dl checks that DbDownload starts Home next.
        open(dl, HomeActivity.class);
    }

    @Test
    public void aFailedDownloadSaysSoAndForgetsTheUrl() throws Exception {
        // Nothing is served at none.zip, so the download fails, and the URL is still cleared.
        final DbDownload dl = downloadFrom("http://127.0.0.1:" + server.getPort() + "/none.zip");
        waitFor(() -> dl.isFinishing());
        assertEquals("Error while Database Download", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("_dlUrl", null));
    }

    @Test
    public void aDownloadedZipThatBreaksOffIsAnError() throws Exception {
        // The second server serves the first half of the real zip, so reading it ends partway
        // through the archive.
        byte[] zip = Files.readAllBytes(new File("target/assets/dbs.zip").toPath());
        File cut = new File(app.getFilesDir(), "cut.zip");
        Files.write(cut.toPath(), Arrays.copyOf(zip, zip.length / 2));
        AppServer halfServer = new AppServer(0, cut.getPath()).start();
        try {
            final DbDownload dl = downloadFrom("http://127.0.0.1:" + halfServer.getPort() + "/dbs.zip");
            waitFor(() -> dl.isFinishing());
            assertEquals("Error while Database Download", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally, so the server stops even when an assertion fails.
            halfServer.stop();
        }
    }

    /**
     * Shared flow for the download tests. It types the URL in settings, presses download, confirms
     * the dialog, and checks that the old database file is deleted before the download starts.
     */
    private DbDownload downloadFrom(String url) throws Exception {
        SuvidhaActivity s = fromGrid(home(), 4, SuvidhaActivity.class);
        ((EditText) s.findViewById(R.id.editDbUrl)).setText(url);
        s.findViewById(R.id.btnDownloadDb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that confirming the dialog posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getDatabasePath("sqdb.db3").exists());
        final HomeActivity home = open(s, HomeActivity.class);
        // Home starts the next activity only later, so this waits until a started activity is
        // queued before opening DbDownload.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return open(home, DbDownload.class);
    }

    @Test
    public void registrationShowsThisDeviceAndOpensSync() {
        // Settings row 5 holds the surveyor id shown below, and the "partids" preference gives the
        // allowed parts.
        sql("UPDATE tbl_settings SET vale='42' WHERE _id=5");
        setPref("partids", "1,2");
        SurveyRegistrationActivity r = fromGrid(home(), 5, SurveyRegistrationActivity.class);
        assertEquals("IMEI: 358240051111110", ((TextView) r.findViewById(R.id.txtImei)).getText().toString());
        assertEquals("App ID: bjp17", ((TextView) r.findViewById(R.id.txtAppId)).getText().toString());
        assertEquals("Surveyor ID: 42", ((TextView) r.findViewById(R.id.txtSurveyorId)).getText().toString());
        assertEquals("Allowed Parts: 1,2", ((TextView) r.findViewById(R.id.txtPartIds)).getText().toString());
        r.findViewById(R.id.btnRegister).performClick();
        // Pressing register starts SynchronizeActivity.
        assertEquals(SynchronizeActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theChosenPhotoFolderIsWhereHomeLooksForPhotos() {
        File photos = new File(Environment.getExternalStorageDirectory(), "VoterPhotos");
        photos.mkdirs();
        ChooseFolderActivity c = chooser();
        // Inside the "RDC" fragment, child 1 is the folder list and child 2 is a row of buttons.
        ViewGroup chooser = (ViewGroup) c.getSupportFragmentManager().findFragmentByTag("RDC").getView();
        ListView folders = (ListView) chooser.getChildAt(1);
        // Selects the VoterPhotos entry at its adapter position, then presses the second button of
        // the button row.
        folders.performItemClick(null, ((ArrayAdapter<String>) folders.getAdapter()).getPosition("VoterPhotos"), 0);
        ((ViewGroup) chooser.getChildAt(2)).getChildAt(1).performClick();
        c.findViewById(R.id.saveFolder).performClick();
        assertTrue(c.isFinishing());

        // Emptying the static first means the check passes only if Home reads the chosen folder
        // back from storage.
        MyConstants.voterPhotos = "";
        home();
        assertEquals(photos.getAbsolutePath(), MyConstants.voterPhotos);
    }

    @Test
    public void savingWithoutChoosingAFolderIsRefused() {
        ChooseFolderActivity c = chooser();
        ViewGroup chooser = (ViewGroup) c.getSupportFragmentManager().findFragmentByTag("RDC").getView();
        ((ViewGroup) chooser.getChildAt(2)).getChildAt(0).performClick();
        c.findViewById(R.id.saveFolder).performClick();
        assertEquals("Please select Path", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("photoPath", null));
    }

    /**
     * Settings, then the photo-folder button, then ChooseFolderActivity. Idling lets the chooser
     * fragment build its views before callers look them up.
     */
    private ChooseFolderActivity chooser() {
        SuvidhaActivity s = fromGrid(home(), 4, SuvidhaActivity.class);
        s.findViewById(R.id.btnPhotoFolder).performClick();
        ChooseFolderActivity c = open(s, ChooseFolderActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }
}
