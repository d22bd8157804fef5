/*
 * Builds shareable text and images for a single voter. whatsappSlip composes a fixed-layout slip
 * in the language chosen by MyConstants.curLang. createMessage fills a stored template from
 * mdb.getMessage(1) by replacing placeholders with the voter's fields and app string resources.
 * mergeBitmap stacks two images into one, and savebitmap writes a bitmap as a JPEG to a fixed file
 * and returns its path; both text builders turn any exception into an empty result plus a short
 * toast.
 */
package com.cybelio.etech.bjp15.sampark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.cybelio.etech.bjp15.MyConstants;
import com.cybelio.etech.bjp15.MyDbHelper;
import com.cybelio.etech.bjp15.R;
import com.cybelio.etech.bjp15.VoterInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class samparkFunctions {
	public static String whatsappSlip(boolean withFamily, VoterInfo vt,
			Context mContext) {
		String whtsapp = "";
		try {
			if (MyConstants.curLang.equals("mr-IN")) {
				whtsapp += "नाव: " + vt.vname.trim();
				// The ward line uses the candidateWard resource when it is not empty and otherwise
				// falls back to vt.psid; with an empty resource and psid 12 it reads the label
				// followed by 12.
				whtsapp += mContext.getResources().getString(
						R.string.candidateWard).isEmpty() ? "\n\n"
						+ "यादी भाग/प्रभाग: " + String.valueOf(vt.psid) : "\n\n"
						+ "यादी भाग/प्रभाग: "
						+ mContext.getResources().getString(
								R.string.candidateWard);
				whtsapp += "   अ.क्र. " + String.valueOf(vt.voterno);
				whtsapp += "\n\nपत्ता: " + vt.houseno + " " + vt.partbname.trim();
				whtsapp += "\n\nमतदान केंद्र: " + vt.psname.trim() + "\n";
			} else if (MyConstants.curLang.equals("gu-IN")) {
				whtsapp += "નામ: " + vt.vname.trim();
				// This branch always prints psid and ignores the candidateWard resource.
				whtsapp += "\nમથક નંબર: " + vt.psid;
					whtsapp += "\nઅનુક્રમ નંબર: " + String.valueOf(vt.voterno);
					whtsapp += "\nસરનામું: " + vt.houseno + " " + vt.partbname.trim();
						whtsapp += "\nમતદાન મથક: " + vt.psname.trim() + "\n";
			} else {
				whtsapp += "Name: " + vt.vname.trim();
					// This branch prints the prabhagNo label then candidateWard directly, with no
					// psid fallback.
					whtsapp += "\n"+mContext.getString(R.string.prabhagNo)+mContext.getResources().getString(
				
							R.string.candidateWard);
					whtsapp += "\nSerial No "
							+ String.valueOf(vt.voterno);
					whtsapp += "\nAddress: " + vt.houseno + " " + vt.partbname.trim();
						whtsapp += "\nPolling Station: " + vt.psname.trim() + "\n";
			}
			if (withFamily) {
				// trim applies to the literal before it is appended, so the heading loses its
				// outer newlines and starts right after the newline that ends the polling station
				// line.
				whtsapp += "\n-------------------------------\nFamily\n-------------------------------\n"
						.trim();
			}
		} catch (Exception ex) {
			whtsapp = "";
			Toast.makeText(mContext.getApplicationContext(),
					ex.getMessage() == null ? "" : ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
		}
		return whtsapp;
	}

	/**
	 * Every call writes to the same c.jpg under the public Pictures/VotersDB folder, replacing the
	 * previous image; null is returned if the folder cannot be made or writing fails.
	 */
	public static String savebitmap(Bitmap bmp) {
		File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"VotersDB");
		if (!file.exists() && !file.mkdirs()) {
			Log.d("VotersDB", "failed to create directory");
			return null;
		}
		File imageFile = new File(file.getPath() + File.separator + "c.jpg");
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(imageFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception ignored) {
				}
			}
		}
		Log.e("file", "" + imageFile);
		return file.getPath() + File.separator + "c.jpg";

	}

	public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
		Bitmap bitmap = Bitmap.createBitmap(
				firstBitmap.getWidth() > secondBitmap.getWidth()
						? firstBitmap.getWidth()
						: secondBitmap.getWidth(), firstBitmap.getHeight()
						+ secondBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(firstBitmap, 0, 0, null);
		// The second image starts 20 px in and 4 px above the first one's bottom edge. With a
		// 300x100 first and a 280x50 second, the canvas is 300x150, the second covers rows 96 to
		// 145, and the last 4 rows stay white.
		canvas.drawBitmap(secondBitmap, 20, firstBitmap.getHeight() - 4, null);
		return bitmap;
	}

	public static String createMessage(boolean withFamily, VoterInfo vt,
			MyDbHelper mdb, Context mContext) {
		String whtsapp = "";
		try {
			whtsapp = mdb.getMessage(1);
			whtsapp = whtsapp.replace("#NAME#", vt.vname.trim());
			whtsapp = mContext.getResources().getString(R.string.candidateWard)
					.isEmpty() ? whtsapp.replace("#WARD#",
					String.valueOf(vt.psid)) : whtsapp.replace("#WARD#",
					mContext.getResources().getString(R.string.candidateWard));
			// The candidate name is dropped when withFamily is true and inserted otherwise;
			// #BOOTHID# always gets psid, even when #WARD# used the resource.
			whtsapp = withFamily ? whtsapp.replace("#CANDIDATE#", "") : whtsapp
					.replace("#CANDIDATE#", mContext.getResources().getString(
							R.string.candidate_name));
			whtsapp = whtsapp.replace("#BOOTHID#", String.valueOf(vt.psid));
			whtsapp = whtsapp
					.replace("#SRNO#", String.valueOf(vt.voterno));
			whtsapp = whtsapp.replace("#ADDRESS#", vt.houseno + " "
					+ vt.partbname);
			whtsapp = whtsapp.replace("#CARDNO#", vt.vcard.trim());
			whtsapp = whtsapp.replace("#POLLINGSTATION#", vt.psname.trim());
			whtsapp = whtsapp.replace("#SYMBOL#", mContext.getResources()
					.getString(R.string.candidateSymbol));
			whtsapp = whtsapp.replace("#ASSEMBLY#",
					String.valueOf(vt.basepartid));
			whtsapp = whtsapp.replace("#FAMILY#", "");
		} catch (Exception ex) {
			Toast.makeText(mContext.getApplicationContext(),
					ex.getMessage() == null ? "" : ex.getMessage().trim(), Toast.LENGTH_SHORT).show();
			whtsapp = "";
		}
		return whtsapp;
	}

}
