/*
 * Joins the list contract, refresh with load-more, and SmartRecyclerView's load-more callback,
 * passing ENTITY and RESPONSE in swapped order.
 */
package com.valvato.library.view.interfaces;

import com.valvato.library.view.widget.SmartRecyclerView;

public interface IRefreshAndLoadMoreRecyclerView<ADAPTER,RESPONSE,ENTITY> extends ILIstFragmentVIew<ADAPTER,ENTITY,RESPONSE>, ISwipeRefreshLoadMore, SmartRecyclerView.OnLoadMoreListener {

}
