/*
 * Holds one node of the category tree, nested through ChildList to any depth, plus two view flags
 * that only have setters here.
 */
package com.jh.mvp.category.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A category with its child categories, as GetCategoryTreeListAPI returns them. The record screen
 * keeps the list in its saved state, so it is Serializable. Id, Name and ChildList are the JSON
 * keys; the expand and selected flags are only the chooser's view state.
 */
public class CategoryTreeDTO implements Serializable {

	/**
	 * A fixed id lets saved state be read back after recompiling, as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String Id;
	private String Name;
	private List<CategoryTreeDTO> ChildList;

	private boolean isExpand;
	private boolean isSelected;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public List<CategoryTreeDTO> getChildList() {
		return ChildList;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
