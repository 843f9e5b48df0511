/*
 * Holds one delivery address with a getter and setter per field and no checks. Every field is a
 * string except the defultAddress flag.
 */
package com.brivano.entity;

/**
 * A delivery address of the user.
 */
public class MyAddressEntity {
	private String addressId;
	private String recipients;
	private String recipientPhone;
	private String address;
	/**
	 * Kept as a string, so leading zeros survive, for example "01234".
	 */
	private String zipCode;
	/**
	 * Starts false. Nothing here ensures that only one address at a time has this flag set.
	 */
	private boolean defultAddress;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getRecipientPhone() {
		return recipientPhone;
	}

	public void setRecipientPhone(String recipientPhone) {
		this.recipientPhone = recipientPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public boolean isDefultAddress() {
		return defultAddress;
	}

	public void setDefultAddress(boolean defultAddress) {
		this.defultAddress = defultAddress;
	}
}
