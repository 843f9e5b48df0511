/*
 * Maps User objects to rows of table USER for greenDAO: the static methods create and drop the
 * table, and the overrides translate between an entity and a statement or cursor row. Column
 * positions follow the Properties ordinals, so bindValues uses ordinal plus one (SQLite binds from
 * 1) and readEntity reads ordinal plus the cursor offset. Changing a column means changing
 * createTable, Properties, bindValues and readEntity together.
 */
package com.sqlite.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table USER.
 */
public class UserDao extends AbstractDao<User, Long> {

	public static final String TABLENAME = "USER";

	/**
	 * Properties of entity User.
	 */
	public static class Properties {
		/**
		 * The first argument is the column's ordinal and the last its SQL name; _id is the primary
		 * key, matching INTEGER PRIMARY KEY in createTable.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
		public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
		public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
		public final static Property PassWord = new Property(4, String.class, "passWord", false, "PASS_WORD");
		public final static Property NickName = new Property(5, String.class, "nickName", false, "NICK_NAME");
		public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY");
		public final static Property Sex = new Property(7, String.class, "sex", false, "SEX");
		public final static Property ShopId = new Property(8, String.class, "shopId", false, "SHOP_ID");
		public final static Property Token = new Property(9, String.class, "token", false, "TOKEN");
		public final static Property Head = new Property(10, String.class, "head", false, "HEAD");
		public final static Property IdCard = new Property(11, String.class, "idCard", false, "ID_CARD");
	}

	public UserDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// DaoMaster's onCreate passes false, so creation there fails if the table already exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'USER' (" //
				+ "'_id' INTEGER PRIMARY KEY ," // 0: id
				+ "'USER_ID' TEXT," // 1: userId
				+ "'PHONE' TEXT," // 2: phone
				+ "'EMAIL' TEXT," // 3: email
				+ "'PASS_WORD' TEXT," // 4: passWord
				+ "'NICK_NAME' TEXT," // 5: nickName
				+ "'BIRTHDAY' TEXT," // 6: birthday
				+ "'SEX' TEXT," // 7: sex
				+ "'SHOP_ID' TEXT," // 8: shopId
				+ "'TOKEN' TEXT," // 9: token
				+ "'HEAD' TEXT," // 10: head
				+ "'ID_CARD' TEXT);"); // 11: idCard
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, User entity) {
		// The statement is reused, and null values are skipped rather than bound, so without
		// clearing, a null field would keep the previous entity's value; once cleared, it goes in
		// as NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id stays unbound, so the insert puts NULL into the INTEGER PRIMARY KEY and SQLite
		// picks a new row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		bindString(stmt, 2, entity.getUserId());
		bindString(stmt, 3, entity.getPhone());
		bindString(stmt, 4, entity.getEmail());
		bindString(stmt, 5, entity.getPassWord());
		bindString(stmt, 6, entity.getNickName());
		bindString(stmt, 7, entity.getBirthday());
		bindString(stmt, 8, entity.getSex());
		bindString(stmt, 9, entity.getShopId());
		bindString(stmt, 10, entity.getToken());
		bindString(stmt, 11, entity.getHead());
		bindString(stmt, 12, entity.getIdCard());
	}

	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// offset is the index of this entity's first column within the cursor row; the key is that
		// column itself.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected User readEntity(Cursor cursor, int offset) {
		User entity = new User();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, User entity, int offset) {
		// Each column is checked with isNull first, so a NULL _id becomes null rather than
		// getLong's 0.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setPassWord(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setSex(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setShopId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setHead(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setIdCard(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
	}

	@Override
	protected Long updateKeyAfterInsert(User entity, long rowId) {
		// Writes the SQLite row id back into the entity, so a later update or delete of the same
		// object targets the inserted row.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(User entity) {
		// A null entity gives a null key rather than failing.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
