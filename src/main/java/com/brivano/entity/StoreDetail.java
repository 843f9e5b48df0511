/*
 * Gathers a shop's application details as a plain bean: nickname, identity number, three photos,
 * apply type, bank account and description. Every field is a String, unset fields stay null, and
 * the accessors pass values through unchanged.
 */
package com.brivano.entity;

/*
 * 店铺详情
 * 
 */

public class StoreDetail {
	private String userName;// 昵称
	private String idCard;// 身份证号
	/**
	 * The three photo fields hold Strings, not image bytes, so whatever they reference is resolved
	 * outside this class.
	 */
	private String cardPhoto;// 身份证拍摄照片
	private String officePhoto;// 办公场所拍摄照片
	private String businessLicensePhoto;// 营业执照副本拍摄照片
	private String applyType; // 申请类型
	/**
	 * Kept as a String so leading zeros and long digit runs survive; converting it to a numeric
	 * type would lose them.
	 */
	private String accno; // 银行卡帐号
	private String accnoBank;  //银行
	private String shopDescrib; // 店铺描述

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getBusinessLicensePhoto() {
		return businessLicensePhoto;
	}

	public void setBusinessLicensePhoto(String businessLicensePhoto) {
		this.businessLicensePhoto = businessLicensePhoto;
	}

	public String getCardPhoto() {
		return cardPhoto;
	}

	public void setCardPhoto(String cardPhoto) {
		this.cardPhoto = cardPhoto;
	}

	public String getOfficePhoto() {
		return officePhoto;
	}

	public void setOfficePhoto(String officePhoto) {
		this.officePhoto = officePhoto;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccnoBank() {
		return accnoBank;
	}

	public void setAccnoBank(String accnoBank) {
		this.accnoBank = accnoBank;
	}

	public String getAccno() {
		return accno;
	}

	public void setAccno(String accno) {
		this.accno = accno;
	}

	public String getShopDescrib() {
		return shopDescrib;
	}

	public void setShopDescrib(String shopDescrib) {
		this.shopDescrib = shopDescrib;
	}

}
