package com.brivano.entity;

/**
 * Carries a changed phone or email; type is "phone" or "email".
 */
public class EmailEvent {
	private String phone;
	private String type;

	public EmailEvent(String phone, String type) {
		this.phone = phone;
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public String getType() {
		return type;
	}
}
