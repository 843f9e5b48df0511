/*
 * Plain holder for one user record: twelve fields, each with a getter and setter, which UserDao
 * maps in declaration order to the columns of table USER and fills from cursors. Any field may be
 * null; a null String is left unbound and stored as NULL.
 */
package com.sqlite.dao;

/**
 * The signed-in user, kept by greenDAO in table USER (one row, id 1).
 */
public class User {

	/**
	 * Null until the row is inserted: bindValues leaves it unbound so SQLite assigns a row id, and
	 * updateKeyAfterInsert then writes that id back here.
	 */
	private Long id;
	private String userId;
	private String phone;
	private String email;
	private String passWord;
	private String nickName;
	private String birthday;
	private String sex;
	private String shopId;
	private String token;
	private String head;
	private String idCard;

	public User() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
