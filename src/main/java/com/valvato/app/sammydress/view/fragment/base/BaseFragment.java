/*
 * Adds empty, overridable setup hooks on top of the library fragment base class, plus helpers that
 * show or hide the host activity's support action bar. initData and initView are marked CallSuper,
 * so subclasses that override them must chain to these versions.
 */
package com.valvato.app.sammydress.view.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public abstract class BaseFragment extends com.valvato.library.view.fragment.base.BaseFragment {

    protected void initViews() {

    }

    protected void initListeners() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @CallSuper
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @CallSuper
    @Override
    public void initView(View v, Bundle savedInstanceState) {

    }

    public void refreshData() {
    }

    /** shows the host's toolbar again (lists hide it while scrolling down) */
    protected void showToolbar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Hides the host's support action bar. The cast throws ClassCastException if the fragment is
     * hosted by an activity that is not an AppCompatActivity.
     */
    protected void hideToolbar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

}
