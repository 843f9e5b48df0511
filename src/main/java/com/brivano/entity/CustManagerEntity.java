/*
 * Carries one customer's contact and company details as a plain Serializable bean. Every field is
 * a String except the int sendCount, and the accessors read and write fields directly, with no
 * checks or conversion. Because it implements Serializable, an instance can be written to a stream
 * or passed wherever a Serializable is required, and all of its field types are serializable too.
 */
package com.brivano.entity;

import java.io.Serializable;

public class CustManagerEntity implements Serializable {

	/**
	 * Fixed at 1; changing it makes instances serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String customerId;
	private String customerName;
	private String customerPhone;
	private String customerEmail;
	private String customerPhoneFixed;
	private String customerFax;
	private String customerAddress;
	private String customerCompanyName;
	private String customerJob;
	private String customerMainProducts;
	private String customerType;
	/**
	 * Defaults to 0 on a new instance and has no bounds check, so a negative value is stored as
	 * given.
	 */
	private int sendCount;
	private String coBrand;
	private String companyType;
	private String weixin;
	/**
	 * Held as a String like the other fields; String fields never set stay null, so callers must
	 * check before use.
	 */
	private String cardPhoto;


	public String getCustomerPhone() {
		return customerPhone;
	}

	/**
	 * Static accessor that returns the constant 1 and has no effect on serialization itself.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public String getCustomerPhoneFixed() {
		return customerPhoneFixed;
	}

	public void setCustomerPhoneFixed(String customerPhoneFixed) {
		this.customerPhoneFixed = customerPhoneFixed;
	}

	public String getCustomerFax() {
		return customerFax;
	}

	public void setCustomerFax(String customerFax) {
		this.customerFax = customerFax;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getCustomerCompanyName() {
		return customerCompanyName;
	}

	public void setCustomerCompanyName(String customerCompanyName) {
		this.customerCompanyName = customerCompanyName;
	}

	public String getCustomerMainProducts() {
		return customerMainProducts;
	}

	public void setCustomerMainProducts(String customerMainProducts) {
		this.customerMainProducts = customerMainProducts;
	}

	public String getCustomerJob() {
		return customerJob;
	}

	public void setCustomerJob(String customerJob) {
		this.customerJob = customerJob;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public int getSendCount() {
		return sendCount;
	}

	/**
	 * Replaces the count outright; to increment it, a caller must read it with getSendCount and
	 * write back the new value.
	 */
	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public String getCoBrand() {
		return coBrand;
	}

	public void setCoBrand(String coBrand) {
		this.coBrand = coBrand;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getCardPhoto() {
		return cardPhoto;
	}

	public void setCardPhoto(String cardPhoto) {
		this.cardPhoto = cardPhoto;
	}

}
