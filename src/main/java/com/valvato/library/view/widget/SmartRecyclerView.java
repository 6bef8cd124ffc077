/*
 * A RecyclerView subclass whose constructors pass straight to RecyclerView; the two-argument one
 * is the one used when the view is inflated from a layout.
 */
package com.valvato.library.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of BaseRefreshAndLoadMoreRecyclerViewFragment.
 */
public class SmartRecyclerView extends RecyclerView {
    public interface OnLoadMoreListener {
    }

    public SmartRecyclerView(Context context) {
        super(context);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
