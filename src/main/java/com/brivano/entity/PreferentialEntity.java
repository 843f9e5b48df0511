/*
 * Holds the details of one group purchase as a plain bean with direct accessors, no validation, no
 * persistence base and no Serializable marker. Prices are doubles and minProduct is an int. Every
 * other field, including the times and minPay, is a String that stays null until set.
 */
package com.brivano.entity;

/*
 *团购
 */
public class PreferentialEntity {
	private String title;
	private String content;
	private String groupPurchaseId;
	private String images;
	private String colorNumber;
	/**
	 * A double, so binary rounding applies: 0.1 plus 0.2 yields 0.30000000000000004, so round
	 * before display or comparison.
	 */
	private double currentPrice;
	private double originalPrice;
	/**
	 * Stored as raw text with no parsing, so its format is whatever the producer supplied; its
	 * order relative to endTime is not checked.
	 */
	private String startTime;
	private String endTime;
	private String colorImage;
	/**
	 * Defaults to 0 when never set; no lower bound is enforced.
	 */
	private int minProduct;
	private String remarkImage;
	private String remarkContent;
	private String scDescription;
	/**
	 * Held as text rather than a number, so any arithmetic needs parsing by the caller, which
	 * fails on null or non-numeric input.
	 */
	private String minPay;
	/**
	 * Free text; no fixed set of values is enforced here.
	 */
	private String state;


	public String getScDescription() {
		return scDescription;
	}

	public void setScDescription(String scDescription) {
		this.scDescription = scDescription;
	}

	public String getRemarkContent() {
		return remarkContent;
	}

	public void setRemarkContent(String remarkContent) {
		this.remarkContent = remarkContent;
	}

	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMinPay() {
		return minPay;
	}

	public void setMinPay(String minPay) {
		this.minPay = minPay;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getGroupPurchaseId() {
		return groupPurchaseId;
	}
	public void setGroupPurchaseId(String groupPurchaseId) {
		this.groupPurchaseId = groupPurchaseId;
	}
	
	public String getColorImage() {
		return colorImage;
	}
	public void setColorImage(String colorImage) {
		this.colorImage = colorImage;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getMinProduct() {
		return minProduct;
	}
	public void setMinProduct(int minProduct) {
		this.minProduct = minProduct;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRemarkImage() {
		return remarkImage;
	}
	public void setRemarkImage(String remarkImage) {
		this.remarkImage = remarkImage;
	}
	public String getColorNumber() {
		return colorNumber;
	}

	public void setColorNumber(String colorNumber) {
		this.colorNumber = colorNumber;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public double getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(double originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getEndTime() {
		return endTime;
	}

}
