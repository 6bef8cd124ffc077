/*
 * Orders Category objects ascending by level, then by sort value, then by category id. Each later
 * key only breaks ties in the earlier ones. compare casts both arguments, so any other type throws
 * ClassCastException.
 */
package com.valvato.app.sammydress.object;

import com.valvato.app.sammydress.mode.Category;

import java.util.Comparator;

public class CategoryComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareCategories((Category)lhs, (Category)rhs);
	}

	public int compareCategories(Category category1, Category category2) {
		int compare=Integer.valueOf(category1.getLevel()).compareTo(Integer.valueOf(category2.getLevel()));
		if(compare==0){
			compare=Integer.valueOf(category1.getSort()).compareTo(Integer.valueOf(category2.getSort()));
			if(compare==0){
				//sort相同的情况下
				compare=Integer.valueOf(category1.getCatId()).compareTo(Integer.valueOf(category2.getCatId()));
			}
		}
		return compare;
	}
}
