package com.cybelio.etech.bjp18;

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

    Context ctx;
    public static ProgressDialog pd;
    private static final int REQUEST_ENABLE_BT = 4;

    private BluetoothPrinter bluetoothPrinter = null;
    private BluetoothPrinterCommand commands;
    int caseForLogoAck = 0; // Logo response

    public static String readString,writeString;
    public static byte[] readBuffer, writeBuffer;

    VoterInfo voterInfo;
    String msg;

    public ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();
    public static int imageCount;

    VoterInfo[] familyresults;

    boolean useHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balaji_bt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ctx = this;
        Bundle b = getIntent().getExtras();
        Gson gson = new Gson();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        useHeader = sharedPreferences.getBoolean("PRINT_HEADER", true);


        voterInfo = gson.fromJson(b.getString("VINFO"), VoterInfo.class);
        familyresults=gson.fromJson(b.getString("VFAMILY"),VoterInfo[].class);

        msg = b.getString("MSG");

        //to insert print record to db
        try{
            if(voterInfo._id>0){
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                MyDbHelper myDb = new MyDbHelper(ctx);
                HashMap<String,String>input=new HashMap<>();
                input.put("pdate", df.format(c.getTime()));
                input.put("voterid",String.valueOf(voterInfo._id));
                myDb.insertRecord(input,"tbl_printDetails");
            }
        }catch (Exception e){
        }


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

        if (bluetoothPrinter.isBTOpen()) {
            if (!MyConstants.btMAC.isEmpty()) {
                BluetoothDevice device = bluetoothPrinter.getDevByMac(MyConstants.btMAC);
                bluetoothPrinter.connect(device);
                printvSlip();
            } else {
                Intent intent = new Intent(this, BalajiDeviceListActivity.class);
                startActivityForResult(intent, 1);
            }
        } else {
            Intent intent = new Intent(
                    this,
                    BalajiDeviceListActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    MyConstants.btMAC = data.getExtras().getString(BalajiDeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    BluetoothDevice device = bluetoothPrinter.getDevByMac(MyConstants.btMAC);
                    bluetoothPrinter.connect(device);
                    printvSlip();
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "BLUETOOTH TURNED ON SUCCESSFULLY", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String selectedImagePath = getRealPathFromURI(data.getData());
                    bluetoothPrinter.imagePrint(selectedImagePath, true);
                }
                break;

            case REQUEST_ENABLE_BT:
                initializeBluetoothListeners();
                break;

        }
    }


    //Print voter slip
    private void printvSlip() {
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait");
        pd.setCancelable(false);
        pd.show();
        if (useHeader) {

            Bitmap b1;
            File file = new File(ctx.getFilesDir() + "/header.jpg");
            if (file.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {

                    b1 = BitmapFactory.decodeStream(new FileInputStream(file), null, opt);
                } catch (FileNotFoundException e) {
                    b1 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
                }

            } else {
                b1 = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.header);
            }
            Converter converter = new Converter();

            Bitmap b2 = converter.textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375);

            // Images are printed from the end of the list, so the header goes last
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(b2, true));
            bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(b1, true));

            imageCount = bitmapArrayList.size();
            multipleImagePrint();

        }else {
        Bitmap b1 = new Converter().textAsBitmap(msg, 30, 0, Color.BLACK, Typeface.DEFAULT, 375);
        bitmapArrayList.add(bluetoothPrinter.resizeImageHeightTo2Inch(b1, true));

        imageCount = bitmapArrayList.size();
        multipleImagePrint();
        }
    }

    public void multipleImagePrint() {
        caseForLogoAck = 1;
        if (imageCount > 0) {
            imageCount--;
        }
        bluetoothPrinter.imagePrint(bitmapArrayList.get(imageCount), true);
        if (imageCount == 0) {
            caseForLogoAck = 2;
            bitmapArrayList.clear();
        }
    }

    // Get the file path for the given content URI
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    private void initializeBluetoothListeners() {
        commands = new BluetoothPrinterCommand();
        bluetoothPrinter.setBluetoothConnectionListener(new BluetoothPrinter.BluetoothConnectionListener() {

            @Override
            public void onDeviceConnected(String name, String address) {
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
            public void onDataReceived(byte[] data, String message) {
                readBuffer = data;
                readString = message;

                Log.d("Response",message);
                if (message.contains("SERIAL IMAGE PRINTING COMPLETED")) {

                    boolean logoWait = new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (caseForLogoAck) {
                                case 1:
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
                                    } catch (Exception e) {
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
                    Log.d("PostDelay", String.valueOf(logoWait));

                } else if (!message.contains("STATUS_READY")) {
                    if (message.contains("FIRMWARE VERSION")) {
                        StringBuilder firmMessage = new StringBuilder();
                        for (int i = 3; i < 45; i++) {
                            if (message.charAt(i) == '\u0000') {
                                break;
                            }
                            firmMessage.append(message.charAt(i));
                        }
                        firmMessage = new StringBuilder(firmMessage.toString().toUpperCase());
                        GlobalVariables.setFirmware(firmMessage.toString());
                    } else if (message.contains("PAPER") || message.contains("PLATEN") || message.contains("BLUETOOTH")) {
                        // Paper, platen and Bluetooth status messages are ignored
                    } else if (message.contains("Battery Voltage")) {
                        String batmessage = message.substring(0, 23);
                        batmessage = batmessage.toUpperCase();
                        GlobalVariables.setBattery(batmessage);
                        Toast.makeText(BalajiBTActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else if (message.contains("Current flowing")) {
                        String batmessage = message.substring(0, 23);
                        batmessage = batmessage.toUpperCase();
                        GlobalVariables.setCurrent(batmessage);
                    } else if (message.contains("ASSIGNED CURRENT")) {
                        String batmessage = message.substring(0, 23);
                        batmessage = batmessage.toUpperCase();
                        GlobalVariables.setASSIGNED(batmessage);
                    }
                }
            }
        });

        bluetoothPrinter.setOnDataSentListener(new BluetoothPrinter.OnDataSentListener() {
            @Override
            public void onDataSent(byte[] data, String message) {
                writeBuffer = data;
                writeString = message;
            }
        });


        bluetoothPrinter.setBluetoothStateListener(new BluetoothPrinter.BluetoothStateListener() {
            @Override
            public void onServiceStateChanged(int state) {

            }
        });

    }
}
