// Stand-in for MPAndroidChart 2.x's PieChart: a View drawing labelled pie slices in proportion to their values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    public PieChart(Context context) {
        super(context);
        paint.setTextSize(12 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLACK);
        canvas.drawText(description, getWidth() / 2f, 20 * dp, paint);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0;
        for (Entry e : entries) {
            total += e.getVal();
        }
        if (total <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy - 30 * dp) - 8 * dp;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float start = -90;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
        start = -90;
        paint.setColor(Color.BLACK);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = e.getVal() / total * 360;
            if (sweep > 0) {
                double mid = Math.toRadians(start + sweep / 2);
                float lx = cx + (float) Math.cos(mid) * r * 0.65f, ly = cy + (float) Math.sin(mid) * r * 0.65f;
                canvas.drawText(data.getXVals().get(e.getXIndex()), lx, ly, paint);
                canvas.drawText(String.format("%.1f %%", e.getVal() / total * 100), lx, ly + 14 * dp, paint);
            }
            start += sweep;
        }
    }
}
