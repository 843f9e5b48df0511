/*
 * Holds a quick order in string fields, each with a getter and setter and no checks. Implementing
 * Serializable lets the whole object travel as one Intent extra.
 */
package com.brivano.entity;

import java.io.Serializable;

/**
 * A quick order; passed whole as the "mykuaisu" extra. number holds the counts joined with #.
 */
public class KuaisuInfo implements Serializable {
	/**
	 * Every field is a String, which is itself Serializable, so the object needs nothing more to
	 * serialize. No serialVersionUID is declared, so Java derives one from the class shape:
	 * adding, removing or retyping a field changes it, and data serialized by the old shape can no
	 * longer be read.
	 */
	private String kuai_id;
	private String userId;
	private String contractId;
	private String name;
	private String image;
	private String specification;
	private String gms;
	private String feel;
	private String property;
	private String technological;
	private String ppackage;
	/**
	 * One string holds all counts; for counts 3 and 5 it reads "3#5". Nothing here splits, counts
	 * or checks the parts, so a caller that needs numbers must split on # and parse each part.
	 */
	private String number;
	private String address;
	/**
	 * Two separate phone strings with no format check; either may be null or empty as set.
	 */
	private String buyPhone;
	private String trackPhone;
	private String remark;
	/**
	 * Kept as text; no date parsing or ordering happens here.
	 */
	private String createTime;

	public String getKuai_id() {
		return kuai_id;
	}

	public void setKuai_id(String kuai_id) {
		this.kuai_id = kuai_id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContractId() {
		return contractId;
	}

	public void setContractId(String contractId) {
		this.contractId = contractId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getGms() {
		return gms;
	}

	public void setGms(String gms) {
		this.gms = gms;
	}

	public String getFeel() {
		return feel;
	}

	public void setFeel(String feel) {
		this.feel = feel;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getTechnological() {
		return technological;
	}

	public void setTechnological(String technological) {
		this.technological = technological;
	}

	public String getPpackage() {
		return ppackage;
	}

	public void setPpackage(String ppackage) {
		this.ppackage = ppackage;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBuyPhone() {
		return buyPhone;
	}

	public void setBuyPhone(String buyPhone) {
		this.buyPhone = buyPhone;
	}

	public String getTrackPhone() {
		return trackPhone;
	}

	public void setTrackPhone(String trackPhone) {
		this.trackPhone = trackPhone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
