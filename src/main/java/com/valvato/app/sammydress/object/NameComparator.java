package com.valvato.app.sammydress.object;

import com.valvato.app.sammydress.mode.Country;

import java.util.Comparator;

/**
 * Compares two objects of type Country. Countries are compared on the base
 * of the RegionName of the Country
 */
public class NameComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByName((Country)lhs, (Country)rhs);
	}
	/**
	 * Sorts the Countries by its RegionName
	 */
	public int compareByName(Country c1, Country c2) {
		return (c1.getRegionName().toLowerCase()).compareTo(c2.getRegionName().toLowerCase());
	}


}
