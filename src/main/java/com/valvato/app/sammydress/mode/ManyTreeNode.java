/*
 * Tree node pairing a Category with a list of child nodes; getChildList returns the list itself,
 * so callers build the tree by adding to it.
 */
package com.valvato.app.sammydress.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManyTreeNode implements Serializable{

	private static final long serialVersionUID = 1L;
	private Category data;
	private List<ManyTreeNode> childList ;
	
	public ManyTreeNode(Category data) {
		super();
		this.data = data;
		// Created here, so the child list is never null, even for leaves.
		childList = new ArrayList<ManyTreeNode>();
	}
	
	public Category getData() {
		return data;
	}
	public List<ManyTreeNode> getChildList() {
		return childList;
	}

	
}
