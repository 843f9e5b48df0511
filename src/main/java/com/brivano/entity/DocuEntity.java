/*
 * Holds one tracking record with a getter and setter per field and no logic. Every value is a
 * string except the visible flag.
 */
package com.brivano.entity;

/**
 * One order-tracking record; step is the section it belongs to.
 */
public class DocuEntity {
	private String orderTrackingId;
	private String step;
	private String content;
	private String image;
	/**
	 * Kept as text in whatever form it was set; nothing here parses or orders by it.
	 */
	private String time;
	/**
	 * A Java boolean field, so it stays false until setVisible(true) is called.
	 */
	private boolean visible;

	public String getOrderTrackingId() {
		return orderTrackingId;
	}

	public void setOrderTrackingId(String orderTrackingId) {
		this.orderTrackingId = orderTrackingId;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
