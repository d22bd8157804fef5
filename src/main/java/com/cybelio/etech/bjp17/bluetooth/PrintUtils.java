/*
 * Turns a header picture and a text message into printer bytes and sends them over Bluetooth. Each
 * bitmap is fitted to a 384-pixel width by getResizedBitmap, prepared by PrintImage with
 * Floyd–Steinberg dithering at threshold 128, and written to the BluetoothService, header first.
 * getLines wraps text into short lines, printlinesmpt draws lines on a Canvas, and saveImage
 * stores a bitmap as PNG.
 */
package com.cybelio.etech.bjp17.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import com.cybelio.etech.bjp17.Converter;
import com.cybelio.etech.bjp17.R;
import com.cybelio.etech.bjp17.VoterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PrintUtils {

    /**
     * Returns true only if every write is issued without throwing; any exception from decoding,
     * resizing or writing is printed and gives false.
     */
    public static boolean printMpt(BluetoothService mChatService, VoterBean voterBean,
                                   AppInfoBean appInfoBean, SharedPreferences sp, VoterInfo p,
                                   String message, Context context, boolean msgprint) {

        try {
            if (msgprint) {
                // A header.jpg in the app's files directory overrides the bundled header drawable,
                // which is used when the file is absent or cannot be opened.
                File headerFile = new File(context.getFilesDir() + "/header.jpg");
                Bitmap resizedBitmap = null;
                if (headerFile.exists()) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // An IOException from closing the stream is not caught here and ends the whole
                    // print with false.
                    try (FileInputStream in = new FileInputStream(headerFile)) {
                        resizedBitmap = BitmapFactory
                                .decodeStream(in, null, o);
                    } catch (FileNotFoundException e) {
                        resizedBitmap = BitmapFactory
                                .decodeResource(context.getResources(), R.drawable.header);
                    }
                } else {
                    resizedBitmap = BitmapFactory
                            .decodeResource(context.getResources(), R.drawable.header);
                }
                resizedBitmap = getResizedBitmap(resizedBitmap);

                PrintImage runTask = new PrintImage(resizedBitmap);
                runTask.PrepareImage(PrintImage.dither.floyd_steinberg, 128);
                byte[] imageData = runTask.getPrintImageData();
                mChatService.write(imageData);
            }

            Converter con = new Converter();
            // The message is drawn as a picture, so it prints through the same image path as the
            // header.
            Bitmap resizedBitmap = con.textAsBitmap(message, 30, 0, Color.BLACK, Typeface.DEFAULT, 375);
            resizedBitmap = getResizedBitmap(resizedBitmap);


            PrintImage runTask = new PrintImage(resizedBitmap);
            runTask.PrepareImage(PrintImage.dither.floyd_steinberg, 128);
            byte[] imageData = runTask.getPrintImageData();
            mChatService.write(imageData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private static int printlinesmpt(ArrayList<String> ar, int x, int y, Canvas c, Paint p) {
        for (int i = 0; i < ar.size(); i++) {
            String line = ar.get(i).toString();
            c.drawText(line, x, y, p);
            y = y + 48;
        }
        return y;
    }

    // Scales to the printer width; narrower images are trimmed to a multiple of 8 pixels.
    private static Bitmap getResizedBitmap(Bitmap bm) {
        int newWidth = 384;
        int width = bm.getWidth();
        int height = bm.getHeight();

        newWidth = Math.round(newWidth);
        // Example: width 375 has remainder 7, so it scales to 368 wide and 368*h/375 high, rounded
        // down; widths that are multiples of 8 below 384, or 16 and under, return unchanged.
        if (width < newWidth && width > 16) {
            int rem = width % 8;
            if (rem != 0) {
                int trimmedWidth = width - rem;
                int newHeight = (trimmedWidth * height) / width;
                Matrix matrix = new Matrix();
                matrix.postScale((float) trimmedWidth / (float) width, (float) newHeight / (float) height);
                Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
                bm.recycle();
                return resizedBitmap;
            }
        } else if (width > 16) {
            // Wider images shrink to 384 keeping aspect ratio, e.g. 768x200 becomes 384x100.
            int newHeight = (height * newWidth) / width;
            Matrix matrix = new Matrix();
            matrix.postScale((float) newWidth / (float) width, (float) newHeight / (float) height);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            // At exactly 384 wide the scale is the identity and createBitmap can return the source
            // itself, which must not be recycled.
            if (resizedBitmap != bm) {
                bm.recycle();
            }
            return resizedBitmap;
        }

        return bm;
    }


    private static void saveImage(Bitmap finalBitmap, String image_name) {
        try {
            File f = new File(Environment.getExternalStorageDirectory() + "/election");
            // listFiles gives null if the folder is missing; the exception is caught below and
            // nothing is saved.
            File[] flies = f.listFiles();
            for (File fl : flies) {
                if (fl.getName().endsWith(".png")) {
                    fl.delete();
                }
            }

            FileOutputStream out = new FileOutputStream(
                    Environment.getExternalStorageDirectory() + "/election/" + image_name + ".png");
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on spaces, appending each word plus a space; a new line starts once length plus the
     * next word reaches 30. Words are never split, so one long word can exceed 30, and empty input
     * yields a single empty string.
     */
    public static ArrayList<String> getLines(String t) {
        StringTokenizer st = new StringTokenizer(t, " ");
        ArrayList<String> ar = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreElements()) {
            String next = st.nextElement().toString();
            if (sb.length() + next.length() < 30) {

                sb.append(next + " ");
            } else {

                ar.add(sb.toString());
                sb.setLength(0);
                sb.append(next + " ");
            }
        }
        ar.add(sb.toString());
        return ar;
    }
}
