/*
 * Category record built once through its seven-argument constructor and read through getters only;
 * the explicit serialVersionUID of 1 stops serialization from deriving the version from the class
 * shape.
 */
package com.valvato.app.sammydress.mode;

import java.io.Serializable;

public class Category implements Serializable{

	private static final long serialVersionUID = 1L;

	private int id;
	private int cat_id;
	private String image;
	private int sort;
	private int level;
	private int parent_id;
	private String name;
	
	/**
	 * Arguments are stored as given with no checks, so a null image or name passes straight
	 * through to toString.
	 */
	public Category(int id, int cat_id, String image, int sort, int level,
			int parent_id, String name) {
		super();
		this.id = id;
		this.cat_id = cat_id;
		this.image = image;
		this.sort = sort;
		this.level = level;
		this.parent_id = parent_id;
		this.name = name;
	}

	public int getCatId() {
		return cat_id;
	}

	public int getSort() {
		return sort;
	}

	public int getLevel() {
		return level;
	}

	public int getParentId() {
		return parent_id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "Category [id=" + id + ", cat_id=" + cat_id + ", image="
				+ image + ", sort=" + sort + ", level=" + level
				+ ", parent_id=" + parent_id + ", name=" + name + "]";
	}
	
	
}
