// Turns a bitmap into a 1-bit ESC/POS raster image (GS v 0) for a thermal printer.
package com.cybelio.etech.bjp17.bluetooth;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PrintImage {
    /**
     * threshold judges each pixel alone; floyd_steinberg passes each pixel's rounding error on to
     * neighbours not yet visited.
     */
    public enum dither { threshold, floyd_steinberg }

    private final Bitmap bitmap;
    /**
     * True marks a dot to print. Only PrepareImage fills it, so call PrepareImage before
     * getPrintImageData.
     */
    private boolean[][] black;

    public PrintImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void PrepareImage(dither method, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[][] grey = new float[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                float lum = 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
                // Blends toward white by alpha. Alpha 0 gives 255, so nothing prints; opaque black
                // at alpha 128 gives 255 - 128*255/255 = 127.
                grey[y][x] = 255 - Color.alpha(c) * (255 - lum) / 255;
            }
        }
        black = new boolean[height][width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float old = grey[y][x];
                // Pixels darker than threshold print; with threshold 128, grey 127 prints.
                black[y][x] = old < threshold;
                if (method == dither.floyd_steinberg) {
                    // Error is the grey value minus the value printed (0 or 255), e.g. grey 100
                    // printed black gives err 100, and the right neighbour gains 43.75. The
                    // weights 7, 3, 5 and 1 sixteenths only reach pixels to the right or in the
                    // row below, which the scan has not visited yet.
                    float err = old - (black[y][x] ? 0 : 255);
                    if (x + 1 < width) grey[y][x + 1] += err * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) grey[y + 1][x - 1] += err * 3 / 16;
                        grey[y + 1][x] += err * 5 / 16;
                        if (x + 1 < width) grey[y + 1][x + 1] += err / 16;
                    }
                }
            }
        }
    }

    public byte[] getPrintImageData() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole bytes, e.g. width 100 gives 13 bytes with 4 unused bits.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        // GS v 0 takes the width in bytes, then the height in dots, each as a low byte and a high
        // byte.
        data[4] = (byte) (rowBytes & 0xFF);
        data[5] = (byte) (rowBytes >> 8);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (black[y][x]) {
                    // The most significant bit is the leftmost pixel, e.g. x = 9 sets mask 0x40 in
                    // byte 1 of the row.
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
