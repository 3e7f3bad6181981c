package com.almelix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.almelix.bean.User;
import com.almelix.utils.IOTools;

/**
 * 保存登录用户.
 */
public class UserService {

	/**
	 * Serializes the user with IOTools and stores it Base64-encoded (Base64.DEFAULT, as every
	 * reader decodes it) under "user" in the preferences "kafeiji_userInfo".
	 */
	public static void saveToSP(Context context, String username, String password,
			String user_id, String user_token) {
		User user = new User(username, password, user_id, user_token);
		byte[] bytes = IOTools.toByteArray(user);
		String userStr = Base64.encodeToString(bytes, Base64.DEFAULT);
		SharedPreferences sp = context.getSharedPreferences("kafeiji_userInfo",
				Context.MODE_PRIVATE);
		sp.edit().putString("user", userStr).commit();
	}
}
