/*
 * Holds one group-purchase product listing as a Serializable bean, with prices, timing, physical
 * properties, sales and images, whose accessors read and write fields directly. Field declarations
 * are interleaved with the methods. Java scopes fields to the whole class body, so getPhone and
 * getContent compile even though their fields appear below them. Prices and minPay are doubles.
 * Every other field, minProduct and sold included, is a String, so numeric use needs parsing by
 * the caller.
 */
package com.brivano.entity;

import java.io.Serializable;

public class TuanGouEntity implements Serializable {
	/**
	 * Fixed at 1; changing it breaks deserialization of instances written under the old value.
	 */
	private static final long serialVersionUID = 1L;

	private String groupPurchaseId;
	private String productNumber;
	private String colorNumber;// 色卡编号
	/**
	 * Doubles use binary floating point, so three times 0.1 gives 0.30000000000000004 rather than
	 * 0.3; round before display or totals.
	 */
	private double currentPrice;// 今日价格


	private double originalPrice;// 原价
	private String startTime;
	private String endTime;
	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	private String state;
	private String width;
	private String thickness;

	/**
	 * Static accessor returning the constant 1; it plays no part in serialization.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private String composition;// 组成成分
	/**
	 * Unlike minProduct, this is a double, so it can be compared with a computed total without
	 * parsing; it defaults to 0.0 when unset.
	 */
	private double minPay;// 起订总价
	private String unit;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFeel() {
		return feel;
	}

	public void setFeel(String feel) {
		this.feel = feel;
	}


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

	private String gms; // 克重

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Kept as a String, so comparing an order quantity against it needs parsing, which fails on
	 * null or non-numeric text.
	 */
	private String minProduct;
	private String title;

	private String remarkImage;
	private String remarkContent;
	private String scDescription;

	private String colorImage;
	/**
	 * Held as text, so sorting by it orders lexically: "9" sorts after "10".
	 */
	private String sold;// 销量
	private String kind;// 种类
	private String kindId;
	/**
	 * A single String standing for a group of images; how multiple images are separated within it
	 * is decided outside this class.
	 */
	private String images;//图片组
	private String phone ;
	private String feel ; //手感

	public double getMinPay() {
		return minPay;
	}

	public void setMinPay(double minPay) {
		this.minPay = minPay;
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

	public String getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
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

	private String content ; //明细
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getGms() {
		return gms;
	}

	public void setGms(String gms) {
		this.gms = gms;
	}

	public String getMinProduct() {
		return minProduct;
	}

	public void setMinProduct(String minProduct) {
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

	public String getComposition() {
		return composition;
	}

	public void setComposition(String composition) {
		this.composition = composition;
	}

	public String getThickness() {
		return thickness;
	}

	public void setThickness(String thickness) {
		this.thickness = thickness;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getKindId() {
		return kindId;
	}

	public void setKindId(String kindId) {
		this.kindId = kindId;
	}

	public String getSold() {
		return sold;
	}

	public void setSold(String sold) {
		this.sold = sold;
	}

}
