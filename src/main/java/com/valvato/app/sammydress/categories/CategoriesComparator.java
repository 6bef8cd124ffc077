/*
 * Orders GoodsChildFilter items in ascending order of their price key, compared as Integer values,
 * so the smallest key comes first.
 */
package com.valvato.app.sammydress.categories;

import com.valvato.app.sammydress.mode.GoodsChildFilter;

import java.util.Comparator;

/**
 * 子分类信息对象比较类
 *
 */
public class CategoriesComparator implements Comparator<GoodsChildFilter> {

    @Override
    public int compare(GoodsChildFilter lhs, GoodsChildFilter rhs) {
        return Integer.valueOf(lhs.getPriceKey()).compareTo(Integer.valueOf(rhs.getPriceKey()));
    }
}
