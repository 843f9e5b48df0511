/*
 * Holds one cart line as a Serializable object, so it can travel as an Intent extra. It has the
 * same ten fields as OrderShop.ShoppingCartList plus select and count, and only getters and
 * setters. Nothing here computes totals from number and price.
 */
package com.brivano.entity;

import java.io.Serializable;

/**
 * A line of the cart; select and count are kept on the phone only.
 */
public class ShopCar implements Serializable {
	private String shoppingCartId;
	private String addDate;
	private String content;
	private String images;
	private String scDescription;
	private String composition;
	private String colorNumber;
	private int number;
	/**
	 * A double, so summed prices carry binary rounding; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double price;
	/**
	 * An int with no range check; any value is stored as given.
	 */
	private int secondPayProportion;
	/**
	 * Starts false, so a newly built line begins unselected until setSelect(true) is called.
	 */
	private boolean select;
	/**
	 * This String count sits beside the int number, and the two are separate fields. Nothing here
	 * keeps them equal, so changing one alone leaves the other stale; for example, number 3 with
	 * count "5" stays that way.
	 */
	private String count;

	public String getShoppingCartId() {
		return shoppingCartId;
	}

	public void setShoppingCartId(String shoppingCartId) {
		this.shoppingCartId = shoppingCartId;
	}

	public String getAddDate() {
		return addDate;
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

	public void setScDescription(String scDescription) {
		this.scDescription = scDescription;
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

	public int getSecondPayProportion() {
		return secondPayProportion;
	}

	public void setSecondPayProportion(int secondPayProportion) {
		this.secondPayProportion = secondPayProportion;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
