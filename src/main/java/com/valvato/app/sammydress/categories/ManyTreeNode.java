/*
 * Node of a multi-way tree of Category values, each holding its own list of child nodes. Java
 * serialization of a node includes the whole subtree below it and only works if Category is
 * serializable.
 */
package com.valvato.app.sammydress.categories;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManyTreeNode implements Serializable {

	private static final long serialVersionUID = 1L;
	private Category data;
	private List<ManyTreeNode> childList;

	/**
	 * Starts the node with an empty, modifiable child list.
	 */
	public ManyTreeNode(Category data) {
		this.data = data;
		this.childList = new ArrayList<ManyTreeNode>();
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list also change this node's
	 * children.
	 */
	public ManyTreeNode(Category data, List<ManyTreeNode> childList) {
		this.data = data;
		this.childList = childList;
	}

	public Category getData() {
		return data;
	}
	public void setData(Category data) {
		this.data = data;
	}
	
	public List<ManyTreeNode> getChildList() {
		return childList;
	}
	public void setChildList(List<ManyTreeNode> childList) {
		this.childList = childList;
	}

}
