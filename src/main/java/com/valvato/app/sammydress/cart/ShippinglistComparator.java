/*
 * Orders Shippinglist entries ascending by sort_order parsed as an integer; a null or non-numeric
 * value makes Integer.valueOf throw.
 */
package com.valvato.app.sammydress.cart;

import java.util.Comparator;

public class ShippinglistComparator implements Comparator<Shippinglist> {

	@Override
	public int compare(Shippinglist object1, Shippinglist object2) {
		Integer int1 = Integer.valueOf(object1.getSort_order());
		Integer int2 = Integer.valueOf(object2.getSort_order());
		return int1.compareTo(int2);
	}

}
