/*
 * Sorts Category objects ascending by level, then by sort, then by cat id, each compared as
 * Integer. Categories of one level stay grouped, ordered by sort, with ties broken by id.
 */
package com.valvato.app.sammydress.util;

import com.valvato.app.sammydress.mode.Category;

import java.util.Comparator;

/**
 * Category 类对象比较器
 * 比较机制如下:
 * 1. level < sort < cat_id
 * 
 */
public class CategoryComarableByLevel implements Comparator<Category> {

	@Override
	public int compare(Category lhs, Category rhs) {
		Integer lhs_level = lhs.getLevel();
		Integer rhs_level = rhs.getLevel();
		int result = lhs_level.compareTo(rhs_level);
		if (result == 0) {
			//比较sort
			Integer lhs_sort = lhs.getSort();
			Integer rhs_sort = rhs.getSort();
			result = lhs_sort.compareTo(rhs_sort);
			if (result == 0) {
				//比较cat_id
				Integer lhs_cat_id = lhs.getCatId();
				Integer rhs_cat_id = rhs.getCatId();
				result = lhs_cat_id.compareTo(rhs_cat_id);
			}
		}

		return result;
	}

}
