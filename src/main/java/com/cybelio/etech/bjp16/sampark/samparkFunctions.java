/*
 * Builds the text and images used when a voter slip is shared. Two methods turn a VoterInfo into
 * message text, one stacks two bitmaps and one writes a bitmap to a fixed JPEG file. The text
 * builders fill in VoterInfo fields and string resources; on any exception they show its message
 * as a toast and return an empty string. The image methods keep no state: mergeBitmap returns a
 * new bitmap and savebitmap returns the written path or null.
 */
package com.cybelio.etech.bjp16.sampark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cybelio.etech.bjp16.MyConstants;
import com.cybelio.etech.bjp16.MyDbHelper;
import com.cybelio.etech.bjp16.R;
import com.cybelio.etech.bjp16.VoterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class samparkFunctions {

    /**
     * Picks Marathi for mr-IN, Gujarati for gu-IN and English for any other value of
     * MyConstants.curLang. A null vname, partbname or psname makes trim throw, which yields an
     * empty string.
     */
    public static String whatsappSlip(boolean mWthFamily, VoterInfo mInfo, Context mContext) {
        String mWhatsAppMessage="";
        try {
            if (MyConstants.curLang.equals("mr-IN")) {
                mWhatsAppMessage="नाव: " + mInfo.vname.trim();
                // An empty candidateWard resource makes the ward line fall back to the voter's
                // psid.
                if(mContext.getResources().getString(R.string.candidateWard).isEmpty()){
                    mWhatsAppMessage = mWhatsAppMessage+"\n\nयादी भाग/प्रभाग: "+String.valueOf(mInfo.psid);
                }else {
                    mWhatsAppMessage = mWhatsAppMessage+"\n\nयादी भाग/प्रभाग: " + mContext.getResources().getString(R.string.candidateWard);
                }
                mWhatsAppMessage = mWhatsAppMessage+"   अ.क्र. " + String.valueOf(mInfo.voterno);
                mWhatsAppMessage = mWhatsAppMessage+"\n\nपत्ता: " + mInfo.houseno + " " + mInfo.partbname.trim();
                mWhatsAppMessage = mWhatsAppMessage+"\n\nमतदान केंद्र: " + mInfo.psname.trim();
                mWhatsAppMessage = mWhatsAppMessage+"\n";
            } else if (MyConstants.curLang.equals("gu-IN")) {
                mWhatsAppMessage="નામ: " + mInfo.vname.trim();
                mWhatsAppMessage = mWhatsAppMessage+"\nમથક નંબર: " + mInfo.psid;
                mWhatsAppMessage = mWhatsAppMessage+"\nઅનુક્રમ નંબર: " + mInfo.voterno;
                mWhatsAppMessage = mWhatsAppMessage+"\nસરનામું: " + mInfo.houseno + " " + mInfo.partbname.trim();
                mWhatsAppMessage = mWhatsAppMessage+"\nમતદાન મથક: " + mInfo.psname.trim();
                mWhatsAppMessage = mWhatsAppMessage+"\n";
            } else {
                mWhatsAppMessage="Name: " + mInfo.vname.trim() + "\n";
                // Unlike the Marathi branch, English appends candidateWard after the prabhagNo
                // label without an emptiness check.
                mWhatsAppMessage = mWhatsAppMessage+mContext.getString(R.string.prabhagNo) + mContext.getResources().getString(R.string.candidateWard);
                mWhatsAppMessage = mWhatsAppMessage+"\nSerial No " + mInfo.voterno;
                mWhatsAppMessage = mWhatsAppMessage+"\nAddress: " + mInfo.houseno + " " + mInfo.partbname.trim();
                mWhatsAppMessage = mWhatsAppMessage+"\nPolling Station: " + mInfo.psname.trim();
                mWhatsAppMessage = mWhatsAppMessage+"\n";
            }
            if (mWthFamily) {
                // Only the literal divider is trimmed; the message already ends in a newline, so
                // the divider starts a new line and the string ends on its closing dashes.
                mWhatsAppMessage = mWhatsAppMessage+"\n-------------------------------\nFamily\n-------------------------------\n".trim();
            }
        } catch (Exception e) {
            mWhatsAppMessage = "";
            Toast.makeText(mContext.getApplicationContext(), String.valueOf(e.getMessage()).trim(), Toast.LENGTH_SHORT).show();
        }
        return mWhatsAppMessage;
    }

    public static String savebitmap(Bitmap bitmap) {
        // Always targets Pictures/VotersDB/c.jpg in public external storage, so each call
        // overwrites the previous image.
        File filesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VotersDB");
        if (filesDir.exists() || filesDir.mkdirs()) {
            File filename = new File(filesDir.getPath() + File.separator + "c.jpg");
            OutputStream out = null;
            try {
                out = new FileOutputStream(filename);
                // A false return from compress, even at quality 100, makes the method report null.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    return null;
                }
                out.flush();
                out.close();
                // Clearing out after a successful close stops the finally block from closing the
                // stream again.
                out = null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e("file", "" + filename);
            return filesDir.getPath() + File.separator + "c.jpg";
        } else {
            Log.d("VotersDB", "failed to create directory");
            return null;
        }
    }

    public static Bitmap mergeBitmap(Bitmap b1, Bitmap b2) {
        Bitmap bitmap;
        Canvas canvas;
        if (b1.getWidth() > b2.getWidth()) {
            // Width covers both b1 and b2 plus its 20-pixel indent; height is the sum of both
            // heights. Example: b1 300x100 with b2 200x50 gives 300x150, b1 300 wide with b2 290
            // gives 310, and b1 200 with b2 300 takes the else branch for 320.
            bitmap = Bitmap.createBitmap(Math.max(b1.getWidth(), b2.getWidth() + 20), b1.getHeight() + b2.getHeight(), Bitmap.Config.ARGB_8888);
        }
        else {
            bitmap = Bitmap.createBitmap(b2.getWidth() + 20, b1.getHeight() + b2.getHeight(), Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(b1,0,0,null);
        // b2 starts 4 pixels above b1's bottom edge, covering b1's last 4 rows and leaving the
        // canvas's bottom 4 rows white.
        canvas.drawBitmap(b2, 20, b1.getHeight()-4,null);
        return bitmap;
    }

    public static String createMessage(boolean isHiddenCandidateMsg, VoterInfo mInfo, MyDbHelper mDbHandler, Context mContext){
        String mWhatsAppMessage="";
        try {
            // Template 1 from MyDbHelper supplies the text; String.replace swaps every occurrence
            // of each placeholder and ignores absent ones.
            mWhatsAppMessage = mDbHandler.getMessage(1).replace("#NAME#", mInfo.vname.trim());
            if (mContext.getResources().getString(R.string.candidateWard).isEmpty()) {
                mWhatsAppMessage = mWhatsAppMessage.replace("#WARD#", String.valueOf(mInfo.psid));
            } else {
                mWhatsAppMessage = mWhatsAppMessage.replace("#WARD#", mContext.getResources().getString(R.string.candidateWard));
            }
            if (isHiddenCandidateMsg) {
                mWhatsAppMessage = mWhatsAppMessage.replace("#CANDIDATE#", "");
            } else {
                mWhatsAppMessage = mWhatsAppMessage.replace("#CANDIDATE#", mContext.getResources().getString(R.string.candidate_name));
            }

            // ADDRESS joins houseno and partbname untrimmed, and FAMILY is always blanked. A null
            // vcard or psname throws here and empties the whole message.
            mWhatsAppMessage = mWhatsAppMessage.replace("#BOOTHID#", String.valueOf(mInfo.psid))
                    .replace("#SRNO#", String.valueOf(mInfo.voterno))
                    .replace("#ADDRESS#", mInfo.houseno + " " + mInfo.partbname)
                    .replace("#CARDNO#", mInfo.vcard.trim())
                    .replace("#POLLINGSTATION#", mInfo.psname.trim())
                    .replace("#SYMBOL#", mContext.getResources().getString(R.string.candidateSymbol))
                    .replace("#ASSEMBLY#", String.valueOf(mInfo.basepartid))
                    .replace("#FAMILY#", "");
        } catch (Exception e) {
            Toast.makeText(mContext.getApplicationContext(), String.valueOf(e.getMessage()).trim(), Toast.LENGTH_SHORT).show();
            mWhatsAppMessage = "";
        }
        return mWhatsAppMessage;
    }
}
