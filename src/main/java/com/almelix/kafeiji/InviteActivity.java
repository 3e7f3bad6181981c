/*
 * Turns an invite code typed by the user into a shared device binding through two chained
 * requests. A click trims the text and, if it is not empty, httpshare sends it as number. A reply
 * with Status true and a non-empty Results array yields the UserStyle and categoryId that
 * httpmanage uses to post the binding. A successful binding opens MainActivity and calls
 * ActivityCollector.finishAll(), while a rejected code or a failed request shows the same toast.
 */
package com.almelix.kafeiji;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.InviteData;
import com.almelix.bean.User;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.wifiman.EasyLinkWifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

/*
 *  功能  邀请码页面  
 */
public class InviteActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_next_in;
	private EditText et_invite;
	public EasyLinkAPI elapi;
	private Context ctx = null;
	private String ssid;
	private EasyLinkWifiManager mWifiManager = null;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		ctx = this;
		elapi = new EasyLinkAPI(ctx);
		mWifiManager = new EasyLinkWifiManager(this);
		ssid = mWifiManager.getCurrentSSID();
		initview();
	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		et_invite = (EditText) findViewById(R.id.et_invite);
		btn_next_in = (Button) findViewById(R.id.btn_next_in);
		btn_next_in.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimming first means a code made only of spaces counts as empty and is stopped without a
		// network call.
		String number = et_invite.getText().toString().trim();
		if (number.equals("")) {
			Utils.makeToast(this, "邀请码不能为空", Toast.LENGTH_SHORT,
					R.style.Lite_Animation_Toast);
		} else {
			httpshare(number);
		}
	}

	private void httpshare(String number) {
		RequestParams params = new RequestParams(HttpUrl.SHAREMESSAGE);
		params.addQueryStringParameter("number", number);
		xHttp.xPost(InviteActivity.this, true, params,
				new CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// optBoolean yields false when Status is missing or not a boolean, so
							// such replies take the error branch.
							boolean Status = json.optBoolean("Status");
							if (Status == true) {
								JSONArray jsonarray = json
										.getJSONArray("Results");
								// Only the first element of Results is read; an empty array is
								// handled like a rejected code.
								if (jsonarray.length() > 0) {
									JSONObject jsonobject = jsonarray
											.getJSONObject(0);
									InviteData iniviteData = new InviteData();
									iniviteData.setId(jsonobject.optString("Id"));
									iniviteData.setNumber(jsonobject.optString("number"));
									iniviteData.setUserName(jsonobject.optString("UserName"));
									iniviteData.setCategoryId(jsonobject.optString("categoryId"));
									iniviteData.setPeration(jsonobject.optString("peration"));
									iniviteData.setUserStyle(jsonobject.optString("UserStyle"));
									// Of the fields copied into InviteData, only UserStyle and
									// categoryId are read back, becoming the Authorization token
									// and device_id of the next request.
									httpmanage(iniviteData.getUserStyle(),
											iniviteData.getCategoryId());
								} else {
									// onError is called directly so a rejected code shows the same
									// toast as a network failure; a JSONException is only printed
									// and shows nothing.
									onError(null, false);
								}
							} else {
								onError(null, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Utils.makeToast(InviteActivity.this, "邀请码错误或授权失败",
								Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);
					}

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onFinished() {

					}

				});
	}

	/**
	 * Posts a share-type binding with action_type 1 for device kafeiji, authenticating with the
	 * UserStyles value taken from the invite lookup.
	 */
	private void httpmanage(String UserStyles, String kafeiji) {
		RequestParams params = new RequestParams(HttpUrl.MANAGE);
		params.addHeader("Content-Type", "application/json");
		params.addHeader("X-Application-Id",
				"YOUR_APPLICATION_ID");
		params.addHeader("Authorization", "token "+UserStyles);
		params.addHeader("X-Request-Sign", Utils.Sign());
		SharedPreferences userData = getSharedPreferences("kafeiji_userInfo",
				Context.MODE_PRIVATE);
		String data = userData.getString("user", "");
		// The saved user is a Base64 string turned back into an object; if the preference is empty
		// or the object is not a User, username is left out of the body.
		if (!TextUtils.isEmpty(data)) {
			byte[] userBytes = Base64.decode(data, Base64.DEFAULT);
			Object object = IOTools.toObject(userBytes);
			if (object instanceof User) {
				params.addBodyParameter("username", ((User) object).getUsername());
			}
		}
		params.addBodyParameter("owner_type", "share");
		params.addBodyParameter("device_id", kafeiji);
		params.addBodyParameter("action_type", "1");

		xHttp.xPost(this, true, params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The reply body is not parsed, so any successful response counts; MainActivity is
				// started before ActivityCollector.finishAll() runs.
				Intent intent = new Intent(InviteActivity.this,
						MainActivity.class);
				startActivity(intent);
				ActivityCollector.finishAll();
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.makeToast(InviteActivity.this, "邀请码错误或授权失败",
						Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}
		});
	}
	

}
