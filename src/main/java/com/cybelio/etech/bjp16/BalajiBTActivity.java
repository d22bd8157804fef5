/*
 * Prints a voter slip on a Bluetooth printer through the BluetoothPrinter library, then closes
 * itself. onCreate decodes the voter, family and message extras, records the print in
 * tbl_printDetails, installs the printer listeners and connects. It connects either straight to
 * the saved MAC or to one returned by BalajiDeviceListActivity. printvSlip renders the message,
 * and optionally a header image, into bitmaps, and multipleImagePrint sends them one at a time
 * from the end of bitmapArrayList. Each later image is sent only after the printer answers "SERIAL
 * IMAGE PRINTING COMPLETED"; caseForLogoAck, imageCount and the static progress dialog carry that
 * state between printer callbacks.
 */
package com.cybelio.etech.bjp16;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.dorlavel.android.bluetoothprinter.BluetoothPrinter;
import com.dorlavel.android.bluetoothprinter.BluetoothPrinterCommand;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BalajiBTActivity extends AppCompatActivity {

    private BluetoothPrinter bluetoothPrinter = null;
    private BluetoothPrinterCommand commands;
    /**
     * Last bytes and text received from the printer, kept static so they are shared across
     * instances and outlive this activity.
     */
    public static byte[] readBuffer;
    public static String readString;
    /**
     * Last bytes and text sent to the printer, updated by the data-sent listener.
     */
    public static byte[] writeBuffer;
    public static String writeString;
    /**
     * Progress dialog shown by printvSlip and dismissed by the print-completion handler.
     */
    public static ProgressDialog pd;
    Context ctx;
    VoterInfo voterInfo;
    VoterInfo[] familyresults;
    String msg;
    private static final int REQUEST_ENABLE_BT = 4;
    boolean useHeader;
    /**
     * Bitmaps queued for printing; they print from the last index down to index 0, and the list is
     * then cleared.
     */
    public ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    /**
     * Number of queued images not yet handed to the printer, also used as the index of the next
     * one to send.
     */
    public static int imageCount;
    /**
     * Print-completion state read by the data listener: 1 means more images remain, 2 means the
     * last image has been sent, and 0 means no multi-image job is waiting.
     */
    int caseForLogoAck = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_bt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = this;

        Bundle oBundle = getIntent().getExtras();
        Gson gson = new Gson();
        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Header printing defaults to on when the preference has never been set.
        useHeader = sp1.getBoolean("PRINT_HEADER", true);
        voterInfo = gson.fromJson(oBundle.getString("VINFO"), VoterInfo.class);
        familyresults = gson.fromJson(oBundle.getString("VFAMILY"), VoterInfo[].class);
        msg = oBundle.getString("MSG");

        // Logs one print per voter with today's date as dd-MM-yyyy and the voter _id, only when
        // the _id is positive; any exception here is dropped so printing still goes ahead.
        try {
            if (voterInfo._id > 0) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                MyDbHelper db = new MyDbHelper(ctx);
                HashMap<String, String> map = new HashMap<>();
                map.put("pdate", df.format(c.getTime()));
                map.put("voterid", String.valueOf(voterInfo._id));
                db.insertRecord(map, "tbl_printDetails");
            }
        } catch (Exception e) {

        }

        // Listeners are installed before connecting so the connection and data callbacks are in
        // place when the printer answers.
        initialiseBalaji();
        ConnectToBT();
    }

    private void initialiseBalaji() {
        bluetoothPrinter = new BluetoothPrinter(this);
        if (!bluetoothPrinter.isAvailable()) {
            Toast.makeText(this, "Bluetooth is Not Available", Toast.LENGTH_SHORT).show();
            finish();
        }
        initializeBluetoothListeners();
    }

    private void ConnectToBT() {
        // A remembered MAC with Bluetooth already on skips device selection; otherwise the list
        // activity is opened with request code 1, and printing waits for its result.
        if (bluetoothPrinter.isBTOpen() && !MyConstants.btMAC.isEmpty()) {
            BluetoothDevice device = bluetoothPrinter.getDevByMac(MyConstants.btMAC);
            bluetoothPrinter.connect(device);
            printvSlip();
        } else {
            startActivityForResult(new Intent(this, BalajiDeviceListActivity.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The chosen address is stored in MyConstants.btMAC so later prints in this
                    // process connect directly.
                    MyConstants.btMAC = data.getExtras().getString(BalajiDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice device = bluetoothPrinter.getDevByMac(MyConstants.btMAC);
                    bluetoothPrinter.connect(device);
                    printvSlip();
                }
                break;

            // Request code 2 handles a Bluetooth enable prompt, and a refusal closes the activity.
            case 2:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "BLUETOOTH TURNED ON SUCCESSFULLY", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;

            // Request code 3 prints an image picked by the user, after resolving its URI to a file
            // path.
            case 3:

                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    String path = getRealPathFromURI(selectedImage);
                    bluetoothPrinter.imagePrint(path, true);
                }
                break;

            case REQUEST_ENABLE_BT:
                initializeBluetoothListeners();
                break;
        }
    }

    private void printvSlip() {
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.setCancelable(false);
        pd.show();

        // With the header on, the queue is [message, header]; because multipleImagePrint works
        // from the end, the header prints first and the message second.
        if (useHeader) {
            File header = new File(ctx.getFilesDir() + "/header.jpg");
            Bitmap mBitHeader = null;
            // A saved header.jpg in the app's files directory takes precedence over the bundled
            // header drawable, which is also used if the file cannot be opened.
            if (header.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    Bitmap bMap = BitmapFactory.decodeStream(new FileInputStream(header), null, opt);
                    mBitHeader = bMap;
                } catch (FileNotFoundException e) {
                    mBitHeader = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
                }

            } else {
                mBitHeader = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
            }

            Converter cvt = new Converter();

            // The message text is rendered to a bitmap by Converter and scaled with
            // resizeImageHeightTo2Inch before queueing.
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(cvt.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375), true));
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(mBitHeader, true));
        } else {
            Converter cvt = new Converter();
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(cvt.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375), true));
        }

        imageCount = bitmapArrayList.size();
        multipleImagePrint();
    }

    /**
     * Decrements imageCount, then prints that index. With two images, the first call prints index
     * 1 and leaves caseForLogoAck at 1; the next call prints index 0, sets caseForLogoAck to 2 and
     * clears the queue. With one image, the single call goes straight to state 2.
     */
    public void multipleImagePrint() {
        caseForLogoAck = 1;
        if (imageCount > 0) {
            imageCount = imageCount - 1;
        }
        bluetoothPrinter.imagePrint(bitmapArrayList.get(imageCount), true);
        if (imageCount == 0) {
            caseForLogoAck = 2;
            bitmapArrayList.clear();
        }
    }

    /**
     * Returns the MediaStore DATA column of the first row for the URI; when the resolver returns
     * no cursor, the URI's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null)
            return contentUri.getPath();
        else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String s = cursor.getString(idx);
            cursor.close();
            return s;
        }
    }

    private void initializeBluetoothListeners() {
        commands = new BluetoothPrinterCommand();
        bluetoothPrinter.setBluetoothConnectionListener(new BluetoothPrinter.BluetoothConnectionListener() {

            public void onDeviceDisconnected() {

            }

            public void onDeviceConnected(String deviceName,
                                          String deviceAddress) {
                // On connect the printer is switched to 2-inch mode and asked for its version
                // details, and the reply is parsed in onDataReceived.
                bluetoothPrinter.setBTP2INCH(true);
                bluetoothPrinter.sendDataToPrinter(commands
                        .getPrinterVersionDetails());

            }

            public void onDeviceConnectionFailed() {
            }
        });

        bluetoothPrinter.setOnDataReceivedListener(new BluetoothPrinter.OnDataReceivedListener() {

            public void onDataReceived(byte[] data, String message) {
                BalajiBTActivity.readBuffer = data;
                BalajiBTActivity.readString = message;

                Log.d("Response", message);
                // Each completed image is handled after a 500 ms delay. State 1 waits another 500
                // ms and sends the next image. State 2 feeds one line, dismisses the dialog, stops
                // the printer and finishes the activity. State 0 only feeds a line and dismisses
                // the dialog.
                if (message.contains("SERIAL IMAGE PRINTING COMPLETED")) {

                    boolean gh = new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (caseForLogoAck) {

                                case 1:
                                    // The state is reset before the next send, and
                                    // multipleImagePrint sets it again when that send happens.
                                    caseForLogoAck = 0;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            multipleImagePrint();
                                        }
                                    }, 500);
                                    break;
                                case 2:

                                    try {
                                        bluetoothPrinter.sendDataToPrinter(commands.printSingleLineFeed());
                                        caseForLogoAck = 0;
                                        pd.dismiss();
                                        bluetoothPrinter.stop();
                                        finish();
                                    } catch (Exception s) {

                                    }

                                    break;
                                default:
                                    bluetoothPrinter.sendDataToPrinter(commands.printSingleLineFeed());
                                    caseForLogoAck = 0;
                                    pd.dismiss();
                                    break;

                            }

                        }
                    }, 500);
                    Log.d("PostDelay", String.valueOf(gh));

                } else if (message.contains("STATUS_READY")) {

                } else if (message.contains("FIRMWARE VERSION")) {
                    // Firmware text is taken from character index 3 up to index 44, stopping early
                    // at the first NUL, then stored upper-cased.
                    String fw = "";
                    for (int i = 3; i < 45; i++) {
                        if (message.charAt(i) != '\0')
                            fw += message.charAt(i);
                        else
                            break;
                    }

                    GlobalVariables.setFirmware(fw.toString().toUpperCase());
                } else if ((message.contains("PAPER") ||
                        message.contains("PLATEN") ||
                        message.contains("BLUETOOTH"))) {
                    // Printer status messages are not handled here
                } else if (message.contains("Battery Voltage")) {
                    // The first 23 characters of the reply are stored upper-cased in
                    // GlobalVariables; the current and assigned-current replies below are sliced
                    // the same way.
                    GlobalVariables.setBattery(message.substring(0, 23).toString().toUpperCase());
                    Toast.makeText(BalajiBTActivity.this, message, Toast.LENGTH_SHORT).show();
                } else if (message.contains("Current flowing")) {
                    GlobalVariables.setCurrent(message.substring(0, 23).toString().toUpperCase());
                } else if (message.contains("ASSIGNED CURRENT")) {
                    GlobalVariables.setASSIGNED(message.substring(0, 23).toString().toUpperCase());
                }

            }
        });

        bluetoothPrinter.setOnDataSentListener(new BluetoothPrinter.OnDataSentListener() {
            public void onDataSent(byte[] data, String message) {
                BalajiBTActivity.writeBuffer = data;
                BalajiBTActivity.writeString = message;
            }
        });

        bluetoothPrinter.setBluetoothStateListener(new BluetoothPrinter.BluetoothStateListener() {
            public void onServiceStateChanged(int state) {
            }
        });
    }

}
