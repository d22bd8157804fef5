package com.dorlavel.android.bluetoothprinter;

public class BluetoothPrinterConstants {
	
	// Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;

    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDRESS = "device_address";

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int IMAGE_FILE_SELECT_CODE = 3;

    // Connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
	
	/**# Font Sizes # **/
    public static final byte FONT1 = 0x31;
    public static final byte FONT2 = 0x32;
    public static final byte FONT3 = 0x33;
    public static final int FONT = 0x20;

    /**# Logos # **/
    public static final byte LOGO1 = 0x56;
    public static final byte LOGO2 = 0x57;
    public static final byte LOGO3 = 0x58;
    public static final byte LOGO4 = 0x59;
    
    /**# EN8 Barcodes Standard sizes #**/
    public static final int MAX_EN8_BARCODE_SIZE = 0x06;

    /**# UPCA Barcodes Standard sizes #**/
    public static final int MAX_UPCA_BARCODE_SIZE = 0x0C;

    /**# Code128 Barcodes Standard sizes #**/
    public static final int MAX_CODE128_BARCODE_SIZE = 0x0D;

    /**# Code39 Barcodes Standard sizes #**/
    public static final int MAX_CODE39_BARCODE_SIZE = 0x0C;

    /**# Interleaved2of5 Barcodes Standard sizes #**/
    public static final int MAX_ITF_BARCODE_SIZE = 0x0C;
    
    /**# Size of Bitmap to be loaded from a file, similar to crop to size #**/
    public static final int IMAGE_FRAME_SIZE = 1000;

    public static final float IMAGE_SCALE_FACTOR = 1.0F;
    public static final int IMAGE_WIDTH_2INCH = 384;	// max image width for 2" printer
    public static final int IMAGE_WIDTH_3INCH = 576;	// max image width for 3" printer
    
    public static final boolean SCALE_WIDTH_IRRESPECTIVE_OF_HEIGHT = false;
    public static final boolean MAINTAIN_ASPECT_RATIO = true;
}
