package com.brivano.entity;

/**
 * A specification tag; shop_id holds the specification id.
 */
public class SpecificationEntity {
	private String shop_id;
	private String name;
	private boolean checked;

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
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
