/*
 * Ties the list fragment to SmartRecyclerView with a clickable recycler adapter, and keeps its own
 * page index and start page (both 1), a more-data flag, and refresh and pending load-more flags.
 */
package com.valvato.library.view.fragment.base;

import com.valvato.library.adapter.BaseClickableRecyclerViewAdapter;
import com.valvato.library.view.interfaces.IRefreshAndLoadMoreRecyclerView;
import com.valvato.library.view.widget.SmartRecyclerView;

public abstract class BaseRefreshAndLoadMoreRecyclerViewFragment<ADAPTER extends BaseClickableRecyclerViewAdapter, ENTITY, RESPONSE>
		extends BaseListFragment<SmartRecyclerView, RESPONSE, ADAPTER, ENTITY> implements IRefreshAndLoadMoreRecyclerView<ADAPTER, RESPONSE, ENTITY> {

	/**
	 * 页码
	 */
	private int pageIndex = 1;
	private int startPage = 1;
	private boolean hasMore = true;
	private boolean isRefreshing = false;
	private boolean isLoadMorePending = false;


}
