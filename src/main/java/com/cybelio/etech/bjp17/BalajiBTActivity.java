/*
 * Runs the print flow for one voter slip: it reads the voter, family and message passed in the
 * launching intent, records the print in a local table, then connects to a Bluetooth printer and
 * prints the message, optionally below a header image. If Bluetooth is off or no printer address
 * is saved, it first asks BalajiDeviceListActivity for one and connects when that result comes
 * back. The slip is printed as a queue of bitmaps: each "SERIAL IMAGE PRINTING COMPLETED" reply
 * from the printer advances the queue, and the state field caseForLogoAck decides whether to print
 * the next bitmap or feed paper, dismiss the progress dialog, stop the printer and close the
 * screen.
 */
package com.cybelio.etech.bjp17;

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
import com.dorlavel.android.bluetoothprinter.BluetoothPrinterConstants;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BalajiBTActivity extends AppCompatActivity{
    private static final int REQUEST_ENABLE_BT = 4;
    private BluetoothPrinter mBTP = null;
    /**
     * Static holders for the last bytes and text received from the printer and sent to it, filled
     * by the data listeners and shared by every instance of this class.
     */
    public static String readString;
    public static byte[] readBuffer;
    public static String writeString;
    public static byte[] writeBuffer;
    /**
     * Static progress dialog created in printvSlip and dismissed by the acknowledgement handler
     * once printing ends.
     */
    public static ProgressDialog pd;
    Context ctx;
    VoterInfo voterInfo;
    VoterInfo[] familyresults;
    String msg = "";
    /**
     * Read from the PRINT_HEADER preference, defaulting to true, and decides whether the header
     * image is queued with the message.
     */
    boolean useHeader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_bt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = this;

        // The intent must carry extras: VINFO holds one voter as JSON, VFAMILY an array of voters
        // as JSON, and MSG the text that is printed.
        Bundle bundle = getIntent().getExtras();
        Gson gson = new Gson();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        useHeader = settings.getBoolean("PRINT_HEADER", true);
        voterInfo = gson.fromJson(bundle.getString("VINFO"), VoterInfo.class);
        familyresults = gson.fromJson(bundle.getString("VFAMILY"), VoterInfo[].class);
        msg = bundle.getString("MSG");

        try {
            // Only voters with a positive _id get a row in tbl_printDetails, holding today's date
            // as dd-MM-yyyy and the voter id; any exception here is swallowed so printing still
            // starts.
            if (voterInfo._id > 0) {
                Calendar Cal = Calendar.getInstance();
                SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy");
                MyDbHelper db = new MyDbHelper(ctx);
                HashMap<String, String> params = new HashMap<>();
                params.put("pdate", curFormater.format(Cal.getTime()));
                params.put("voterid", String.valueOf(voterInfo._id));
                db.insertRecord(params,"tbl_printDetails");
            }
        }catch (Exception e){}
        // Listeners are installed before connecting so the connection callback can switch on
        // 2-inch mode and query the firmware.
        initialiseBalaji();
        ConnectToBT();
    }

    private void initialiseBalaji() {
        mBTP = new BluetoothPrinter(this);
        if(!mBTP.isAvailable()) {
            Toast.makeText(this, "Bluetooth is Not Available", Toast.LENGTH_SHORT).show();
            finish();
        }
        initializeBluetoothListeners();
    }

    private void ConnectToBT() {
        // With Bluetooth off or no saved MAC the device picker is opened under request code 1;
        // otherwise the saved printer is connected and printed to directly.
        if (!mBTP.isBTOpen() || MyConstants.btMAC.isEmpty()) {
            Intent intent = new Intent(this, BalajiDeviceListActivity.class);
            startActivityForResult(intent, BluetoothPrinterConstants.REQUEST_CONNECT_DEVICE);
        } else {
            BluetoothDevice mDev = mBTP.getDevByMac(MyConstants.btMAC);
            mBTP.connect(mDev);
            printvSlip();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch(requestCode)
        {
            case BluetoothPrinterConstants.REQUEST_CONNECT_DEVICE:
                if(resultCode == Activity.RESULT_OK) {
                    // Saving the chosen address in the static MyConstants.btMAC lets later print
                    // requests skip the picker.
                    MyConstants.btMAC = data.getExtras()
                            .getString(BalajiDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    BluetoothDevice mDev = mBTP.getDevByMac(MyConstants.btMAC);
                    mBTP.connect(mDev);
                    printvSlip();
                }
                break;
            // Result of a request to turn Bluetooth on; any result other than OK closes this
            // screen.
            case 2:
                if(resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "BLUETOOTH TURNED ON SUCCESSFULLY", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            // An image returned under request code 3 is resolved to a file path and printed as it
            // is.
            case 3:
                if(resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    final String filePath = getRealPathFromURI(selectedImageUri);
                    mBTP.imagePrint(filePath, true);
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

            // The header comes from header.jpg in app storage, falling back to the bundled header
            // drawable when that file is missing or cannot be opened.
            if (useHeader) {
                File imgFile = new File(ctx.getFilesDir() + "/header.jpg");
                Bitmap bmp;
                if (imgFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;// important
                    try {
                        bmp = BitmapFactory.decodeStream(new FileInputStream(imgFile), null, options);
                    } catch (FileNotFoundException e) {
                        bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
                    }
                } else {
                    bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
                }
                Converter cvt = new Converter();

                // The message is added before the header, and because the queue prints from the
                // end, the header comes out first.
                bitmapArrayList.add(mBTP.resizeImageHeightTo2Inch(cvt.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375), true));
                bitmapArrayList.add(mBTP.resizeImageHeightTo2Inch(bmp, true));
            } else {
                Converter cvt = new Converter();
                bitmapArrayList.add(mBTP.resizeImageHeightTo2Inch(cvt.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375), true));
            }
            // imageCount starts at the queue size and is counted down by multipleImagePrint.
            imageCount = bitmapArrayList.size();
            multipleImagePrint();
    }
    public ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    public static int imageCount = 0;
    int caseForLogoAck = 0;
    // Prints the queued bitmaps from last to first; each printer ack triggers the next one
    public void multipleImagePrint()
    {
        // State 1 tells the acknowledgement handler that more bitmaps may follow.
        caseForLogoAck = 1;
        if(imageCount > 0){
            imageCount--;
        }
        // Trace with a header: the count is 2, so this call prints index 1 (the header); after the
        // ack the next call prints index 0 (the message) and moves to state 2. Without a header
        // the count is 1, so the message prints at index 0 at once and state 2 is set at once.
        mBTP.imagePrint(bitmapArrayList.get(imageCount), true);
        if(imageCount == 0){
            caseForLogoAck = 2;
            // The queue is emptied only after the last bitmap has been handed to the printer.
            bitmapArrayList.clear();
        }
    }

    private String getRealPathFromURI(Uri contentURI) {
        String result;
        // A null cursor means the URI is used as a plain path; otherwise the DATA column of the
        // first row is returned, so the query must return at least one row.
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }
    private BluetoothPrinterCommand commands;
    private void initializeBluetoothListeners()
    {
        commands = new BluetoothPrinterCommand();
        mBTP.setBluetoothConnectionListener( new BluetoothPrinter.BluetoothConnectionListener() {
            @Override
            public void onDeviceConnected(String name, String address) {
                mBTP.setBTP2INCH(true);

                // The reply to this version request arrives in onDataReceived and is parsed by the
                // FIRMWARE VERSION branch.
                mBTP.sendDataToPrinter(commands.getPrinterVersionDetails());
            }
            @Override
            public void onDeviceDisconnected() {
            }

            @Override
            public void onDeviceConnectionFailed(){
            }
        });

        mBTP.setOnDataReceivedListener(new BluetoothPrinter.OnDataReceivedListener() {
            @Override
            public void onDataReceived(byte[] data, String message) {
                readBuffer = data;
                readString = message;
                Log.d("Response",message);
                if (message.contains("SERIAL IMAGE PRINTING COMPLETED")) {
                        // Each completion ack waits 500 ms before acting, and state 1 waits
                        // another 500 ms before printing the next bitmap, so consecutive images
                        // are about one second apart.
                        boolean c = new Handler().postDelayed(new Runnable() {
                            public void run() {
                                switch (caseForLogoAck) {
                                    case 1:
                                        caseForLogoAck = 0;
                                        Handler c2 = new Handler();
                                        c2.postDelayed(new Runnable() {
                                            public void run() {
                                                multipleImagePrint();
                                            }//end run
                                        }, 500);
                                        break;
                                    case 2:
                                        // State 2 means the last bitmap is done: feed one line,
                                        // dismiss the dialog, stop the printer and close the
                                        // screen.
                                        try {
                                            mBTP.sendDataToPrinter(commands.printSingleLineFeed());
                                            caseForLogoAck = 0;
                                            pd.dismiss();
                                            mBTP.stop();
                                            finish();
                                        } catch (Exception ex) {
                                        }
                                        break;
                                    default:
                                        // State 0 covers images printed outside the queue, such as
                                        // one chosen through request code 3: it only feeds a line
                                        // and dismisses the dialog.
                                        mBTP.sendDataToPrinter(commands.printSingleLineFeed());
                                        caseForLogoAck = 0;
                                        pd.dismiss();
                                        break;
                                }//end switch
                            }//end run
                        }, 500);
                        Log.d("PostDelay", String.valueOf(c));
                } else if (message.contains("STATUS_READY")) {
                    // status message, nothing to do
                } else if (message.contains("FIRMWARE VERSION")) {
                   // The firmware string is taken from character 3 up to character 44, stopping at
                   // the first NUL character, then uppercased and stored in GlobalVariables.
                   String firmware="";
                    for(int i=3;i<45;i++) {
                        if(message.charAt(i) == '\0')
                            break;
                        else
                            firmware+=message.charAt(i);
                    }
                    GlobalVariables.setFirmware(firmware.toString().toUpperCase());
                } else if ((message.contains("PAPER") || message.contains("PLATEN") || message.contains("BLUETOOTH") )) {
                    // status message, nothing to do
                }else if (message.contains("Battery Voltage")) {
                    // Only the first 23 characters of the reply are kept, uppercased, and the full
                    // text is also shown as a toast; the current and assigned-current replies
                    // below are trimmed the same way.
                    String battery=message.substring(0,23);
                    GlobalVariables.setBattery(battery.toString().toUpperCase());
                    Toast.makeText(BalajiBTActivity.this,message,Toast.LENGTH_SHORT).show();
                }
                else if (message.contains("Current flowing")) {
                    String current=message.substring(0,23);
                    GlobalVariables.setCurrent(current.toString().toUpperCase());
                }
                else if (message.contains("ASSIGNED CURRENT")) {
                String assigned=message.substring(0,23);
                GlobalVariables.setASSIGNED(assigned.toString().toUpperCase());
                }

            }
        });

        mBTP.setOnDataSentListener(new BluetoothPrinter.OnDataSentListener() {
            @Override
            public void onDataSent(byte[] data, String message) {
                writeBuffer = data;
                writeString = message;
            }
        });

        mBTP.setBluetoothStateListener(new BluetoothPrinter.BluetoothStateListener() {
            @Override
            public void onServiceStateChanged(int state) {
            }
        });
    }
}
