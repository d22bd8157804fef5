/*
 * Builds shareable voter slip content. whatsappSlip and createMessage turn a VoterInfo into text,
 * using labels chosen by MyConstants.curLang or a template read from MyDbHelper, plus resource
 * strings. If anything throws, both show a Toast and return an empty string. mergeBitmap stacks
 * two images on a white canvas, and savebitmap writes an image as a JPEG under the public Pictures
 * directory, returning its path or null.
 */
package com.cybelio.etech.bjp17.sampark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cybelio.etech.bjp17.MyConstants;
import com.cybelio.etech.bjp17.MyDbHelper;
import com.cybelio.etech.bjp17.R;
import com.cybelio.etech.bjp17.VoterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class samparkFunctions {

    /**
     * Builds the slip label by label into rs. Marathi and Gujarati are matched by exact locale
     * tag, and any other value falls through to English; the family flag only appends a header.
     */
    public static String whatsappSlip(boolean family, VoterInfo vvi, Context context){
        String rs="";
        try {
            if(MyConstants.curLang.equals("mr-IN")) // Marathi
            {
                rs = rs + "नाव: "+vvi.vname.trim();
                // When the candidateWard resource is empty, the voter's psid is shown instead. For
                // example, an empty resource with psid 12 gives the ward line ending in 12.
                if(context.getResources().getString(R.string.candidateWard).isEmpty())
                    rs = rs + "\n\nयादी भाग/प्रभाग: "+vvi.psid ;
                else
                    rs = rs + "\n\nयादी भाग/प्रभाग: "+context.getResources().getString(R.string.candidateWard) ;
                rs = rs + "   अ.क्र. "+vvi.voterno;
                rs = rs + "\n\nपत्ता: "+vvi.houseno+" "+vvi.partbname.trim();
                rs = rs + "\n\nमतदान केंद्र: "+vvi.psname.trim() +"\n";

            } else if(MyConstants.curLang.equals("gu-IN")) // Gujarati
            {
                rs = rs + "નામ: "+vvi.vname.trim() + "\n" + "મથક નંબર: "+vvi.psid ;
                rs = rs + "\nઅનુક્રમ નંબર: "+vvi.voterno +"\nસરનામું: "+vvi.houseno+" "+vvi.partbname.trim();
                rs = rs + "\nમતદાન મથક: "+vvi.psname.trim() +"\n";
            }
            else   // English
            {
                // The English branch has no psid fallback; it prints the prabhagNo label followed
                // by candidateWard even when that string is empty.
                rs = rs + "Name: "+vvi.vname.trim() + "\n"+context.getString(R.string.prabhagNo)+context.getResources().getString(R.string.candidateWard);
                rs = rs + "\nSerial No "+vvi.voterno +"\nAddress: "+vvi.houseno+" "+vvi.partbname.trim();

                rs = rs + "\nPolling Station: "+vvi.psname.trim() +"\n";
            }
            if (family)
            {
                // trim() applies to the literal, not to rs, so the header loses its outer newlines
                // and is joined directly after the last line.
                rs = rs + "\n-------------------------------\nFamily\n-------------------------------\n".trim();
            }
        }catch (Exception e)
        {
            // Any partial text built before the exception is discarded, so callers get either the
            // full slip or an empty string.
            rs ="";
            Toast.makeText(context.getApplicationContext(), e.getMessage() != null ? e.getMessage().trim() : e.toString(), Toast.LENGTH_SHORT).show();
        }
        return rs;
    }
    /**
     * Returns the saved file's path, or null if the directory cannot be made, compression fails or
     * writing throws.
     */
    public static String savebitmap(Bitmap bmp) {
        String file_path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) +
                "/VotersDB";
        File dir = new File(file_path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("VotersDB", "failed to create directory");
                return null;
            }
        }
        OutputStream outStream = null;
        // The file name is fixed, so each call overwrites the image from the previous call.
        File file = new File(dir.getPath() + File.separator + "c.jpg");
        try {
            outStream = new FileOutputStream(file);
            // A quality of 100 requests the least JPEG compression loss.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream)) {
                return null;
            }
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // This close also covers the early return and exception paths; a failure while closing
            // is ignored.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignored) {
                }
            }
        }

        Log.e("file", "" + file);
        return dir.getPath() + File.separator + "c.jpg";
    }
    /**
     * The canvas width is the larger of the top width and the bottom width plus its 20-pixel left
     * offset. For example, top 300 and bottom 250 give max(300, 270), which is 300.
     */
    public static Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap){
        int width,height;
        width=(topBitmap.getWidth()>bottomBitmap.getWidth()+20)?topBitmap.getWidth():bottomBitmap.getWidth()+20;
        height=topBitmap.getHeight()+bottomBitmap.getHeight();
        Bitmap combineBitmap=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        // The white fill shows through wherever neither bitmap covers the canvas, such as the left
        // margin.
        combineBitmap.eraseColor(0xFFFFFFFF);
        Canvas canvas=new Canvas(combineBitmap);
        canvas.drawBitmap(topBitmap,0,0,null);
        // The bottom image is drawn 4 pixels up into the top one. With a top height of 100 and a
        // bottom height of 50, the canvas is 150 high, the bottom image covers rows 96 to 145, and
        // rows 146 to 149 stay white.
        canvas.drawBitmap(bottomBitmap,20,topBitmap.getHeight()-4,null);
        return  combineBitmap;
    }

    /**
     * Fills template 1 from mydb. String.replace substitutes every occurrence of each placeholder.
     * #CANDIDATE# is blanked for family messages and #FAMILY# is always removed.
     */
    public static String createMessage(boolean isFamily, VoterInfo vvi, MyDbHelper mydb, Context context) {
        String s="";
        try {

            s = mydb.getMessage(1);
            s = s.replace("#NAME#", vvi.vname.trim());
            if (context.getResources().getString(R.string.candidateWard).isEmpty())
                s = s.replace("#WARD#", String.valueOf(vvi.psid));
            else
                s = s.replace("#WARD#", context.getResources().getString(R.string.candidateWard));
            if (isFamily)
                s = s.replace("#CANDIDATE#", "");
            else
                s = s.replace("#CANDIDATE#", context.getResources().getString(R.string.candidate_name));
            // Uses psid, the same value used for #WARD# when the ward resource is empty.
            s = s.replace("#BOOTHID#", String.valueOf(vvi.psid));
            s = s.replace("#SRNO#", String.valueOf(vvi.voterno));
            s = s.replace("#ADDRESS#", vvi.houseno + " " + vvi.partbname);
            s = s.replace("#CARDNO#", vvi.vcard.trim());
            s = s.replace("#POLLINGSTATION#", vvi.psname.trim());
            s = s.replace("#SYMBOL#", context.getResources().getString(R.string.candidateSymbol));
            s = s.replace("#ASSEMBLY#", String.valueOf(vvi.basepartid));
            s = s.replace("#FAMILY#", "");
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), e.getMessage() != null ? e.getMessage().trim() : e.toString(), Toast.LENGTH_SHORT).show();
            s = "";
        }
        return s;
    }
}
