/*
 * Extends ISwipeRefresh with no added methods, marking implementers that refresh and load more.
 */
package com.valvato.library.view.interfaces;

public interface ISwipeRefreshLoadMore extends ISwipeRefresh{

}
