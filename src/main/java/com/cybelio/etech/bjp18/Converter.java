package com.cybelio.etech.bjp18;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Converter {
    /**
     * Converting text to bitmap
     *
     * @param gText      title for the image
     * @param textSize   size of the text
     * @param strokeSize stroke size
     * @param textColor  color of the text
     * @param type       typeface of the text
     * @param width      width of the bitmap
     * @return the text drawn on a white bitmap
     */
    public Bitmap textAsBitmap(String gText, float textSize, float strokeSize, int textColor, Typeface type, int width) {
        TextPaint textPaint = new TextPaint();

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(strokeSize);
        textPaint.setTypeface(type);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);

        float baseline = (int) (-textPaint.ascent() + 3); // Add some padding

        StaticLayout sl = new StaticLayout(gText, 0, gText.length(), textPaint,
                width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
        int lineCount = sl.getLineCount();

        Bitmap image = Bitmap.createBitmap(width, (int) (baseline + textPaint
                .descent() + 3.0f) * lineCount + 10, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);
        canvas.drawARGB(255, 255, 255, 255);
        sl.draw(canvas);
        return image;
    }

    /**
     * Adding borders
     *
     * @param resource    source bitmap
     * @param borderWidth width of the border in pixels
     * @param mColor      Color of the border
     * @return a new bitmap with the source drawn inside the border
     */
    public Bitmap addBorder(Bitmap resource, int borderWidth, int mColor) {

        int width = resource.getWidth() + borderWidth * 2;

        int height = resource.getHeight() + borderWidth * 2;

        Bitmap centerBitmap = Bitmap.createBitmap(width, height,
                resource.getConfig());

        Canvas canvas = new Canvas(centerBitmap);

        canvas.drawColor(mColor);
        canvas.drawBitmap(resource, borderWidth, borderWidth, null);

        return centerBitmap;
    }
}
