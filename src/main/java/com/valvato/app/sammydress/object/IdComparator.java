/*
 * Comparator for GoodsChildFilter objects that delegates to compareById, which compares their
 * price keys as Integers. Any other argument type throws ClassCastException.
 */
package com.valvato.app.sammydress.object;

import com.valvato.app.sammydress.mode.GoodsChildFilter;

import java.util.Comparator;

public class IdComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareById((GoodsChildFilter)lhs, (GoodsChildFilter)rhs);
	}
	// This compares by ascending price key
	public int compareById(GoodsChildFilter temp1, GoodsChildFilter temp2) {
		return Integer.valueOf(temp1.getPriceKey()).compareTo(Integer.valueOf(temp2.getPriceKey()));
	}


}
