/*
 * Builds shareable text for one voter and handles the images that go with it. Two text builders
 * read the voter's fields and app string resources: one formats a slip by the language code in
 * MyConstants.curLang, the other fills placeholders in a stored message template. Two bitmap
 * helpers stack a sign image under a logo and write a bitmap as a JPEG into the public Pictures
 * folder. The text builders catch exceptions, show the message as a short toast and return an
 * empty string.
 */
package com.cybelio.etech.bjp18.sampark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cybelio.etech.bjp18.MyConstants;
import com.cybelio.etech.bjp18.MyDbHelper;
import com.cybelio.etech.bjp18.R;
import com.cybelio.etech.bjp18.VoterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class samparkFunctions {


    /**
     * Picks one of three layouts by curLang: "mr-IN", "gu-IN", or any other value, which gets the
     * English labels. When batch is true, a family header is appended after the slip.
     */
    public static String whatsappSlip(boolean batch,final VoterInfo voterinfo, final Context ctx) {
        String slipText = "";
        try {

            if (MyConstants.curLang.equals("mr-IN")) {
                slipText="नाव: " + voterinfo.vname.trim();
                // The ward shown is the voter's psid when the candidateWard resource is empty;
                // otherwise it is that resource's text.
                slipText += ((ctx.getResources().getString(R.string.candidateWard).isEmpty()) ? "\n\n" +
                        "यादी भाग/प्रभाग: " + voterinfo.psid :
                        "\n\n" + "यादी भाग/प्रभाग: " + ctx.getResources().getString(R.string.candidateWard)) + "   अ.क्र. " +voterinfo.voterno;
                slipText += "\n\nपत्ता: " + voterinfo.houseno+" "+voterinfo.partbname.trim()+"\n\nमतदान केंद्र: " + voterinfo.psname.trim()+"\n";
            } else if (MyConstants.curLang.equals("gu-IN")) {
                // The Gujarati layout always shows psid and never reads the candidateWard
                // resource.
                slipText="નામ: " + voterinfo.vname.trim()+"\nમથક નંબર: " + voterinfo.psid;
                slipText+="\nઅનુક્રમ નંબર: " + voterinfo.voterno +"\nસરનામું: " + voterinfo.houseno+" "+voterinfo.partbname.trim()+"\nમતદાન મથક: "
                        + voterinfo.psname.trim()+"\n";
            }
            else {
                slipText="Name: " + voterinfo.vname.trim() + "\n";
                // The English layout appends the prabhagNo label and the candidateWard resource
                // directly, without falling back to psid.
                slipText+=ctx.getString(R.string.prabhagNo)+ctx.getResources().getString(R.string.candidateWard);
                slipText+= "\nSerial No " + voterinfo.voterno + "\nAddress: " + voterinfo.houseno + " "+voterinfo.partbname.trim()+
                        "\nPolling Station: " + voterinfo.psname.trim()+"\n";
            }

            if(batch){
                String notesadd = "\n-------------------------------\nFamily\n-------------------------------\n";
                // trim removes the header's leading and trailing newlines. The dashed line
                // therefore follows the slip's final newline directly, and the text ends on the
                // closing dashes with no newline.
                slipText +=notesadd.trim();

            }
        } catch (Exception ex) {
            slipText = "";
            Toast.makeText(ctx.getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();

        }
        return slipText;
    }

   /**
    * Writes to the fixed name c.jpg inside Pictures/VotersDB, so each call overwrites the previous
    * image. Returns that path, or null when the folder can't be made or the write throws.
    */
   public static String savebitmap(Bitmap bmp) {
        File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");

        // mkdirs runs only when the folder is missing, because the || short-circuits on an
        // existing folder.
        if (sd.exists() || sd.mkdirs()) {
            File file = new File(sd.getPath()
                    + File.separator +"c.jpg");
            OutputStream outStream = null;

            try {
                outStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting; JPEG has no alpha channel, so
                // transparent pixels are not kept.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Closes the stream when compress or flush throws before the close in the try
                // block is reached.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e("file", "" + file);
            return sd.getPath() + File.separator + "c.jpg";
        }
        else {
            Log.d("VotersDB", "failed to create directory");
        }

        return null;
    }

   /**
    * The canvas is as tall as both images together, and as wide as the logo or the sign plus a 20
    * pixel left margin, whichever is wider.
    */
   public static Bitmap mergeBitmap(Bitmap logoBitmap, Bitmap signBitmap) {

        int heightOfSign = logoBitmap.getHeight()+signBitmap.getHeight();

        // Example: a 300x100 logo and a 200x50 sign give width max(300, 220) = 300 and height 150.
        int finalWidth = logoBitmap.getWidth() > signBitmap.getWidth() + 20 ? logoBitmap.getWidth() : signBitmap.getWidth() + 20;
        int finalHeight = heightOfSign;

        Bitmap mergedBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
        // Filling with white makes the uncovered margins white rather than transparent.
        mergedBitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(mergedBitmap);
        canvas.drawBitmap(logoBitmap, 0f, 0f, null);
        // The sign goes at x 20 and 4 pixels above the logo's bottom edge. In the example it spans
        // rows 96 to 145, covering the logo's last 4 rows and leaving rows 146 to 149 white.
        canvas.drawBitmap(signBitmap, 20f, logoBitmap.getHeight()-4, null);

        return mergedBitmap;
    }



  /**
   * Loads template 1 from the database helper and replaces each placeholder token. String.replace
   * swaps every occurrence, and a token not found in the template leaves it unchanged.
   */
  public static String createMessage(boolean batch,final VoterInfo voterinfo , MyDbHelper mdb ,final Context ctx){

        String msgtext="";

        try {
            msgtext = mdb.getMessage(1);
            msgtext=msgtext.replace("#NAME#",voterinfo.vname.trim());
            // #WARD# follows the same rule as the Marathi slip: psid when the candidateWard
            // resource is empty, else that resource.
            if(ctx.getResources().getString(R.string.candidateWard).isEmpty()){
                msgtext=msgtext.replace("#WARD#",String.valueOf(voterinfo.psid));
            }
            else {
                msgtext = msgtext.replace("#WARD#", ctx.getResources().getString(R.string.candidateWard));
            }

            // For a batch the candidate name is removed; a single message gets the candidate_name
            // resource.
            if(batch) {
                msgtext=msgtext.replace("#CANDIDATE#","");
            }
            else {

                msgtext = msgtext.replace("#CANDIDATE#", ctx.getResources().getString(R.string.candidate_name));
            }
            // #BOOTHID# also uses psid, so it matches #WARD# whenever the candidateWard resource
            // is empty.
            msgtext = msgtext.replace("#BOOTHID#", String.valueOf(voterinfo.psid));
            msgtext = msgtext.replace("#SRNO#", String.valueOf(voterinfo.voterno));
            // Unlike the slip, the address here does not trim partbname.
            msgtext = msgtext.replace("#ADDRESS#", voterinfo.houseno+" "+voterinfo.partbname);
            msgtext = msgtext.replace("#CARDNO#", voterinfo.vcard.trim());
            msgtext = msgtext.replace("#POLLINGSTATION#", voterinfo.psname.trim());
            msgtext = msgtext.replace("#SYMBOL#", ctx.getResources().getString(R.string.candidateSymbol));
            msgtext = msgtext.replace("#ASSEMBLY#", String.valueOf(voterinfo.basepartid));
            // #FAMILY# is removed in both the batch and the single case.
            msgtext = msgtext.replace("#FAMILY#", "");

        } catch (Exception ex) {
            Toast.makeText(ctx.getApplicationContext(), ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
            msgtext = "";

        }
        return  msgtext;
    }
}
