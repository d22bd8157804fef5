// Stand-in for MPAndroidChart 2.x's Chart: a View holding the chart's data and its description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

public abstract class Chart<D> extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float dp;
    D data;
    String description = "";

    Chart(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }
}
