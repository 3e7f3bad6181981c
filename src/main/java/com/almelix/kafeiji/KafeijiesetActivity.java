/*
 * Runs the device settings screen. It fetches the cup count for the current device, opens
 * sub-screens for rename, serial number, preheat mode, reset and adding a device, unbinds the
 * device, and sends a chosen mode to the machine. onCreate binds views, attaches listeners and
 * then calls httpcupnumber, which also resolves device_id. httpmessage and onActivityResult both
 * reuse that field, so they depend on onCreate having run first. The preheat mode label
 * round-trips through PrehertActivity and is saved under Kafeijieset/pattern, which initview reads
 * back to show on the next visit.
 */
package com.almelix.kafeiji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.CoffeeInfo;
import com.almelix.bean.User;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Loger;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

public class KafeijiesetActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private RelativeLayout re_name_kafeijiset;
	private RelativeLayout re_number;
	private RelativeLayout re_cupnumber;
	private RelativeLayout re_prehert;
	private RelativeLayout re_reset;
	private RelativeLayout re_relieve;
	private RelativeLayout re_add;
	private TextView tv_pattern;
	private TextView tv_cupnumber;
	/**
	 * Request code that ties the preheat screen's result to its branch in onActivityResult.
	 */
	private static final int PREHERT_REG = 10010;
	private TextView tv_title;
	/**
	 * Resolved in httpcupnumber and reused by the unbind request and the mode command topic; it is
	 * an empty string if neither preference holds an id.
	 */
	private String device_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kafeijiset);
		initview();
		setListener();
		httpcupnumber();
		
	}

	private void setListener() {
		re_name_kafeijiset.setOnClickListener(this);
		re_prehert.setOnClickListener(this);
		re_relieve.setOnClickListener(this);
		re_number.setOnClickListener(this);
		re_add.setOnClickListener(this);
		re_reset.setOnClickListener(this);
	}

	private void httpcupnumber() {
		// Prefers the id stored under McottData and falls back to the device_id preference only
		// when that is empty.
		device_id = PreferenceUtils.getPrefString(this,
				"McottData", "id", "");
		if(device_id.equals("")){
			device_id = PreferenceUtils.getPrefString(this,
					"device_id", "device_id", "");
		}
		RequestParams params = new RequestParams(HttpUrl.CUPNUMBER);
		// The device id is sent as categoryId, and the decoded stored User adds UserId when one is
		// available.
		params.addQueryStringParameter("categoryId", device_id);
		SharedPreferences userData = getSharedPreferences("kafeiji_userInfo",
				Context.MODE_PRIVATE);
		String data = userData.getString("user", "");
		if (!TextUtils.isEmpty(data)) {
			byte[] userBytes = Base64.decode(data, Base64.DEFAULT);
			Object object = IOTools.toObject(userBytes);
			if (object instanceof User) {
				params.addQueryStringParameter("UserId", ((User) object).getUser_id());
			}
		}
		xHttp.xPost(KafeijiesetActivity.this, true, params,
				new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						
					}

					@Override
					public void onFinished() {
						
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							boolean Status = json.optBoolean("Status");
							// Failures and replies without Status true leave tv_cupnumber with its
							// layout text.
							if (Status == true) {
								String Results = json.optString("Results");
								// Results is shown as text followed by the cup unit, so a reply of
								// 12 shows as 12杯.
								tv_cupnumber.setText(Results+"杯");
							}
						} catch ( JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
		
	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("咖啡机设置");
		tv_pattern = (TextView) findViewById(R.id.tv_pattern);
		String pattern = PreferenceUtils.getPrefString(KafeijiesetActivity.this, "Kafeijieset", "pattern", "");
		if (!pattern.equals("")) {
			tv_pattern.setText(pattern);
		}
		tv_cupnumber = (TextView) findViewById(R.id.tv_cupnumber);
		re_name_kafeijiset = (RelativeLayout) findViewById(R.id.re_name_kafeijiset);
		re_number = (RelativeLayout) findViewById(R.id.re_number);
		re_cupnumber = (RelativeLayout) findViewById(R.id.re_cupnumber);
		re_prehert = (RelativeLayout) findViewById(R.id.re_prehert);
		re_reset = (RelativeLayout) findViewById(R.id.re_reset_kafeiji);
		re_relieve = (RelativeLayout) findViewById(R.id.re_relieve);
		re_add = (RelativeLayout) findViewById(R.id.re_add);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.re_name_kafeijiset:
			intent.setClass(KafeijiesetActivity.this, ItemuserActivity.class);
			intent.putExtra("tag", 4);
			startActivity(intent);
			break;
		case R.id.re_number:
			intent.setClass(KafeijiesetActivity.this,
					SerialnumberActivity.class);
			startActivity(intent);
			break;
		case R.id.re_prehert:
			intent.setClass(KafeijiesetActivity.this, PrehertActivity.class);
			// The current label is passed so the preheat screen can start from it; the chosen
			// label returns under PREHERT_REG.
			intent.putExtra("pattern", tv_pattern.getText().toString());
			startActivityForResult(intent, PREHERT_REG);
			break;
		case R.id.re_reset_kafeiji:
			intent.setClass(KafeijiesetActivity.this, ResetActivity.class);
			startActivity(intent);
			break;
		case R.id.re_relieve:
			// Unbinding needs a user token; when Utils.userToken returns null the click does
			// nothing.
			if(Utils.userToken(this) != null){
				httpmessage();
			}
			
			break;
		case R.id.re_add:
			intent.setClass(KafeijiesetActivity.this, ConnectActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void httpmessage() {
		// Sends device_id as resolved in httpcupnumber, with the user's token, to the DELETE
		// endpoint through xPost.
		RequestParams params = new RequestParams(HttpUrl.DELETE);
		params.addHeader("Content-Type", "application/json");
		params.addHeader("X-Application-Id",
				"YOUR_APPLICATION_ID");
		params.addHeader("Authorization", "token " + Utils.userToken(this));
		params.addHeader("X-Request-Sign", Utils.Sign());
		params.addBodyParameter("device_id", device_id);

		xHttp.xPost(KafeijiesetActivity.this, true, params,
				new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						try {
							// On success the app goes to LoginActivity and calls
							// ActivityCollector.finishAll(); a JSONException is only printed, with
							// no message shown.
							if (new JSONObject(result).optString("result").equals("success")) {
								Intent intent = new Intent(KafeijiesetActivity.this,LoginActivity.class);
								startActivity(intent);
								ActivityCollector.finishAll();
							} else {
								Toast.makeText(KafeijiesetActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PREHERT_REG:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String pattern = data.getStringExtra("pattern");
					Loger.e("pattern============="+pattern);
					tv_pattern.setText(pattern);
					CoffeeInfo temInfo = new CoffeeInfo();
					// Mode is always set to the same value; the boiler value depends on which of
					// three exact labels came back, and any other label leaves boiler unset on the
					// command.
					temInfo.setMode(" 08");
					if (tv_pattern.getText().toString().equals("默认模式")) {
						temInfo.setBoiler(" 00");
					}
					if (tv_pattern.getText().toString().equals("极速模式")) {
						temInfo.setBoiler(" 5A");
					}
					if (tv_pattern.getText().toString().equals("一般模式")) {
						temInfo.setBoiler(" 37");
					}
					// Saving the label here is what lets initview show it after the screen is
					// created again.
					PreferenceUtils.setPrefString(KafeijiesetActivity.this, "Kafeijieset", "pattern", pattern);
					// Uses the static MainActivity.mapi; the topic is device_id followed by
					// /in/write, so an empty device_id gives just /in/write.
					MainActivity.mapi.publishCommand(device_id+"/in/write", temInfo.getCommand(), 0, false);
				}

			}
			break;

		default:
			break;
		}
	};

}
