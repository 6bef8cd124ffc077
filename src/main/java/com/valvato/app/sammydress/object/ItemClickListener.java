package com.valvato.app.sammydress.object;

import android.view.View;

/**
 * 带list的界面统一用的ItemClicListener的接口
 */
public interface ItemClickListener {
    /**
     * onClick
     * @param view ,
     * @param position ,
     */
    void onItemClick(View view, int position);
}
