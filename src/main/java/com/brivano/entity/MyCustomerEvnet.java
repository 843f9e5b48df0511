package com.brivano.entity;

/**
 * Carries the content of a customer visit that was edited.
 */
public class MyCustomerEvnet {
	private String title;

	public MyCustomerEvnet(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
