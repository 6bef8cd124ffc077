/*
 * Plain holder for one shipping option. All eight fields are Strings with a getter and setter
 * each, and a constructor sets them all. ShippinglistComparator orders instances by parsing
 * sort_order.
 */
package com.valvato.app.sammydress.cart;

public class Shippinglist {
	private String rootId;
	private String total_ship_price;
	private String ship_desc;
	private String id;
	/**
	 * Stored as text but read as an integer by ShippinglistComparator, which throws if the value
	 * is null or not a whole number.
	 */
	private String sort_order;
	private String ship_save;
	private String ship_price;	
	private String ship_name;
	
	/**
	 * Assigns all eight arguments as given, with no parsing or null checks. Every parameter is a
	 * String, so swapped arguments still compile; callers must keep this order.
	 */
	public Shippinglist(String rootId,String total_ship_price,
			String ship_desc,String id,String sort_order,
			String ship_save,String ship_price,String ship_name){
		this.rootId = rootId;
		this.total_ship_price = total_ship_price;
		this.ship_desc = ship_desc;
		this.id = id;
		this.sort_order = sort_order;
		this.ship_save = ship_save;
		this.ship_price = ship_price;
		this.ship_name = ship_name;
	}
	
	public String getRootId(){		
		return this.rootId;
	}
	public void setRootId(String rootId){		
		this.rootId = rootId;
	}
	public String getTotal_ship_price(){		
		return this.total_ship_price;
	}
	public void setTotal_ship_price(String total_ship_price){		
		this.total_ship_price = total_ship_price;
	}
	public String getShip_desc(){		
		return this.ship_desc;
	}
	public void setShip_desc(String ship_desc){		
		this.ship_desc = ship_desc;
	}
	public String getId(){		
		return this.id;
	}
	public void setId(String id){		
		this.id = id;
	}
	public String getSort_order(){		
		return this.sort_order;
	}
	public void setSort_order(String sort_order){		
		this.sort_order = sort_order;
	}
	public String getShip_save(){		
		return this.ship_save;
	}
	public void setShip_save(String ship_save){		
		this.ship_save = ship_save;
	}
	public String getShip_price(){		
		return this.ship_price;
	}
	public void setShip_price(String ship_price){		
		this.ship_price = ship_price;
	}	
	public String getShip_name(){		
		return this.ship_name;
	}
	public void setShip_name(String ship_name){		
		this.ship_name = ship_name;
	}
	/**
	 * Lists all eight fields by name and value in declaration order.
	 */
	@Override
	public String toString(){
		return "Shippinglist [rootId=" + rootId + ", total_ship_price=" + total_ship_price + ", ship_desc="
				+ ship_desc + ", id=" + id +", sort_order=" + sort_order +
				", ship_save=" + ship_save + ", ship_price=" + ship_price + ", ship_name=" + ship_name + "]";		
	}
}
