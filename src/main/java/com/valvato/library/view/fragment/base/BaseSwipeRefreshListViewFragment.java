/*
 * Ties the list fragment to a ListView with swipe refresh; its private page field hides the
 * inherited page field of the same name.
 */
package com.valvato.library.view.fragment.base;

import android.widget.ListView;

import com.valvato.library.view.interfaces.ISwipeRefresh;

public abstract class BaseSwipeRefreshListViewFragment<ADAPTER, RESPONSE, ENTITY> extends BaseListFragment<ListView, RESPONSE, ADAPTER, ENTITY>
		implements ISwipeRefresh {

	/**
	 * 页码
	 */
	private int page = 1;
	private boolean isRefreshing = false;


}
