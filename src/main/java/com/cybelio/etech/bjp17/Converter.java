/*
 * Renders text into a white ARGB bitmap wrapped at a given width, and frames bitmaps with a solid
 * border.
 */
package com.cybelio.etech.bjp17;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Converter {
	public Bitmap textAsBitmap(String text, float textSize, float SW, int textColor, Typeface tpf, int Swidth) {
	    TextPaint paint = new TextPaint();
	    paint.setColor(textColor);
	    paint.setTextSize(textSize);
	    paint.setStrokeWidth(SW);
	    paint.setTypeface(tpf);
	    paint.setAntiAlias(true);
	    paint.setTextAlign(Paint.Align.LEFT);
	    float baseline = (int) (-paint.ascent() + 3.0f);
	    StaticLayout sl = new StaticLayout(text, 0, text.length(), paint, Swidth, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
	    int lineCount = sl.getLineCount();
	    // Line height is the truncated sum of baseline, descent and 3 pixels, times the line
	    // count, plus 10. For example, ascent -28 and descent 7 give baseline 31, line height 41,
	    // and a height of 92 for two lines.
	    int SHeight =(int) (baseline + paint.descent() + 3.0f)*lineCount + 10;
	    Bitmap image = Bitmap.createBitmap(Swidth, SHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    canvas.drawARGB(255, 255, 255, 255);
	    sl.draw(canvas); 
	    return image;
	}
	public Bitmap addBorder(Bitmap bmp, int borderSize, int Color) {  
	    // The frame color fills the enlarged bitmap and the original is drawn over its centre, so
	    // a 100x50 image with border 5 becomes 110x60.
	    Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
	    Canvas canvas = new Canvas(bmpWithBorder);
	    canvas.drawColor(Color);
	    canvas.drawBitmap(bmp, borderSize, borderSize, null);
	    return bmpWithBorder;
	}
}
