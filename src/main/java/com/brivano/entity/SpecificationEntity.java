/*
 * Holds a specification tag's id, display name and checked flag. The flag starts false until
 * setChecked is called, and nothing here makes the checks exclusive.
 */
package com.brivano.entity;

/**
 * A specification tag.
 */
public class SpecificationEntity {
	private String specificationsId;
	private String name;
	private boolean checked;

	public void setSpecificationsId(String specificationsId) {
		this.specificationsId = specificationsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
