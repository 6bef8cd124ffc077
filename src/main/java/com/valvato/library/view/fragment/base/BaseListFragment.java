/*
 * Adds list paging fields to BaseViewFragment: a page starting at 1, a page size of 20, and a
 * load-more flag.
 */
package com.valvato.library.view.fragment.base;

import android.view.ViewGroup;

import com.valvato.library.view.interfaces.ILIstFragmentVIew;

public abstract class BaseListFragment<LISTVIEW extends ViewGroup, RESPONSE, ADAPTER, ENTITY> extends BaseViewFragment implements
		ILIstFragmentVIew<ADAPTER, ENTITY, RESPONSE> {

	protected int page = 1;
	protected int pageSize = 20;
	protected boolean isLoadingMore = false;

}
