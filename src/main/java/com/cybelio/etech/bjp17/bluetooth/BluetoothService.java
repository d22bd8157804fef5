// Writes print data to a connected Bluetooth printer socket.
package com.cybelio.etech.bjp17.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes the socket's output stream once, in the constructor; IOExceptions from the socket reach
 * the caller.
 */
public class BluetoothService {
    private final OutputStream out;

    public BluetoothService(BluetoothSocket socket) throws IOException {
        out = socket.getOutputStream();
    }

    public void write(byte[] buffer) throws IOException {
        out.write(buffer);
        // Flushing after every write pushes the bytes out before write returns.
        out.flush();
    }
}
