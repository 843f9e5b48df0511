/*
 * Describes goods as a Serializable tree. The top object holds texts, prices, a category and a
 * list of SpecificationsList, and each of those holds a list of ColorList with stock and sale
 * counts. All three classes implement Serializable, which the whole graph needs to travel as one
 * Intent extra; a field of a non-Serializable type anywhere in the tree would make that fail. The
 * classes only store values; nothing computes totals, picks a price or checks stock.
 */
package com.brivano.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A shop's goods item with its specifications; passed whole between screens as the "mystorentity" extra.
 */
public class MyStoreEntity implements Serializable {
	/**
	 * No serialVersionUID is declared in this class or its nested classes, so a change to any
	 * field's name or type changes the derived id and breaks reading of objects serialized before
	 * the change.
	 */
	private String goodsId;
	private String shopId;
	private String phone;
	private String title;
	private String content;
	private String image;
	private String images;
	/**
	 * The price and minPay are independent doubles; nothing here relates them, so a minPay above
	 * price is stored as given.
	 */
	private double price;
	private double minPay;
	private boolean recommendation;
	private String recommendationDs;
	/**
	 * This is the same kind and kindId pair of fields that ProductClassifyEntity holds, so a
	 * category chosen there maps onto these two setters field by field.
	 */
	private String kind;
	private String kindId;
	private String remarkContent;
	private String remarkImage;
	private String classification;
	/**
	 * Null until set, because nothing here creates an empty list; readers must null-check before
	 * looping.
	 */
	private List<SpecificationsList> specificationsList;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getMinPay() {
		return minPay;
	}

	public void setMinPay(double minPay) {
		this.minPay = minPay;
	}

	public boolean isRecommendation() {
		return recommendation;
	}

	public void setRecommendation(boolean recommendation) {
		this.recommendation = recommendation;
	}

	public String getRecommendationDs() {
		return recommendationDs;
	}

	public void setRecommendationDs(String recommendationDs) {
		this.recommendationDs = recommendationDs;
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

	public String getRemarkContent() {
		return remarkContent;
	}

	public void setRemarkContent(String remarkContent) {
		this.remarkContent = remarkContent;
	}

	public String getRemarkImage() {
		return remarkImage;
	}

	public void setRemarkImage(String remarkImage) {
		this.remarkImage = remarkImage;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's add or remove changes this object.
	 */
	public List<SpecificationsList> getSpecificationsList() {
		return specificationsList;
	}

	public void setSpecificationsList(List<SpecificationsList> specificationsList) {
		this.specificationsList = specificationsList;
	}

	/**
	 * One specification of the goods, with its colours.
	 */
	public static class SpecificationsList implements Serializable {
		private String specificationsId;
		private String scDescription;
		/**
		 * This per-specification price is separate from the goods' own price field; nothing keeps
		 * the two in step.
		 */
		private double price;
		private String composition;
		private String gms;
		private String productNumber;
		private String unit;
		/**
		 * Width and thickness are strings, so any unit text stays as written and no arithmetic is
		 * done on them here.
		 */
		private String width;
		private String feel;
		private String thickness;
		/**
		 * Null until set, like specificationsList, so each level of the tree needs its own null
		 * check.
		 */
		private List<ColorList> colorList;

		public String getSpecificationsId() {
			return specificationsId;
		}

		public void setSpecificationsId(String specificationsId) {
			this.specificationsId = specificationsId;
		}

		public String getScDescription() {
			return scDescription;
		}

		public void setScDescription(String scDescription) {
			this.scDescription = scDescription;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getComposition() {
			return composition;
		}

		public void setComposition(String composition) {
			this.composition = composition;
		}

		public String getGms() {
			return gms;
		}

		public void setGms(String gms) {
			this.gms = gms;
		}

		public String getProductNumber() {
			return productNumber;
		}

		public void setProductNumber(String productNumber) {
			this.productNumber = productNumber;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getFeel() {
			return feel;
		}

		public void setFeel(String feel) {
			this.feel = feel;
		}

		public String getThickness() {
			return thickness;
		}

		public void setThickness(String thickness) {
			this.thickness = thickness;
		}

		/**
		 * Returns the stored list itself, so changes made through it show up in this
		 * specification.
		 */
		public List<ColorList> getColorList() {
			return colorList;
		}

		public void setColorList(List<ColorList> colorList) {
			this.colorList = colorList;
		}
	}

	/**
	 * One colour of a specification with its stock and sales.
	 */
	public static class ColorList implements Serializable {
		private String colorId;
		private String colorImage;
		private String colorNumber;
		/**
		 * These are plain ints with no lower bound, so negative values are stored as given.
		 * Nothing here subtracts sale from stock or stops a sale above the stock.
		 */
		private int stock;
		private int sale;

		public String getColorId() {
			return colorId;
		}

		public void setColorId(String colorId) {
			this.colorId = colorId;
		}

		public String getColorImage() {
			return colorImage;
		}

		public void setColorImage(String colorImage) {
			this.colorImage = colorImage;
		}

		public String getColorNumber() {
			return colorNumber;
		}

		public void setColorNumber(String colorNumber) {
			this.colorNumber = colorNumber;
		}

		public int getStock() {
			return stock;
		}

		public void setStock(int stock) {
			this.stock = stock;
		}

		public int getSale() {
			return sale;
		}

		public void setSale(int sale) {
			this.sale = sale;
		}
	}
}
