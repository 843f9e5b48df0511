/*
 * Pairs a category id with its name, both strings, each with a getter and setter.
 */
package com.brivano.entity;

/**
 * A goods category.
 */
public class ProductClassifyEntity {
	private String kindId;
	private String kind;

	public String getKindId() {
		return kindId;
	}

	public void setKindId(String kindId) {
		this.kindId = kindId;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}
}
