/*
 * Orders addresses by region name, ignoring case by lower-casing both sides; a null region name
 * throws NullPointerException.
 */
package com.valvato.app.sammydress.util;

import com.valvato.app.sammydress.account.Address;

import java.util.Comparator;

public class AddressComparable implements Comparator<Address> {

    @Override
    public int compare(Address lhs, Address rhs) {
    	return lhs.getRegion_name().toLowerCase().compareTo(rhs.getRegion_name().toLowerCase());
    }
}
