/*
 * A RecyclerView scroll listener that calls onHide after the list scrolls down more than 20 pixels
 * while the controls are shown, and calls onShow after it scrolls back up more than 20 pixels or
 * when the first item is visible. Only scrolling against the current state builds up
 * scrollDistance, and the state lives in the fields between calls, so each list needs its own
 * instance.
 */
package com.valvato.library.view.interfaces;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private int firstVisiblePosition = 0;
    private int totalItemCount = 0;
    private int visibleItemCount = 0;
    private int scrollDistance = 0;
    private boolean controlsVisible = true;


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
        visibleItemCount = mLayoutManager.getChildCount();
        totalItemCount = mLayoutManager.getItemCount();

        if (mLayoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            firstVisiblePosition = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one first position per span; passing null lets the manager
            // allocate the array, and only the first span's position is used.
            firstVisiblePosition = ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null)[0];
        } else {
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }

        // When the first item is visible the controls are always shown.
        if (firstVisiblePosition == 0) {
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            } else {
                // If the list cannot scroll further up, it is at the very top, so any built-up
                // distance is cleared.
                if ((!recyclerView.canScrollVertically(-1))) {
                    scrollDistance = 0;
                }
            }
        } else {
            // The check runs before this call's dy is added. For example, with controls shown, dy
            // 15 then 10 bring scrollDistance to 25, and the next call sees 25 > 20, hides the
            // controls and resets to 0.
            if (scrollDistance > 20 && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrollDistance = 0;
            } else if (scrollDistance < -20 && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrollDistance = 0;
            }
        }

        // 只累计与当前显示状态相反方向的滚动距离
        if ((controlsVisible && (dy > 0)) || (!controlsVisible && (dy < 0))) {
            scrollDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
