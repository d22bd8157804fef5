/*
 * Turns an optional header image and a line of text into dithered raster data and writes it to the
 * given BluetoothService. printMpt takes the header from header.jpg in the app's files directory,
 * or from a bundled drawable, and has Converter render the text as a bitmap. Each bitmap is sized
 * by getResizedBitmap to fit the 384-pixel width, then dithered by PrintImage with
 * Floyd–Steinberg, and its bytes are written with the header first. getLines wraps text into short
 * lines, and printlinesmpt draws such lines down a Canvas.
 */
package com.cybelio.etech.bjp16.bluetooth;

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

import com.cybelio.etech.bjp16.Converter;
import com.cybelio.etech.bjp16.R;
import com.cybelio.etech.bjp16.VoterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PrintUtils {

    /**
     * Returns false on every path, even after a successful write. All steps share one try, so any
     * exception, such as an IOException from closing the header stream, is only logged and also
     * skips the text that would follow.
     */
    public static boolean printMpt(BluetoothService mService,
                                   VoterBean voterBean, AppInfoBean appInfo,
                                   SharedPreferences prefs, VoterInfo voterInfo, String line6,
                                   Context context, boolean printHeader) {
        Bitmap bitmap = null;
        PrintImage printImage;
        try {
            if (printHeader) {
                File headerfile = new File(context.getFilesDir() + "/" + "header.jpg");
                if (headerfile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    try {
                        InputStream is = new FileInputStream(headerfile);
                        bitmap = BitmapFactory.decodeStream(is, null, options);
                        is.close();
                    } catch (FileNotFoundException e) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.header);
                    }
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.header);
                }
                // getResizedBitmap may recycle the bitmap it receives, so only its return value is
                // used from here on.
                printImage = new PrintImage(getResizedBitmap(bitmap));
                printImage
                        .PrepareImage(PrintImage.dither.floyd_steinberg, 128);
                mService.write(printImage.getPrintImageData());
            }
            Converter converter = new Converter();
            // If Converter returns a 375-pixel-wide bitmap, getResizedBitmap trims it to 368,
            // since 375 % 8 = 7.
            bitmap = converter.textAsBitmap(line6, 30f, 0f, Color.BLACK, Typeface.DEFAULT, 375);
            printImage = new PrintImage(getResizedBitmap(bitmap));
            printImage
                    .PrepareImage(PrintImage.dither.floyd_steinberg, 128);
            mService.write(printImage.getPrintImageData());


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The x parameter is used as drawText's baseline y and grows by 48 per line; with x = 100 and
     * three lines the baselines are 100, 148 and 196, and 244 is returned.
     */
    private static int printlinesmpt(ArrayList<String> lines, int leftAlign, int x, Canvas canvas, Paint brush) {
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i).toString(), leftAlign, x, brush);
            x += 48;
        }
        return x;
    }

    // Scales the bitmap to the printer width (384) or trims narrower ones to a multiple of 8
    private static Bitmap getResizedBitmap(Bitmap bm) {
        // Example: 250x100 becomes 248x99, since 250 % 8 = 2 and 248 * 100 / 250 rounds down to
        // 99; 600x300 becomes 384x192; a width of 200 is already a multiple of 8 and is returned
        // unchanged.
        int maxWidth = Math.round(384);
        int newHeight, newWidth;
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width < maxWidth && width > 16) {
            if (width % 8 != 0) {
                newWidth = width - (width % 8);
                newHeight = (newWidth * height) / width;
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
                bm.recycle();
                return resizedBitmap;
            } else {
                return bm;
            }

        } else if (width > 16) {
            newWidth = maxWidth;
            newHeight = (newWidth * height) / width;
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            if (resizedBitmap != bm)
                bm.recycle();
            return resizedBitmap;
        } else {
            return bm;
        }

    }

    /**
     * Deletes every .png in the election folder on external storage before writing fileName.png.
     * If the folder is missing, listFiles returns null, the loop throws, and the catch only logs
     * it.
     */
    private static void saveImage(Bitmap resizedBitmap, String fileName) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory()
                    + "/election");
            for (File f : dir.listFiles()) {
                if (f.getName().endsWith(".png"))
                    f.delete();
            }
            FileOutputStream fos = new FileOutputStream(
                    Environment.getExternalStorageDirectory() + "/election/" + fileName + ".png");
            resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on spaces and keeps adding words while the current text plus the next word stays
     * under 30 characters; each line keeps a trailing space. With three 10-letter words, the first
     * two give 22 characters and 22 + 10 = 32 starts a new line, giving two lines. Empty input
     * yields one empty line, and a first word of 30 or more characters first emits an empty line.
     */
    public static ArrayList<String> getLines(String line) {
        StringTokenizer st = new StringTokenizer(line, " ");
        ArrayList<String> lines = new ArrayList<String>();
        StringBuffer lineFound = new StringBuffer();
        String temp;
        while (st.hasMoreElements()) {
            temp = st.nextElement().toString();
            if (lineFound.length() + temp.length() < 30) {
                lineFound.append(temp + " ");
            } else {
                lines.add(lineFound.toString());
                lineFound.setLength(0);
                lineFound.append(temp + " ");
            }
        }
        lines.add(lineFound.toString());
        return lines;
    }
}
