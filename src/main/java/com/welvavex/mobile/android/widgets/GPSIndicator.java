package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvavex.mobile.android.R;

/**
 * GPS signal indicator: the level-list image gps_sat_level of layout gps_indicator, whose level
 * is the fix quality (0 = no fix, 1..100).
 */
public class GPSIndicator extends FrameLayout {

    public GPSIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gps_indicator, this, true);
    }

    public void setGpsLevel(int level) {
        ((ImageView) findViewById(R.id.gps_sat_level)).setImageLevel(level);
    }
}
