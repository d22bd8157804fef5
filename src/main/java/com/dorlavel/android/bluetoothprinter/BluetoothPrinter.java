// Drives a Bluetooth (SPP) receipt printer: device lookup, connection, raw data and image printing.
package com.dorlavel.android.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Callers construct it with a Context, set listeners, connect to a device, then send bytes or
 * images. Socket work runs on worker and on one reader thread per connection. Every listener
 * callback arrives on the main thread through handler.
 */
public class BluetoothPrinter {
    /**
     * The standard Serial Port Profile UUID used for RFCOMM.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);
        void onDeviceDisconnected();
        void onDeviceConnectionFailed();
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface OnDataSentListener {
        void onDataSent(byte[] data, String message);
    }

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    /**
     * Null when the system has no Bluetooth service; isAvailable reports this.
     */
    private final BluetoothAdapter adapter;
    // One worker thread runs connect, writes and stop in call order, so data sent right after
    // connect() waits for the connection.
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private BluetoothSocket socket;
    /**
     * Set by stop so a reader thread ending on a deliberate close reports no lost connection;
     * connect clears it.
     */
    private volatile boolean stopped;
    /**
     * Paper width in dots; wider images are scaled down to it before printing.
     */
    private int imageWidth = BluetoothPrinterConstants.IMAGE_WIDTH_3INCH;

    private BluetoothConnectionListener connectionListener;
    private OnDataReceivedListener dataReceivedListener;
    private OnDataSentListener dataSentListener;
    private BluetoothStateListener stateListener;

    /**
     * Bound to the main looper, so listeners run on the UI thread whichever thread posts the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothPrinterConstants.MESSAGE_STATE_CHANGE:
                    if (stateListener != null)
                        stateListener.onServiceStateChanged(msg.arg1);
                    break;
                case BluetoothPrinterConstants.MESSAGE_DEVICE_NAME:
                    if (connectionListener != null)
                        connectionListener.onDeviceConnected(
                                msg.getData().getString(BluetoothPrinterConstants.DEVICE_NAME),
                                msg.getData().getString(BluetoothPrinterConstants.DEVICE_ADDRESS));
                    break;
                case BluetoothPrinterConstants.MESSAGE_CONNECTION_LOST:
                    if (connectionListener != null)
                        connectionListener.onDeviceDisconnected();
                    break;
                case BluetoothPrinterConstants.MESSAGE_UNABLE_CONNECT:
                    if (connectionListener != null)
                        connectionListener.onDeviceConnectionFailed();
                    break;
                case BluetoothPrinterConstants.MESSAGE_READ:
                    // The message keeps the NUL padding of the read buffer; the callers' reply
                    // parsing reads fixed positions of it.
                    byte[] buffer = (byte[]) msg.obj;
                    if (dataReceivedListener != null)
                        dataReceivedListener.onDataReceived(Arrays.copyOf(buffer, msg.arg1), new String(buffer));
                    break;
                case BluetoothPrinterConstants.MESSAGE_WRITE:
                    byte[] data = (byte[]) msg.obj;
                    if (dataSentListener != null)
                        dataSentListener.onDataSent(data, new String(data));
                    break;
            }
        }
    };

    public BluetoothPrinter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A null manager leaves adapter null.
        adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isAvailable() {
        return adapter != null;
    }

    public boolean isBTOpen() {
        return adapter != null && adapter.isEnabled();
    }

    public Set<BluetoothDevice> getPairedDev() {
        // This and the adapter methods below dereference adapter without a check; call them only
        // when isAvailable() is true.
        return adapter.getBondedDevices();
    }

    public BluetoothDevice getDevByMac(String mac) {
        return adapter.getRemoteDevice(mac);
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    public boolean startDiscovery() {
        return adapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return adapter.cancelDiscovery();
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataReceivedListener = listener;
    }

    public void setOnDataSentListener(OnDataSentListener listener) {
        dataSentListener = listener;
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        stateListener = listener;
    }

    public void setBTP2INCH(boolean twoInch) {
        imageWidth = twoInch ? BluetoothPrinterConstants.IMAGE_WIDTH_2INCH : BluetoothPrinterConstants.IMAGE_WIDTH_3INCH;
    }

    public void connect(final BluetoothDevice device) {
        // CONNECTING is posted at once from the caller's thread, before the queued task runs.
        stopped = false;
        setState(BluetoothPrinterConstants.STATE_CONNECTING);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                // The old socket is replaced before its reader notices the close. The reader's
                // socket == s check then fails, so no connection-lost message is sent for it.
                close(socket);
                socket = null;
                try {
                    // A discovery in progress slows an RFCOMM connect, so it is cancelled first.
                    adapter.cancelDiscovery();
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks the worker until connected or failed; sends queued meanwhile wait
                    // behind it.
                    s.connect();
                } catch (IOException e) {
                    // On failure socket stays null, so sends queued after this task are skipped.
                    close(s);
                    setState(BluetoothPrinterConstants.STATE_NONE);
                    handler.sendEmptyMessage(BluetoothPrinterConstants.MESSAGE_UNABLE_CONNECT);
                    return;
                }
                socket = s;
                Message msg = handler.obtainMessage(BluetoothPrinterConstants.MESSAGE_DEVICE_NAME);
                Bundle bundle = new Bundle();
                bundle.putString(BluetoothPrinterConstants.DEVICE_NAME, device.getName());
                bundle.putString(BluetoothPrinterConstants.DEVICE_ADDRESS, device.getAddress());
                msg.setData(bundle);
                // The device name and address are sent before CONNECTED, so the connected callback
                // comes before the state change.
                handler.sendMessage(msg);
                setState(BluetoothPrinterConstants.STATE_CONNECTED);
                // Reading runs on its own thread so the worker stays free for writes.
                read(s);
            }
        });
    }

    private void read(final BluetoothSocket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = s.getInputStream();
                    while (true) {
                        // A fresh buffer for each read keeps a message still waiting on the
                        // handler from being overwritten by the next read.
                        byte[] buffer = new byte[1024];
                        int n = in.read(buffer);
                        // End of stream or an IOException, such as when the socket is closed, ends
                        // the loop.
                        if (n < 0)
                            break;
                        handler.obtainMessage(BluetoothPrinterConstants.MESSAGE_READ, n, -1, buffer).sendToTarget();
                    }
                } catch (IOException e) {
                }
                // Reports a loss only if stop was not called and no newer connection has replaced
                // this socket.
                if (!stopped && socket == s) {
                    setState(BluetoothPrinterConstants.STATE_NONE);
                    handler.sendEmptyMessage(BluetoothPrinterConstants.MESSAGE_CONNECTION_LOST);
                }
            }
        }).start();
    }

    /**
     * Runs after any pending connect. Data is dropped when no socket exists at run time, and write
     * errors are only printed.
     */
    public void sendDataToPrinter(final byte[] data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (socket == null)
                    return;
                try {
                    socket.getOutputStream().write(data);
                    handler.obtainMessage(BluetoothPrinterConstants.MESSAGE_WRITE, data).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void imagePrint(String filePath, boolean maintainAspectRatio) {
        // A file that cannot be decoded prints nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null)
            return;
        imagePrint(bitmap, maintainAspectRatio);
    }

    // Sends the image as a 1-bit ESC/POS raster (GS v 0), scaled down to the paper width.
    public void imagePrint(Bitmap bitmap, boolean maintainAspectRatio) {
        // Only images wider than the paper are scaled; narrower ones print at their own width.
        if (bitmap.getWidth() > imageWidth)
            bitmap = scaleToWidth(bitmap, imageWidth, maintainAspectRatio);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[8 + rowBytes * height];
        // Mode 0, then width in bytes and height in dots; each (byte) cast keeps the low 8 bits.
        // For example, width 200 gives 25 row bytes.
        byte[] header = {0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)};
        System.arraycopy(header, 0, data, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                // A pixel prints when mostly opaque and darker than mid-grey, e.g. pure red gives
                // 255*299/1000 = 76 and prints.
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) > 127 && lum < 128)
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        sendDataToPrinter(data);
    }

    /**
     * Scales the width to the 2-inch constant whatever imageWidth is set to; the height follows
     * the aspect flag.
     */
    public Bitmap resizeImageHeightTo2Inch(Bitmap bitmap, boolean maintainAspectRatio) {
        return scaleToWidth(bitmap, BluetoothPrinterConstants.IMAGE_WIDTH_2INCH, maintainAspectRatio);
    }

    private Bitmap scaleToWidth(Bitmap bitmap, int width, boolean maintainAspectRatio) {
        if (bitmap.getWidth() == width)
            return bitmap;
        // For example, 800x600 scaled to width 400 gets height 600*400/800 = 300, and max keeps a
        // very flat image at least one row tall. Without the aspect flag the height stays the
        // same.
        int height = maintainAspectRatio ? Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()) : bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public void stop() {
        // The flag is set at once; the close is queued behind pending writes, so sends issued
        // before stop still go out.
        stopped = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                close(socket);
                socket = null;
                setState(BluetoothPrinterConstants.STATE_NONE);
            }
        });
    }

    /**
     * Accepts null and ignores close errors, so connect and stop can close whatever socket is
     * current.
     */
    private void close(BluetoothSocket s) {
        try {
            if (s != null)
                s.close();
        } catch (IOException e) {
        }
    }

    private void setState(int state) {
        // arg1 carries the new state for onServiceStateChanged.
        handler.obtainMessage(BluetoothPrinterConstants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }
}
