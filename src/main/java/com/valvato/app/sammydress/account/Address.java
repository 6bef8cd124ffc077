/*
 * Holds one shipping region record as seven string fields, with getters, setters and a readable
 * toString. It does no checks or conversion, so any field may be null or empty as supplied.
 */
package com.valvato.app.sammydress.account;

public class Address {
	
	private String key;
	private String region_id;
	private String shipping;
	private String region_name;
	private String payment;
	private String region_code;
	private String state;
	
	/**
	 * Arguments are stored in the order given, so callers must pass region_id before shipping and
	 * region_name before payment; all are strings, so a swapped pair still compiles.
	 */
	public Address(String key, String region_id, String shipping, String region_name, String payment,
			String region_code, String state) {
		super();
		this.key = key;
		this.region_id = region_id;
		this.shipping = shipping;
		this.region_name = region_name;
		this.payment = payment;
		this.region_code = region_code;
		this.state = state;
	}
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getRegion_id() {
		return region_id;
	}
	
	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}
	
	public String getShipping() {
		return shipping;
	}
	
	public void setShipping(String shipping) {
		this.shipping = shipping;
	}
	
	public String getRegion_name() {
		return region_name;
	}
	
	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}
	
	public String getPayment() {
		return payment;
	}
	
	public void setPayment(String payment) {
		this.payment = payment;
	}
	
	public String getRegion_code() {
		return region_code;
	}
	
	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Lists every field by name, which is handy in logs; a null field prints as the text null.
		return "Address [key=" + key + ", region_id=" + region_id + ", shipping=" + shipping + ", region_name="
				+ region_name + ", payment=" + payment + ", region_code=" + region_code + ", state=" + state + "]";
	}
	
	
}
