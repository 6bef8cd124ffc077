/*
 * Tells a subclass when to hide or show controls during vertical RecyclerView scrolling and when
 * the list end is in view. onScrolled reads the first visible position from one of three supported
 * layout managers and throws for any other. It then compares an accumulated scroll distance
 * against a 20-pixel threshold in each direction to flip the visibility flag. Whenever the first
 * item is visible, hidden controls are shown again.
 */
package com.valvato.app.sammydress.object;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {
    private int firstVisiblePosition = 0;
    private int totalItemCount = 0;
    private int visibleItemCount = 0;
    /**
     * Sums dy only in the direction that would change the current state: downward while controls
     * are shown, upward while hidden. It resets to 0 after each toggle.
     */
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    public HidingScrollListener() {
        super();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        visibleItemCount = layoutManager.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else  if (layoutManager instanceof StaggeredGridLayoutManager) {
            // For staggered grids only the first span's first visible position is used.
            firstVisiblePosition = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
        } else {
            throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }

        if (firstVisiblePosition == 0) {
            if (!controlsVisible) {
                onShow();
                controlsVisible = true;
            }
        } else {
            // The check runs before this event's dy is added. While shown, events with dy 12 and
            // 10 reach 22, and hiding happens on the following event.
            if (scrolledDistance > 20 && controlsVisible) {
                onHide();
                controlsVisible = false;
                scrolledDistance = 0;
            } else if (scrolledDistance < -20 && !controlsVisible) {
                onShow();
                controlsVisible = true;
                scrolledDistance = 0;
            }
        }

        if((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }

        // Fires on every scroll event while the last item lies within the visible range, not just
        // once per arrival.
        if (visibleItemCount + firstVisiblePosition >= totalItemCount) {
            onBottomReached();
        }
    }

    public abstract void onHide();
    public abstract void onShow();
    public abstract void onBottomReached();
}
