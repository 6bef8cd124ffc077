package com.valvato.library.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter base of BaseRefreshAndLoadMoreRecyclerViewFragment's lists.
 */
public abstract class BaseClickableRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
