/*
 * A ProgressBar subclass whose constructors pass straight to ProgressBar, so its look comes from
 * the style and attributes given to it.
 */
package com.valvato.library.view.widget.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning circle shown while a picture loads.
 */
public class CircularProgressView extends ProgressBar {
    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
