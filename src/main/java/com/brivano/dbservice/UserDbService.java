/*
 * Keeps one shared instance whose DAO is rebound to MyApplication's session on every getInstance
 * call. The other methods pass straight to that DAO, so getInstance must run before any of them.
 */
package com.brivano.dbservice;

import android.content.Context;

import com.brivano.application.MyApplication;
import com.sqlite.dao.User;
import com.sqlite.dao.UserDao;

import java.util.List;

/**
 * Keeps the signed-in user in the greenDAO table: one row, always saved under id 1.
 */
public class UserDbService {
	private static UserDbService instance;
	private UserDao userDao;

	public static UserDbService getInstance(Context context) {
		if (instance == null) {
			instance = new UserDbService();
		}
		// This runs on every call, not only the first, so the DAO always comes from the session
		// MyApplication returns for the context just given.
		instance.userDao = MyApplication.getDaoSession(context).getUserDao();
		return instance;
	}

	public User loadUser(long id) {
		return userDao.load(id);
	}

	public List<User> loadAllUser() {
		return userDao.loadAll();
	}

	public void saveUser(User user) {
		// The caller's object is changed too: any id it carried is replaced by 1 before the write.
		user.setId(1L);
		userDao.insertOrReplace(user);
	}

	public void deleteAllUser() {
		userDao.deleteAll();
	}
}
