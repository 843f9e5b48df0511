/*
 * Holds one cart line for the confirmation screen with getters and setters only. Its fields match
 * ShopCar's except that it has no scDescription, select or count. It does not implement
 * Serializable, so unlike ShopCar it cannot be put into an Intent extra as it stands.
 */
package com.brivano.entity;

/**
 * A cart line shown on the order confirmation.
 */
public class MakeSureSonEntity {
	private String shoppingCartId;
	private String addDate;
	private String content;
	private String images;
	private String composition;
	private String colorNumber;
	/**
	 * The quantity is a plain int, unlike KuaisuInfo, whose counts sit in one joined string.
	 */
	private int number;
	/**
	 * A double, so sums carry binary rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	private double price;
	/**
	 * An int with no range check; any value is stored as given.
	 */
	private int secondPayProportion;

	public String getShoppingCartId() {
		return shoppingCartId;
	}

	public void setShoppingCartId(String shoppingCartId) {
		this.shoppingCartId = shoppingCartId;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getComposition() {
		return composition;
	}

	public void setComposition(String composition) {
		this.composition = composition;
	}

	public String getColorNumber() {
		return colorNumber;
	}

	public void setColorNumber(String colorNumber) {
		this.colorNumber = colorNumber;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSecondPayProportion(int secondPayProportion) {
		this.secondPayProportion = secondPayProportion;
	}
}
