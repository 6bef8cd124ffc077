/*
 * Abstract RecyclerView scroll listener base whose constructor stores the concrete subclass's
 * simple class name as its tag.
 */
package com.valvato.app.sammydress.object;

import android.support.v7.widget.RecyclerView;

public abstract class CustomOnRcvScrollListener extends RecyclerView.OnScrollListener {
    private String tag;
    private int scrollCount=0;

    public CustomOnRcvScrollListener() {
        tag=this.getClass().getSimpleName();
    }
}
