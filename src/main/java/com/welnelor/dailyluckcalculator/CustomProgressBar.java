/*
 * Progress bar that always takes the platform's horizontal style, so a layout can use it without
 * naming a style.
 */
package com.welnelor.dailyluckcalculator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

//horizontal bar of 0..100, one per row of the main screen
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
