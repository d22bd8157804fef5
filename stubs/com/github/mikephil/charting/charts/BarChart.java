// Stand-in for MPAndroidChart 2.x's BarChart: a View drawing grouped bars per data set with x labels and a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
        paint.setTextSize(11 * dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        List<String> xVals = data.getXVals();
        List<BarDataSet> sets = data.getDataSets();
        float left = 16 * dp, top = 40 * dp, right = getWidth() - 16 * dp, bottom = getHeight() - 32 * dp;
        float max = 1;
        for (BarDataSet set : sets) {
            for (BarEntry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        float group = (right - left) / Math.max(1, xVals.size());
        float bar = group * 0.8f / sets.size();

        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets.size(); s++) {
            List<BarEntry> entries = sets.get(s).getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float x = left + e.getXIndex() * group + group * 0.1f + s * bar;
                float y = bottom - e.getVal() / max * (bottom - top);
                paint.setColor(sets.get(s).getColor(i));
                canvas.drawRect(x, y, x + bar, bottom, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf((int) e.getVal()), x + bar / 2, y - 2 * dp, paint);
            }
        }
        paint.setColor(Color.BLACK);
        canvas.drawLine(left, bottom, right, bottom, paint);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left + (i + 0.5f) * group, bottom + 14 * dp, paint);
        }

        paint.setTextAlign(Paint.Align.LEFT);
        float x = left;
        for (BarDataSet set : sets) {
            paint.setColor(set.getColor(0));
            canvas.drawRect(x, bottom + 20 * dp, x + 10 * dp, bottom + 30 * dp, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x + 14 * dp, bottom + 29 * dp, paint);
            x += paint.measureText(set.getLabel()) + 30 * dp;
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, right, 20 * dp, paint);
    }
}
