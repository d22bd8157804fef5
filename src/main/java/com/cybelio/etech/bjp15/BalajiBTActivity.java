/*
 * Prints a slip for one voter on a Bluetooth printer and then closes. onCreate reads the voter,
 * family and message from JSON intent extras, logs a dated print record, registers the printer
 * listeners, and then connects either to the MAC address saved in MyConstants.btMAC or to one
 * picked in BalajiDeviceListActivity. printvSlip renders the message (plus an optional header
 * image) into bitmapArrayList. multipleImagePrint prints one bitmap per call, working from the end
 * of the list. Each time the printer reports that an image has finished, the data listener prints
 * the next one, using caseForLogoAck as a small state machine, until the last image is done and
 * the activity finishes.
 */
package com.cybelio.etech.bjp15;

import android.app.Activity;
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
    private static final int REQUEST_ENABLE_BT = 4;
    /**
     * The last bytes and text received from the printer, kept in static fields so they outlive
     * this instance.
     */
    public static byte[] readBuffer;
    public static String readString;
    /**
     * The last bytes and text sent to the printer, recorded by the data-sent listener.
     */
    public static byte[] writeBuffer;
    public static String writeString;
    Context ctx;
    VoterInfo voterInfo;
    /**
     * Print-chain state read when an image completes: 1 means more images remain, 2 means the last
     * image was sent and the activity should finish, and 0 means idle or already handled.
     */
    int caseForLogoAck = 0;
    /**
     * Index of the next bitmap to print, counted downward from the list size toward zero.
     */
    public static int imageCount;
    public ArrayList<Bitmap> bitmapArrayList = new ArrayList<Bitmap>();
    /**
     * Static so the delayed completion handler can dismiss it after the whole chain ends.
     */
    public static ProgressDialog pd;
    VoterInfo[] familyresults;
    String msg;
    boolean useHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_bt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = BalajiBTActivity.this;
        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        // Defaults to true, so the header image is printed unless the preference was explicitly
        // turned off.
        useHeader = sharedPrefs.getBoolean("PRINT_HEADER", true);

        voterInfo = gson.fromJson(extras.getString("VINFO"), VoterInfo.class);
        familyresults = gson.fromJson(extras.getString("VFAMILY"), VoterInfo[].class);
        msg = extras.getString("MSG");
        try {
            // A print record is stored only for a positive id, and any failure is swallowed so
            // that printing still goes ahead.
            if (voterInfo._id > 0) {
                Calendar calander = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String pdate = simpleDateFormat.format(calander.getTime());
                MyDbHelper myDbHelper = new MyDbHelper(ctx);
                HashMap<String, String> values = new HashMap<>();
                values.put("pdate", pdate);
                values.put("voterid", String.valueOf(voterInfo._id));
                myDbHelper.insertRecord(values, "tbl_printDetails");
            }
        }catch (Exception e){
        }
        // Listeners must be registered before connecting, so the connect callback and the
        // printer's replies are handled.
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
        // The device picker is shown when Bluetooth is off or no MAC has been saved yet; otherwise
        // the saved printer is reused and printing starts at once.
        if (!bluetoothPrinter.isBTOpen() || MyConstants.btMAC.isEmpty()) {
            Intent serverIntent = new Intent(this, BalajiDeviceListActivity.class);
            startActivityForResult(serverIntent, 1);
        } else {
            BluetoothDevice btd = bluetoothPrinter.getDevByMac(MyConstants.btMAC);
            bluetoothPrinter.connect(btd);
            printvSlip();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the device picker, and REQUEST_ENABLE_BT (4) re-registers the
        // listeners.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // Saving the picked MAC lets later slips skip the picker through the else
                    // branch of ConnectToBT.
                    MyConstants.btMAC = extras.getString(BalajiDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice btd = bluetoothPrinter.getDevByMac(MyConstants.btMAC);
                    bluetoothPrinter.connect(btd);
                    printvSlip();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "BLUETOOTH TURNED ON SUCCESSFULLY", Toast.LENGTH_SHORT).show();
                } else {
                    // If the user declines to turn on Bluetooth, the activity closes without
                    // printing.
                    finish();
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {

                    Uri contentUri = data.getData();
                    // The picked content URI is turned into a file path, because imagePrint is
                    // called here with a path.
                    String path = getRealPathFromURI(contentUri);
                    bluetoothPrinter.imagePrint(path, true);
                }
                break;
            case REQUEST_ENABLE_BT:
                initializeBluetoothListeners();
                break;

        }
    }

    /**
     * Builds the bitmap queue and starts the print chain. With the header on, the list holds
     * message at index 0 and header at index 1, so imageCount starts at 2 and the header is
     * printed first, then the message.
     */
    private void printvSlip() {
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.setCancelable(false);
        pd.show();
        if(useHeader) {
            // A header.jpg in the app's files directory overrides the bundled R.drawable.header.
            // The bundled image is used when the file is absent or cannot be opened.
            File pPicFile = new File(ctx.getFilesDir() + "/header.jpg");
            Bitmap bitmap = null;
            if (pPicFile.exists()) {
                Bitmap myBitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    myBitmap = BitmapFactory.decodeStream(new FileInputStream(pPicFile), null, options);
                    bitmap = myBitmap;
                } catch (FileNotFoundException fe) {
                    bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
            }
            Converter converter = new Converter();
            // The message is drawn as text at size 30 and width 375, then passed through the
            // printer's resize call like the header.
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(converter.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375),true)); //msg
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(bitmap,true)); // header
        }else{
            Converter converter = new Converter();
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(converter.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375),true)); //msg
        }
        (BalajiBTActivity.this).imageCount = BalajiBTActivity.this.bitmapArrayList.size();
        (BalajiBTActivity.this).multipleImagePrint();
    }

    /**
     * Prints one queued bitmap per call. The count is decremented before indexing, so the last
     * element goes first. Example: size 2 prints index 1 with state 1, then on the next call
     * prints index 0 and sets state 2 before clearing the list.
     */
    public void multipleImagePrint() {
        (BalajiBTActivity.this).caseForLogoAck = 1;
        if ((BalajiBTActivity.this).imageCount > 0)
            (BalajiBTActivity.this).imageCount--;
        (BalajiBTActivity.this).bluetoothPrinter.imagePrint((BalajiBTActivity.this).bitmapArrayList.get((BalajiBTActivity.this).imageCount), true);
        // Once the final image is sent, the state switches to 2 so the next completion message
        // ends the job. Clearing here is safe because the image was already handed to imagePrint.
        if ((BalajiBTActivity.this).imageCount == 0) {
            (BalajiBTActivity.this).caseForLogoAck = 2;
            (BalajiBTActivity.this).bitmapArrayList.clear();
        }
    }

    /**
     * Queries the content resolver and reads the MediaStore DATA column from the first row. If the
     * query returns no cursor, it falls back to the URI's own path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null)
            res = contentUri.getPath();
        else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }

    private void initializeBluetoothListeners() {
        commands = new BluetoothPrinterCommand();
        bluetoothPrinter.setBluetoothConnectionListener(new BluetoothPrinter.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(final String name, String address) {
                // On connection the printer is put into 2-inch mode and asked for its version
                // details. The reply is parsed in the FIRMWARE VERSION branch below.
                bluetoothPrinter.setBTP2INCH(true);
                bluetoothPrinter.sendDataToPrinter(commands.getPrinterVersionDetails());

            }

            @Override
            public void onDeviceDisconnected() {

            }

            @Override
            public void onDeviceConnectionFailed() {

            }
        });

        bluetoothPrinter.setOnDataReceivedListener(new BluetoothPrinter.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] readBuf, String readString) {
                BalajiBTActivity.readBuffer = readBuf;
                BalajiBTActivity.readString = readString;
                Log.d("Response", readString);
                // The printer announces each finished image with this text. The state is read
                // after a 500 ms delay, and case 1 waits another 500 ms before sending the next
                // image.
                if (readString.contains("SERIAL IMAGE PRINTING COMPLETED")) {
                    Log.d("PostDelay", String.valueOf((new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (BalajiBTActivity.this.caseForLogoAck) {
                                case 1:
                                    // The state is reset before scheduling, so a repeated
                                    // completion message during the delay falls to the default
                                    // branch instead of starting a second print.
                                    BalajiBTActivity.this.caseForLogoAck = 0;
                                    (new Handler()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            (BalajiBTActivity.this).multipleImagePrint();
                                        }
                                    }, 500L);
                                    break;
                                case 2:
                                    try {
                                        (BalajiBTActivity.this).bluetoothPrinter.sendDataToPrinter(BalajiBTActivity.this.commands.printSingleLineFeed());
                                        BalajiBTActivity.this.caseForLogoAck = 0;

                                        (BalajiBTActivity.this).pd.dismiss();
                                        (BalajiBTActivity.this).bluetoothPrinter.stop();
                                        // The last image has completed: the activity feeds one
                                        // line, closes the progress dialog, stops the printer
                                        // connection and finishes.
                                        BalajiBTActivity.this.finish();
                                    } catch (Exception e) {
                                    }
                                    break;
                                // Completion with no pending chain, for example an image printed
                                // through request code 3: the activity just feeds a line and
                                // closes the dialog.
                                default:
                                    (BalajiBTActivity.this).bluetoothPrinter.sendDataToPrinter(BalajiBTActivity.this.commands.printSingleLineFeed());
                                    BalajiBTActivity.this.caseForLogoAck = 0;
                                    (BalajiBTActivity.this).pd.dismiss();
                            }

                        }
                    }, 500L)));
                } else if (readString.contains("STATUS_READY")) {
                } else if (readString.contains("FIRMWARE VERSION")) {
                    String detStr = "";
                    // Copies characters from index 3 up to index 44, stopping at the first NUL
                    // char, and stores the result in upper case as the firmware string.
                    for (int i = 3; i < 45; ++i) {
                        if (readString.charAt(i) != 0)
                            detStr += readString.charAt(i);
                        else
                            break;
                    }
                    GlobalVariables.setFirmware(detStr.toString().toUpperCase());
                } else if (readString.contains("PAPER") || readString.contains("PLATEN") || readString.contains("BLUETOOTH")) {

                } else if (readString.contains("Battery Voltage")) {
                    // Only the first 23 characters of the reply are stored, in upper case. The
                    // current and assigned-current replies below are handled the same way.
                    GlobalVariables.setBattery(readString.substring(0, 23).toString().toUpperCase());
                    Toast.makeText(BalajiBTActivity.this, readString, Toast.LENGTH_SHORT).show();
                } else if (readString.contains("Current flowing")) {
                    GlobalVariables.setCurrent(readString.substring(0, 23).toString().toUpperCase());
                } else if (readString.contains("ASSIGNED CURRENT")) {
                    GlobalVariables.setASSIGNED(readString.substring(0, 23).toString().toUpperCase());
                }
            }
        });

        bluetoothPrinter.setOnDataSentListener(new BluetoothPrinter.OnDataSentListener() {
            @Override
            public void onDataSent(byte[] writeBuf, String writeString) {
                BalajiBTActivity.writeBuffer = writeBuf;
                BalajiBTActivity.writeString = writeString;
            }
        });

        bluetoothPrinter.setBluetoothStateListener(new BluetoothPrinter.BluetoothStateListener() {
            @Override
            public void onServiceStateChanged(int state) {
            }
        });
    }
}
