/*
 * Turns pictures and text into printer data and sends it through a BluetoothService. printMpt can
 * send a header picture first and then the given text drawn as a bitmap. Each image goes through
 * getResizedBitmap and Floyd–Steinberg dithering in PrintImage before mService.write. The other
 * helpers wrap text into short lines, draw lines on a canvas and save a bitmap as a PNG. No state
 * is kept between calls.
 */
package com.cybelio.etech.bjp15.bluetooth;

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

import com.cybelio.etech.bjp15.Converter;
import com.cybelio.etech.bjp15.R;
import com.cybelio.etech.bjp15.VoterInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class PrintUtils {
	public static boolean printMpt(BluetoothService mService, VoterBean voter, AppInfoBean appInfo, SharedPreferences appSettingsSP, VoterInfo vi, String members, Context context, boolean printLetterHead) {
		try {
			// first read header
			if (printLetterHead) {
				// The header comes from header.jpg in the app's files directory when that file
				// exists. If the file is missing, or cannot be opened, the bundled header drawable
				// is used instead.
				File logofile = new File(context.getFilesDir() + "/header.jpg");
				Bitmap bmImg = null;
				if (logofile.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					try {
						FileInputStream in = new FileInputStream(logofile);
						try {
							bmImg = BitmapFactory.decodeStream(in, null, options);
						} finally {
							in.close();
						}
					} catch (FileNotFoundException e) {
						bmImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.header);
					}
				} else {
					bmImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.header);
				}
				// If decoding yields null, getResizedBitmap throws on it and the outer catch
				// returns false. In that case nothing is printed.
				bmImg = getResizedBitmap(bmImg);
				PrintImage receipt = new PrintImage(bmImg);
				receipt.PrepareImage(PrintImage.dither.floyd_steinberg, 128);
				byte[] c = receipt.getPrintImageData();
				mService.write(c);
			}

			// The header bytes are written before the text, so the header appears above the text
			// on paper. A failure at this point still returns false, even though the header was
			// already sent.
			Bitmap bmp = new Converter().textAsBitmap(members, 30, 0, Color.BLACK, Typeface.DEFAULT, 375);

			bmp = getResizedBitmap(bmp);
			PrintImage receipt = new PrintImage(bmp);
			receipt.PrepareImage(PrintImage.dither.floyd_steinberg, 128);
			byte[] c = receipt.getPrintImageData();
			mService.write(c);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static int printlinesmpt(ArrayList<String> text, int x, int y, Canvas canvas, Paint paint) {
		for (int i = 0; i < text.size(); i++) {
			canvas.drawText(text.get(i).toString(), x, y, paint);
			// Each line moves 48 pixels down. The returned y is the baseline just past the last
			// line, so an empty list returns y unchanged.
			y = y + 48;
		}
		return y;
	}

	// Scales wider images down to the printer width; narrower ones are trimmed to a multiple of 8 pixels
	private static Bitmap getResizedBitmap(Bitmap image) {
		int bitmapWidth = 384;
		int m = Math.round(bitmapWidth);
		int width = image.getWidth();
		int height = image.getHeight();
		// Example: 300x100 has remainder 4 and becomes 296x98, using integer division. 768x200
		// becomes 384x100, and a width of exactly 384 is rebuilt at scale 1. Widths of 16 or less
		// are returned untouched. Whenever a new bitmap is made, the input is recycled, so callers
		// must use only the returned one.
		if (width < m && width > 16) {
			int x = width % 8;
			if (x != 0) {
				int w = width - x;
				int h = w * height / width;
				Matrix matrix = new Matrix();
				float scaleWidth = ((float) w) / width;
				float scaleHeight = ((float) h) / height;
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
				image.recycle();
				return resizedBitmap;
			}
		} else if (width > 16) {
			int w = m;
			int h = w * height / width;
			Matrix matrix = new Matrix();
			float scaleWidth = ((float) w) / width;
			float scaleHeight = ((float) h) / height;
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
			image.recycle();
			return resizedBitmap;
		}
		return image;
	}

	private static void saveImage(Bitmap b, String fileName) {
		FileOutputStream out = null;
		try {
			File fDir = new File(Environment.getExternalStorageDirectory() + "/election");
			// listFiles returns null when the directory is missing, which throws here. The catch
			// prints the error and no file is written.
			File[] existingFiles = fDir.listFiles();
			for (File existingFile : existingFiles) {
				if (existingFile.getName().endsWith(".png")) {
					existingFile.delete();
				}
			}
			out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/election/" + fileName + ".png");
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<String> getLines(String data) {
		StringTokenizer dataTokens = new StringTokenizer(data, " ");
		ArrayList<String> l = new ArrayList<String>();
		StringBuffer line = new StringBuffer();
		while (dataTokens.hasMoreElements()) {
			String d = dataTokens.nextElement().toString();
			// A word joins the line while the line length plus the word length stays under 30, and
			// each word adds a trailing space. For example, "hello " (6) plus a 23-character word
			// gives 29, so the word joins. A first word of 30 or more characters pushes an empty
			// string first.
			if ((line.length() + d.length()) < 30) {
				line.append(d + " ");
			} else {
				l.add(line.toString());
				line.setLength(0);
				line.append(d + " ");
			}
		}
		// The last line is always added, so empty input or input of only spaces yields a list with
		// one empty string.
		l.add(line.toString());
		return l;
	}
}
