/*
 * Holds a colour id, logo, logo name and checked flag as a Sugar ORM record; each instance field
 * maps to a table column, so renaming a field changes which column it reads and writes.
 */
package com.brivano.entity;

import com.orm.SugarRecord;

public class ColorsEntity extends SugarRecord<ColorsEntity> {

	private String color_id;
	private String logo;
	private boolean isChecked;
	private String logoName;

	public String getColor_id() {
		return color_id;
	}

	public void setColor_id(String color_id) {
		this.color_id = color_id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getLogoName() {
		return logoName;
	}

	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

}
