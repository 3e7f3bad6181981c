/*
 * Splash screen that starts an update check, waits five seconds, and then routes the user. Without
 * a token it opens LoginActivity. With a token it fetches the device list, keeps the entry with
 * the latest "created" time, saves its fields in the McottData preferences and opens MainActivity
 * with that device. An empty list, malformed JSON or a request error all lead to LoginActivity.
 */
package com.almelix.kafeiji;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.widget.LinearLayout;

import com.almelix.bean.McottData;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.Loger;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class WelcomeActivity extends Activity {
	private McottData mcottData;
	private CountDownTimer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Allows the update check on mobile data as well as Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);//不限于wifi下更新
		UmengUpdateAgent.update(this);
		Utils.getVersionCode(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		LinearLayout imageView= (LinearLayout) findViewById(R.id.welcome_image);
		// Five seconds in total. The one-second ticks do nothing, so only onFinish matters.
		timer = new CountDownTimer(5000, 1000) {

			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				// The token is checked when the timer ends, not when the screen starts.
				if (Utils.userToken(WelcomeActivity.this) != null) {
					httpmessage();
				} else {
					Intent intent = new Intent();
					intent.setClass(WelcomeActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}

			}
		}.start();

	}

	private void httpmessage(){
		RequestParams params = new RequestParams(HttpUrl.MESSAGE);
		// Connection timeout of 3000 ms. A timeout ends in onError, which opens the login screen.
		params.setConnectTimeout(3000);
		params.addHeader("Content-Type", "application/json");
		params.addHeader("X-Application-Id", "<APPLICATION_ID>");
		params.addHeader("Authorization", "token " + Utils.userToken(this));
		params.addHeader("X-Request-Sign", Utils.Sign());

		xHttp.xGet(this, false, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Loger.e("==============================", s);
				try {
					List<McottData> list=new ArrayList<McottData>();
					// The reply must be a JSON array at the top level. A JSON object throws here,
					// and the catch sends the user to the login screen.
					JSONArray jsonArray = new JSONArray(s);
					if (jsonArray.length() > 0) {
						// Holds the newest entry found so far. For example, with created times
						// ordered 1 < 2 and 2 later than 3 at indexes 0, 1 and 2: pass 0 moves to
						// index 1, pass 1 keeps index 1, and pass 2 makes no comparison, so index
						// 1 is saved.
						JSONObject object = jsonArray.getJSONObject(0);
						for (int i = 0; i < jsonArray.length(); i++) {
							//判断返回时间哪个最新
							String created1 = object.optString("created");
							// The newest entry so far is compared with the next one by "created".
							// The last pass has no successor and keeps the newest as is.
							if (i<jsonArray.length()-1) {
								JSONObject object1 = jsonArray.getJSONObject(i+1);
								String created2 = object1.optString("created");
								// Both values must match this exact pattern to parse.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
								Date d1 = null;
								Date d2 = null;
								try {
									d1 = sdf.parse(created1);
									d2 = sdf.parse(created2);
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// If either date fails to parse, flag is false and object is
								// kept.
								boolean flag = d1 != null && d2 != null && d1.before(d2);
								if (flag == true) {
									object = object1;
								}
							}
							// Every pass overwrites mcottData and the saved entries, so after the
							// loop they hold the newest entry.
							mcottData = new McottData();

							mcottData.setId(object.optString("id"));
							mcottData.setSerial(object.optString("serial"));
							mcottData.setMAC(object.optString("MAC"));
							mcottData.setCreated(object.optString("created"));
							mcottData.setAlias(object.optString("alias"));
							mcottData.setOnline(object.optString("online"));
							mcottData.setIp(object.optString("ip"));
							mcottData.setSsid(object.optString("ssid"));
							// The list never holds more than one entry; it ends up non-empty only
							// when the array had entries.
							list.clear();
							list.add(mcottData);
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "id", mcottData.getId());
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "serial", mcottData.getSerial());
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "MAC", mcottData.getMAC());
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "created", mcottData.getCreated());
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "alias", mcottData.getAlias());
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "online", mcottData.getOnline());
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "ip", mcottData.getIp());
							PreferenceUtils.setPrefString(WelcomeActivity.this, "McottData", "ssid", mcottData.getSsid());
						}
					}


					Intent intent=new Intent();
					// An empty device array falls through to the login screen.
					if (list.size()>0){
						intent.setClass(WelcomeActivity.this, MainActivity.class);
						intent.putExtra("device_id", mcottData.getId());
						intent.putExtra("online", mcottData.getOnline());
						intent.putExtra("alias", mcottData.getAlias());
						startActivity(intent);
						finish();
					}else{
						intent.setClass(WelcomeActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}


				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure reuses the error path, so the user still leaves the splash
					// screen.
					onError(e, false);
				}

			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Intent intent=new Intent();
				intent.setClass(WelcomeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown, so onFinish cannot start another screen after this one has been
		// destroyed.
		timer.cancel();
	}

}
