/*
 * Extends SwipeRefreshLayout's refresh callback, so implementers must provide onRefresh, and
 * declares a source-only RefreshShowType annotation.
 */
package com.valvato.library.view.interfaces;

import android.support.v4.widget.SwipeRefreshLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ISwipeRefresh extends SwipeRefreshLayout.OnRefreshListener {

	/**
	 * 刷新UI
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface RefreshShowType {

	}

}
