/*
 * Renders text into a white-backed bitmap wrapped to a fixed pixel width, and pads any bitmap with
 * a solid-colour border; the two methods are independent and can be chained to produce bordered
 * text images.
 */
package com.cybelio.etech.bjp16;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Converter {
    public Bitmap textAsBitmap(String text, float textSize, float lineSpace, int color, Typeface TF, int widthPx) {
        TextPaint paint = new TextPaint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(lineSpace);
        paint.setTypeface(TF);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = (int) (-paint.ascent() + 3); // add some line spacing
        StaticLayout sl = new StaticLayout(text, 0, text.length(), paint, widthPx,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        int noOfLines = sl.getLineCount();
        // Height allows each wrapped line ascent plus descent plus 6 pixels, then adds 10; for
        // example ascent -30 and descent 8 give 33 + 8 + 3 = 44 per line, so 3 lines make 142
        // pixels.
        Bitmap image = Bitmap.createBitmap(widthPx, (int) (baseline + paint.descent() + 3) * noOfLines + 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // Fills with opaque white first, because a new ARGB_8888 bitmap starts transparent.
        canvas.drawARGB(255, 255, 255, 255);
        sl.draw(canvas);
        return image;
    }
    public Bitmap addBorder(Bitmap bmp, int borderSize,int color) {
        // The result grows by borderSize on every side, so 100x50 with border 4 becomes 108x58,
        // and the offset draw leaves the border colour showing only around the source.
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(color);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }
}
