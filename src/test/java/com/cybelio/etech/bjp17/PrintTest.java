/*
 * Prints a voter slip or a report either over Bluetooth or on a handheld's built-in printer. Setup
 * pairs a fake device and starts the Printer thread on the far end of its socket. That thread
 * records each raster image and answers it as done, and BalajiBTActivity waits for that reply
 * before going on. The Bluetooth tests move the main looper's clock until printing ends, then
 * check image sizes, trailing bytes and tbl_printDetails. The handheld tests check the call log of
 * V1Printer, and a failure toast when printBitmap throws.
 */
package com.cybelio.etech.bjp17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sunmi.impl.V1Printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Printing a voter's slip or a report on a Bluetooth printer, and on a handheld's built-in printer. */
public class PrintTest extends AppTestBase {
    /**
     * The address of the bonded fake printer; a saved MyConstants.btMAC equal to it skips the
     * device picker.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    /**
     * Started in setup and interrupted in teardown, so one printer serves each test.
     */
    private Printer printer;

    /** The printer at the other end of the socket: keeps the size of each raster image (GS v 0) it gets and answers it as done. */
    private static class Printer extends Thread {
        /**
         * Written on the printer thread and read by the test thread, hence a copy-on-write list.
         * Each entry is {bytes per row, rows}.
         */
        final List<int[]> images = new CopyOnWriteArrayList<>();
        /**
         * Every byte that is not part of an image, guarded by its own lock because both threads
         * use it.
         */
        final ByteArrayOutputStream other = new ByteArrayOutputStream();
        final BluetoothSocket socket;

        Printer(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            ShadowBluetoothSocket s = Shadow.extract(socket);
            // The socket's output sink yields what the app writes, and its input feeder supplies
            // what the app reads back.
            DataInputStream in = new DataInputStream(s.getOutputStreamSink());
            OutputStream replies = s.getInputStreamFeeder();
            try {
                while (true) {
                    int b = in.readUnsignedByte();
                    // Only 0x1D (GS) starts an image here; anything else is stored as a plain
                    // byte.
                    if (b != 0x1D) {
                        synchronized (other) { other.write(b); }
                        continue;
                    }
                    // The seven bytes after GS are the rest of the raster header. Indexes 3-4 hold
                    // the width in bytes and 5-6 the number of rows, both low byte first.
                    byte[] head = new byte[7];
                    in.readFully(head);
                    // For example, bytes 0x30 0x00 give 48 bytes per row, which is 384 dots. The
                    // bit data that follows is exactly rowBytes times rows long.
                    int rowBytes = (head[3] & 0xFF) | (head[4] & 0xFF) << 8, rows = (head[5] & 0xFF) | (head[6] & 0xFF) << 8;
                    byte[] bits = new byte[rowBytes * rows];
                    in.readFully(bits);
                    images.add(new int[]{rowBytes, rows});
                    // The print screen waits for this text after each image before sending the
                    // next part.
                    replies.write("SERIAL IMAGE PRINTING COMPLETED".getBytes());
                    replies.flush();
                }
            } catch (IOException e) {
                // interrupted at the end of the test
            }
        }

        /**
         * Returns a copy taken under the lock, so the test can read it while the thread keeps
         * writing.
         */
        byte[] otherBytes() {
            synchronized (other) { return other.toByteArray(); }
        }
    }

    @Before
    public void setUpPrinter() throws Exception {
        installDb();
        addVoter(5, "Patil", "Ram", 3, 7, "पुरुष", 40, "9000000005");
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("BTP-2");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The socket uses the standard Serial Port Profile UUID. The thread starts before any test
        // code runs, so it is ready when the app connects.
        printer = new Printer(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        printer.start();
    }

    @After
    public void tearDownPrinter() {
        // The interrupt and closed streams end the thread's read loop. btMAC is static, so it is
        // cleared for the next test.
        printer.interrupt();
        MyConstants.btMAC = "";
    }

    /** Runs the main looper with its clock moving (the print screen waits 0.5 s on each reply) until the condition holds. */
    private void waitPrinted(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 real seconds. Each turn sleeps 20 ms so the printer thread can run,
        // then moves the looper clock 100 ms so the print screen's 0.5 s waits pass.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The print button must start BalajiBTActivity, which is then built and set up so it begins
     * printing.
     */
    private BalajiBTActivity clickPrint(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent print = shadowOf(from).getNextStartedActivity();
        assertEquals(BalajiBTActivity.class.getName(), print.getComponent().getClassName());
        return Robolectric.buildActivity(BalajiBTActivity.class, print).setup().get();
    }

    /** Rows of the 2-inch (384 dot) image the app makes of the text. */
    private int textRows(String msg) {
        // The text is drawn 375 px wide and scaled to the printer's 384 dots, so the rows grow by
        // 384/375. For example, a 375-row bitmap becomes 384 rows.
        Bitmap text = new Converter().textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375);
        return text.getHeight() * 384 / 375;
    }

    private View row(ListView lv, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int c = 0; c < lv.getChildCount(); c++) {
            View v = lv.getChildAt(c);
            // Device list rows are TextViews themselves; report rows hold the text in tvYadiName.
            TextView t = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.tvYadiName);
            if (t.getText().toString().equals(text))
                return v;
        }
        throw new AssertionError("no row " + text);
    }

    private int lastByte() {
        byte[] b = printer.otherBytes();
        // Returns -1 when no plain bytes have arrived yet.
        return b.length == 0 ? -1 : b[b.length - 1];
    }

    private void click(ListView lv, View row) {
        int p = lv.getPositionForView(row);
        lv.performItemClick(row, p, lv.getItemIdAtPosition(p));
    }

    @Test
    public void aVoterSlipPrintsOnThePrinterChosenAndIsListedInReports() throws Exception {
        ViewVoterActivity voter = (ViewVoterActivity) openVoter(null);
        // The built-in printer button is hidden unless MyConstants.forMachine is set.
        assertEquals(View.GONE, voter.findViewById(R.id.btnMachinePrint).getVisibility());
        final BalajiBTActivity bt = clickPrint(voter, R.id.btnBTptint);
        String msg = bt.getIntent().getStringExtra("MSG");
        assertTrue(msg, msg.contains("Patil Ram"));

        // With no saved MAC the print screen first opens the device picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(bt).getNextStartedActivityForResult();
        assertEquals(BalajiDeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        BalajiDeviceListActivity list = Robolectric.buildActivity(BalajiDeviceListActivity.class, pick.intent).setup().get();
        ListView paired = (ListView) list.findViewById(R.id.lv_paired_devices);
        click(paired, row(paired, "BTP-2\n" + MAC));
        assertTrue(list.isFinishing());
        // Hands the picker's result back to the print screen, which stores the chosen address in
        // btMAC.
        shadowOf(bt).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(MAC, MyConstants.btMAC);

        waitPrinted(() -> bt.isFinishing());
        Bitmap header = BitmapFactory.decodeResource(app.getResources(), R.drawable.header);
        // With the header on, two images arrive, header then text, each 48 bytes (384 dots) wide.
        // The header keeps its aspect ratio at that width.
        assertEquals(2, printer.images.size());
        assertEquals(48, printer.images.get(0)[0]);
        assertEquals(header.getHeight() * 384 / header.getWidth(), printer.images.get(0)[1]);
        assertEquals(48, printer.images.get(1)[0]);
        assertEquals(textRows(msg), printer.images.get(1)[1]);
        // The print ends with a line feed, and the app then closes the socket.
        waitPrinted(() -> lastByte() == 0x0A && !printer.socket.isConnected());

        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // The slip print is logged with today's date in dd-MM-yyyy form and voter id 5.
        assertEquals(today + "|5", query("SELECT pdate||'|'||voterid FROM tbl_printDetails"));
        Intent i = new Intent(app, ListwiseYadiActivity.class).putExtra("YadiID", 23);
        final ListwiseYadiActivity reports = Robolectric.buildActivity(ListwiseYadiActivity.class, i).setup().get();
        waitFor(() -> reports.bindingData != null);
        click(reports.lv, row(reports.lv, today));
        Intent search = shadowOf(reports).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("PRINT_REPORT", search.getStringExtra("nextForm"));
        // The date row in report 23 reopens the search limited to the voters printed that day.
        assertEquals("tbl_voters._id IN (5)", search.getStringExtra("InWhr"));
    }

    @Test
    public void aReportPrintGoesStraightToTheSavedPrinterAndIsNotLogged() throws Exception {
        // One print record exists beforehand and PRINT_HEADER is off. The saved MAC makes the
        // print start without the picker.
        sql("INSERT INTO tbl_printDetails(pdate,voterid) VALUES('01-03-2024',5)");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PRINT_HEADER", false).commit();
        MyConstants.btMAC = MAC;
        Intent i = new Intent(app, ListwiseYadiActivity.class).putExtra("YadiID", 23);
        final ListwiseYadiActivity reports = Robolectric.buildActivity(ListwiseYadiActivity.class, i).setup().get();
        waitFor(() -> reports.bindingData != null);
        click(reports.lv, row(reports.lv, "01-03-2024"));
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        waitFor(() -> search.mAdapter != null);
        // In PRINT_REPORT mode the new voter button is relabelled as Print and prints the listed
        // voters.
        assertEquals(app.getString(R.string.print), ((TextView) search.findViewById(R.id.btnNewVoter)).getText().toString());

        final BalajiBTActivity bt = clickPrint(search, R.id.btnNewVoter);
        String msg = bt.getIntent().getStringExtra("MSG");
        assertTrue(msg, msg.contains("Patil Ram"));
        waitPrinted(() -> bt.isFinishing() && lastByte() == 0x0A);
        // Without the header only the text image is sent, and a report print adds no record, so
        // the count stays 1.
        assertEquals(1, printer.images.size());
        assertEquals(textRows(msg), printer.images.get(0)[1]);
        assertEquals("1", query("SELECT COUNT(*) FROM tbl_printDetails"));
    }

    @Test
    public void withBluetoothOffThePickerTurnsItOnAndOffersFoundPrinters() throws Exception {
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        // Even with a saved MAC, the picker opens here while Bluetooth is off and nothing is
        // bonded.
        MyConstants.btMAC = MAC;
        BalajiBTActivity bt = clickPrint(openVoter("Survey"), R.id.btnBTptint);
        ShadowActivity.IntentForResult pick = shadowOf(bt).getNextStartedActivityForResult();
        assertEquals(BalajiDeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());

        BalajiDeviceListActivity list = Robolectric.buildActivity(BalajiDeviceListActivity.class, pick.intent).setup().get();
        ShadowActivity.IntentForResult enable = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        ListView paired = (ListView) list.findViewById(R.id.lv_paired_devices);
        // While nothing is paired, the placeholder row can be tapped without closing the picker.
        click(paired, row(paired, app.getString(R.string.none_paired)));
        assertFalse(list.isFinishing());

        shadowOf(adapter).setEnabled(true);
        // Granting the enable request starts discovery.
        shadowOf(list).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("BTP-3");
        // Both found broadcasts arrive, but only BTP-3 ends up in the unpaired list, which then
        // has one row.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView unpaired = (ListView) list.findViewById(R.id.lv_unpaired_devices);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unpaired.getAdapter().getCount());
        click(unpaired, row(unpaired, "BTP-3\n66:77:88:99:AA:BB"));
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Choosing the found device returns its address under EXTRA_DEVICE_ADDRESS with RESULT_OK.
        assertEquals("66:77:88:99:AA:BB", shadowOf(list).getResultIntent().getStringExtra(BalajiDeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void aHandheldPrintsTheSlipOnItsBuiltInPrinter() throws Exception {
        // MyConstants.forMachine is static and switches both voter screens to the built-in
        // printer.
        MyConstants.forMachine = true;
        ViewVoterActivity voter = (ViewVoterActivity) openVoter(null);
        assertEquals(View.GONE, voter.findViewById(R.id.btnBTptint).getVisibility());
        voter.findViewById(R.id.btnMachinePrint).performClick();
        waitFor(() -> printerLog().contains("onRunResult:true"));
        // One transaction holds two bitmaps, a three-line feed and the commit, in that order.
        assertEquals(Arrays.asList("onReturnString:beginTransaction", "onReturnString:printBitmap", "onReturnString:printBitmap",
                "onReturnString:lineWrap 3", "onReturnString:commitTransaction", "onRunResult:true"), printerLog());
    }

    @Test
    public void aHandheldPrinterFailureIsReportedOnBothVoterScreens() throws Exception {
        MyConstants.forMachine = true;
        for (String nextForm : new String[]{null, "Survey"}) {
            Activity voter = openVoter(nextForm);
            // The screen's private printer field is replaced by reflection with a V1Printer whose
            // printBitmap throws. The failure has to become the toast on both voter screens.
            Field printerField = voter.getClass().getDeclaredField("printer");
            printerField.setAccessible(true);
            printerField.set(voter, new V1Printer(voter) {
                @Override
                public void printBitmap(Bitmap bitmap) {
                    throw new IllegalStateException("Out of paper");
                }
            });
            // The toast record is reset so that the previous screen's toast cannot satisfy the
            // wait.
            ShadowToast.reset();
            voter.findViewById(R.id.btnMachinePrint).performClick();
            waitFor(() -> "Print Request did not completed".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * Collects the messages V1Printer logs under its tag, in the order they were logged.
     */
    private List<String> printerLog() {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SunmiPrinterTest")) l.add(item.msg);
        return l;
    }
}
