/*
 * Hooks that BaseFragment calls in order: initData from onCreate, then getLayoutId and initView
 * from onCreateView on first inflation.
 */
package com.valvato.library.view.interfaces;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;

/**
 * 视图初始化接口
 */

public interface ViewInitializer {

    void initData(Bundle savedInstanceState);

    void initView(View view, Bundle savedInstanceState);

    @LayoutRes
    int getLayoutId();

}
