package com.brivano.entity;

/**
 * Carries the phone of the shop that was searched for.
 */
public class ShopIdEvent {
	private String phone;

	public ShopIdEvent(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}
}
