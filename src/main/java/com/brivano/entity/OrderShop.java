/*
 * Holds one order as a Serializable tree. The top object holds buyer, shop, address, delivery,
 * payment and total fields, plus lists of ShoppingCartList and Transactions. Both nested classes
 * implement Serializable too, which the whole graph needs to travel as one Intent extra. Nothing
 * here computes anything: totlePrice, firstPay, secondPay and freight are stored independently, so
 * the caller keeps any relation between them.
 */
package com.brivano.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An order with its cart lines and payment transactions; passed whole as the "shopoder" extra.
 */
public class OrderShop implements Serializable {
	/**
	 * No serialVersionUID is declared here or in the nested classes, so changing any field's name
	 * or type changes the derived id, and data serialized before the change cannot be read back.
	 */
	private String orderId;
	private String userId;
	private String userPhone;
	private String shopsId;
	private String shopsPhone;
	/**
	 * The state is free text; nothing here limits its values, so code comparing it must match the
	 * exact string, case included.
	 */
	private String state;
	private String createTime;
	/**
	 * The address is copied into the order as plain fields, not held as a MyAddressEntity, so
	 * later edits to a saved address leave this order unchanged.
	 */
	private String address;
	private String addressId;
	private String recipients;
	private String recipientPhone;
	private boolean defultAddress;
	private String appeal;
	/**
	 * The delivered and received flags are independent and start false. Nothing here stops
	 * received being true while delivered is false.
	 */
	private boolean delivered;
	private String deliverTime;
	private boolean received;
	private String doneDate;
	/**
	 * All payment amounts are doubles, so money sums carry binary rounding; for example, a
	 * firstPay of 0.1 plus a secondPay of 0.2 gives 0.30000000000000004, not 0.3.
	 */
	private double firstPay;
	private String firstPayDate;
	private double secondPay;
	private String secondPayDate;
	private double totlePrice;
	/**
	 * The freight is an int, unlike the double prices. Adding it to totlePrice widens it to
	 * double, so 10 + 99.5 gives 109.5.
	 */
	private int freight;
	private String invoice;
	private String remarkContent;
	/**
	 * Both lists stay null until set, because nothing here creates empty ones. Check each before
	 * looping.
	 */
	private List<ShoppingCartList> shoppingCartList;
	private List<Transactions> transactions;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getShopsId() {
		return shopsId;
	}

	public void setShopsId(String shopsId) {
		this.shopsId = shopsId;
	}

	public String getShopsPhone() {
		return shopsPhone;
	}

	public void setShopsPhone(String shopsPhone) {
		this.shopsPhone = shopsPhone;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public void setDefultAddress(boolean defultAddress) {
		this.defultAddress = defultAddress;
	}

	public void setAppeal(String appeal) {
		this.appeal = appeal;
	}

	public boolean isDelivered() {
		return delivered;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public void setDoneDate(String doneDate) {
		this.doneDate = doneDate;
	}

	public double getFirstPay() {
		return firstPay;
	}

	public void setFirstPay(double firstPay) {
		this.firstPay = firstPay;
	}

	public void setFirstPayDate(String firstPayDate) {
		this.firstPayDate = firstPayDate;
	}

	public double getSecondPay() {
		return secondPay;
	}

	public void setSecondPay(double secondPay) {
		this.secondPay = secondPay;
	}

	public void setSecondPayDate(String secondPayDate) {
		this.secondPayDate = secondPayDate;
	}

	public double getTotlePrice() {
		return totlePrice;
	}

	public void setTotlePrice(double totlePrice) {
		this.totlePrice = totlePrice;
	}

	public int getFreight() {
		return freight;
	}

	public void setFreight(int freight) {
		this.freight = freight;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}

	public void setRemarkContent(String remarkContent) {
		this.remarkContent = remarkContent;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by a caller show up in this
	 * order.
	 */
	public List<ShoppingCartList> getShoppingCartList() {
		return shoppingCartList;
	}

	public void setShoppingCartList(List<ShoppingCartList> shoppingCartList) {
		this.shoppingCartList = shoppingCartList;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller can change it in place.
	 */
	public List<Transactions> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transactions> transactions) {
		this.transactions = transactions;
	}

	/**
	 * One cart line of the order.
	 */
	public static class ShoppingCartList implements Serializable {
		/**
		 * The ten fields have the same names and types as ShopCar's first ten, so a ShopCar line
		 * maps onto this class setter by setter.
		 */
		private String shoppingCartId;
		private String addDate;
		private String content;
		private String images;
		private String scDescription;
		private String composition;
		private String colorNumber;
		/**
		 * The number and price are stored separately; nothing in this class multiplies them into a
		 * line total.
		 */
		private int number;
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

		public void setSecondPayProportion(int secondPayProportion) {
			this.secondPayProportion = secondPayProportion;
		}
	}

	/**
	 * One payment of the order.
	 */
	public static class Transactions implements Serializable {
		private String transactionId;
		private String serialNumber;
		private String description;
		/**
		 * The type, payWay and state are free-text strings with no fixed set of values here.
		 * Comparisons must match the exact text, case included. The state is unrelated to the
		 * order's own state field.
		 */
		private String type;
		private String payWay;
		private String state;
		/**
		 * A double, so summing transaction prices carries the same binary rounding as the order's
		 * payment fields.
		 */
		private double price;
		/**
		 * Kept as text; nothing here parses it or sorts transactions by it.
		 */
		private String updateTime;

		public String getTransactionId() {
			return transactionId;
		}

		public void setTransactionId(String transactionId) {
			this.transactionId = transactionId;
		}

		public void setSerialNumber(String serialNumber) {
			this.serialNumber = serialNumber;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPayWay() {
			return payWay;
		}

		public void setPayWay(String payWay) {
			this.payWay = payWay;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}
	}
}
