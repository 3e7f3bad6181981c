package com.almelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.User;
import com.almelix.kafeiji.R;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具: the saved user's token, request signing, input checks, screen sizes, the custom toast,
 * hex helpers for the machine's frames and the drinks' default amounts.
 */
public class Utils {

	/**
	 * 登录时保存的用户token; null when no user is saved.
	 */
	public static String userToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("kafeiji_userInfo",
				Context.MODE_PRIVATE);
		String userStr = sp.getString("user", "");
		if (!TextUtils.isEmpty(userStr)) {
			Object obj = IOTools.toObject(Base64.decode(userStr, Base64.DEFAULT));
			if (obj instanceof User) {
				return ((User) obj).getUser_token();
			}
		}
		return null;
	}

	/**
	 * X-Request-Sign: "<md5 of secret + time>,<time>".
	 */
	public static String Sign() {
		String time = dataOne();
		String strmd5 = "YOUR_SIGN_SECRET" + time;
		return md5(strmd5) + "," + time;
	}

	/**
	 * 当前Unix时间（秒）
	 */
	public static String dataOne() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * md5, as 32 lower-case hex digits of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 手机号: 11 digits starting 13–19.
	 */
	public static boolean isMobileNum(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 邮箱
	 */
	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean networkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 自定义Toast (layout toast_custom_prompt). animationStyle is set as the toast window's
	 * animation where the platform lets it be set; otherwise the toast shows with the default one.
	 */
	public static void makeToast(Context context, String text, int duration, int animationStyle) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_custom_prompt, null);
		TextView tvTitleToast = (TextView) view.findViewById(R.id.tvTitleToast);
		tvTitleToast.setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		try {
			// 通过反射设置Toast窗口动画
			Field tnField = Toast.class.getDeclaredField("mTN");
			tnField.setAccessible(true);
			Object tn = tnField.get(toast);
			Field paramsField = tn.getClass().getDeclaredField("mParams");
			paramsField.setAccessible(true);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) paramsField.get(tn);
			params.windowAnimations = animationStyle;
		} catch (Exception e) {
			// hidden field not reachable: default animation
		}
		toast.show();
	}

	/**
	 * 设置窗口背景透明度 (0.0-1.0)
	 */
	public static void backgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 状态栏高度 in pixels; 0 when the system names none.
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 版本号; 0 when the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The MQTT client id: the IMEI where the phone grants it, otherwise ANDROID_ID, otherwise a
	 * random id made once and kept in the preferences "kafeiji_device".
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (Exception e) {
			// no READ_PHONE_STATE or no telephony
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("kafeiji_device",
					Context.MODE_PRIVATE);
			id = sp.getString("client_id", "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				sp.edit().putString("client_id", id).commit();
			}
		}
		return id;
	}

	/**
	 * Each char as two upper-case hex digits (its low byte), concatenated: {0xFF, 0x02} gives
	 * "FF02".
	 */
	public static String printHexString(char[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 0–255 as two upper-case hex digits (25 gives "19"); "" for anything else.
	 */
	public static String intHexString(int i) {
		if (i < 0 || i > 255) {
			return "";
		}
		return String.format("%02X", i);
	}

	/**
	 * Saves each drink's default amounts where none is saved, the same defaults MainActivity falls
	 * back on: italian 25 ml coffee; american 25 ml coffee, 80 ml water, 86 ℃; latte 25 ml coffee,
	 * 25 ml water, 50 ml milk, 40 ℃; hot water and brew 150 ml, 40 ℃.
	 */
	public static void initcoffee(Context context) {
		initAmount(context, "italian", "measure_type", 25);

		initAmount(context, "american", "measure_type", 25);
		initAmount(context, "american", "water_yield", 80);
		initAmount(context, "american", "temperature", 86);

		initAmount(context, "latte", "measure_type", 25);
		initAmount(context, "latte", "water_yield", 25);
		initAmount(context, "latte", "temperature", 40);
		initAmount(context, "latte", "milk", 50);

		initAmount(context, "water", "water_yield", 150);
		initAmount(context, "water", "temperature", 40);

		initAmount(context, "brew", "water_yield", 150);
		initAmount(context, "brew", "temperature", 40);
	}

	private static void initAmount(Context context, String name, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		if (!sp.contains(key)) {
			PreferenceUtils.setPrefInt(context, name, key, value);
		}
	}
}
