package com.brivano.entity;

/**
 * One picture of a sliding gallery: name is the image path; for home adverts url holds the advert id.
 */
public class Home_pic_entity {
	private String name;
	private String url;
	private String type;
	private int position;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
