/*
 * Renders text and framed images as bitmaps. textAsBitmap wraps the text to a fixed width and
 * draws it in the given colour on an opaque white bitmap tall enough for the wrapped lines.
 * addBorder copies a bitmap onto a larger one filled with a border colour.
 */
package com.cybelio.etech.bjp15;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Converter {

    public Bitmap textAsBitmap(String text, float TextSize,float strokeWidth,int color, Typeface tfImage, int width) {

        // Get text dimensions
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(color);
        textPaint.setTextSize(TextSize);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setTypeface(tfImage);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // The baseline is the font ascent plus a 3 px margin, truncated; for example, an ascent of
        // -20 gives 23.
        float baseline = (int) (-textPaint.ascent() + 3f); // ascent() is negative
        StaticLayout mTextLayout = new StaticLayout(text, 0, text.length(), textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        int lineCount=mTextLayout.getLineCount();
        // Height is the per-line height times the line count, plus 10 px: baseline 23 and descent
        // 5 give int(23+5+3)=31 per line, so 3 lines make 93+10=103 px.
        int height = (int)(baseline + textPaint.descent() + 3f)*lineCount; // round
        height+=10;
        // Create bitmap and canvas to draw to
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Draw background
        c.drawARGB(255, 255, 255, 255);

        // Draw text
        mTextLayout.draw(c);
        return b;
    }
    public Bitmap addBorder(Bitmap resource,int borderSize,int clr) {
        // The new bitmap is borderSize larger on every side, so 100x50 with a border of 4 becomes
        // 108x58, and the source is drawn at offset (4,4) over the fill colour.
        Bitmap dstBmp = Bitmap.createBitmap(
                resource.getWidth() + borderSize * 2,
                resource.getHeight() + borderSize * 2,
                resource.getConfig());

        Canvas canvas = new Canvas(dstBmp);
        canvas.drawColor(clr);
        canvas.drawBitmap(resource, borderSize, borderSize, null);

        return dstBmp;
    }
}
