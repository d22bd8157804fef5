/*
 * Turns text, and optionally a header picture, into printer-ready images and sends them over a
 * BluetoothService. printMpt loads the header and renders the text through Converter. Each bitmap
 * is passed through getResizedBitmap, prepared by PrintImage and written to the service, header
 * first. getLines wraps text into short lines, and the two private helpers draw such lines on a
 * canvas or save a bitmap as PNG. The class keeps no state.
 */
package com.cybelio.etech.bjp18.bluetooth;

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

import com.cybelio.etech.bjp18.Converter;
import com.cybelio.etech.bjp18.R;
import com.cybelio.etech.bjp18.VoterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PrintUtils {
    /**
     * Returns true only when every write finished without an exception. Any exception is printed
     * and reported as false, even if the header was already sent.
     */
    public static boolean printMpt(BluetoothService mBluetoothService, VoterBean voter, AppInfoBean appInfo,
       SharedPreferences sp,VoterInfo voterinfo, String printData, Context this_context, boolean printHeader) {
        try{
            if(printHeader) {
                Bitmap bmp;
                // A header.jpg in the app's private files directory overrides the bundled header
                // drawable.
                File imageFile = new File(this_context.getFilesDir() + "/header.jpg");
                if(imageFile.exists()) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(imageFile);
                        bmp = BitmapFactory.decodeStream(fis, null, bmOptions);
                    }
                    catch (FileNotFoundException e) {
                        // The bundled drawable is also used when the file disappears between the
                        // exists check and the open.
                        bmp = BitmapFactory.decodeResource(this_context.getResources(), R.drawable.header);
                    }
                    finally {
                        // The stream is closed whether or not decoding succeeded, and close errors
                        // are ignored.
                        if (fis != null) {
                            try { fis.close(); } catch (Exception ignored) { }
                        }
                    }
                }
                else
                    bmp = BitmapFactory.decodeResource(this_context.getResources(), R.drawable.header);
                // BitmapFactory returns null for undecodable data. getResizedBitmap then throws,
                // and the outer catch turns that into false before any text is sent.
                PrintImage image = new PrintImage(getResizedBitmap(bmp));
                image.PrepareImage(PrintImage.dither.floyd_steinberg, 128);
                mBluetoothService.write(image.getPrintImageData());

            }

            Converter conv = new Converter();
            // The text is rasterized instead of sent as characters, so it prints through the same
            // image path as the header.
            Bitmap bmp1 = conv.textAsBitmap(printData, 30, 0, Color.BLACK, Typeface.DEFAULT, 375);
            PrintImage image1 = new PrintImage(getResizedBitmap(bmp1));
            image1.PrepareImage(PrintImage.dither.floyd_steinberg, 128);
            mBluetoothService.write(image1.getPrintImageData());
            return true;
        }
        catch(Exception ex){

            ex.printStackTrace();
        }


        return false;
    }


    /**
     * Draws each line at the same x, moving down 48 pixels per line, and returns the y below the
     * last line. Example: ypos 100 with three lines draws at 100, 148 and 196 and returns 244.
     */
    private static int printlinesmpt(ArrayList<String> lines, int xpos, int ypos, Canvas canvas, Paint photoPaint) {
        for (int i=0 ;i<lines.size();i++){
            canvas.drawText(lines.get(i).toString(), xpos, ypos, photoPaint);
            ypos=ypos+48;
        }
        return ypos;
    }
    /**
     * Widths up to 16 pass through unchanged. Narrower images are trimmed down to a multiple of 8,
     * and wider ones are scaled to 384, keeping the aspect ratio in both cases.
     */
    private static Bitmap getResizedBitmap(Bitmap bit) {
        int RESIZE_PHOTO_WIDTH_OUT = 384;
        int newWidth = Math.round(RESIZE_PHOTO_WIDTH_OUT);
        Bitmap bm = bit;
        int width = bm.getWidth();
        int height = bm.getHeight();

        // check for those MOD 8 width value
        if (width < newWidth && width > 16) {
            int mod = width % 8;
            if (mod != 0) {

                // Example: 300x150 gives mod 4, new width 296 and height 296*150/300 = 148.
                int newMODWidth = width - mod;
                int newMODHeight = newMODWidth * height / width;

                float scaleWidth = ((float) newMODWidth) / width;
                float scaleHeight = ((float) newMODHeight) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
                // The source bitmap is recycled, so callers must use only the returned one.
                bm.recycle();
                return resizedBitmap;
            }

        } else if (width > 16) {
            int newMODHeight = newWidth * height / width;

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newMODHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            // createBitmap can hand back the source itself when the scale changes nothing, as at
            // width 384. Recycling it then would destroy the result.
            if (resizedBitmap != bm) {
                bm.recycle();
            }
            return resizedBitmap;
        }
        return bm;
    }
    private static void saveImage(Bitmap bitmap, String imageName) {
        try {
            File delfiles = new File(Environment.getExternalStorageDirectory() + "/election");
            // listFiles returns null if the directory is missing. The resulting exception is
            // printed and nothing is saved.
            for (File f : delfiles.listFiles()) {
                if (f.getName().endsWith(".png")) {
                    // Every existing .png in the folder is deleted first, so only the newest saved
                    // image remains.
                    f.delete();
                }
            }
            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/election/" + imageName + ".png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps text greedily on spaces; runs of spaces are skipped and each word keeps one trailing
     * space.
     */
    public static ArrayList<String> getLines(String printData) {
        StringTokenizer st = null;
        ArrayList<String> lines = new ArrayList<String>();

        st = new StringTokenizer(printData, " ");
        StringBuffer currentline = new StringBuffer();
        while (st.hasMoreElements()) {
            String word = st.nextElement().toString();

            // Example: current line "hello world " (12) plus a 17-letter word gives 29 < 30, so it
            // joins the line. An 18-letter word gives 30 and starts a new line.
            if(currentline.length() + word.length() < 30){
                currentline.append(word + " ");
            }else{
                // A first word of 30 or more characters fails the test on an empty line, so an
                // empty string is added before it.
                lines.add(currentline.toString());
                   currentline.setLength(0);
                currentline.append(word + " ");
            }
        }
        // The last line is always added, so empty input yields one empty string.
        lines.add(currentline.toString());
        return lines;
    }
}
