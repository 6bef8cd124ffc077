/*
 * Orders Category objects in ascending order of id, compared as Integer values, so the smallest id
 * comes first.
 */
package com.valvato.app.sammydress.categories;

import java.util.Comparator;

/**
 * 分类信息对象比较类
 *
 */
public class FreeshippingComparator implements Comparator<Category> {

    @Override
    public int compare(Category lhs, Category rhs) {
        return Integer.valueOf(lhs.getId()).compareTo(Integer.valueOf(rhs.getId()));
    }
}
