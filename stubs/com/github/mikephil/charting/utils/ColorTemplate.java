// Stand-in for MPAndroidChart 2.x's ColorTemplate: a ready-made set of chart colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 50, 60), Color.rgb(250, 150, 20), Color.rgb(245, 210, 40),
            Color.rgb(60, 170, 80), Color.rgb(40, 120, 200)
    };
}
