/*
 * Stand-in for the line chart of MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only
 * JitPack serves. The app binds the chart and hides it, so this is a plain empty view. Only the
 * members the app calls are here.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
