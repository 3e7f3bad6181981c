/*
 * The fields are prefilled from the user saved in preferences, if there is one. A login tap checks
 * that both fields are filled and that the network is up, then posts the credentials. A successful
 * reply saves the returned id and token with the account and password before MainActivity is
 * opened and this screen closes. The forgot-password screen is opened for a result so that its new
 * password can be filled in here.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.bean.User;
import com.almelix.service.UserService;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

/**
 * Login screen. It checks the account and password, logs in, saves the user and opens MainActivity,
 * which loads the user's machines itself.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText et_user, et_pass;
	private Button btn_login;
	private LinearLayout lay_forget, layout_registry;
	private String userName, passWord;
	/**
	 * Request code for ForgetActivity, checked again in onActivityResult.
	 */
	private final static int FORGET_REQ = 11112;
	/**
	 * Static, but set again on every onCreate from this activity.
	 */
	private static xHttp xhttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		xhttp = xHttp.getInstance(LoginActivity.this);
		initview();
		setListener();
	}

	/**
	 * 初始化布局.
	 */
	private void initview() {
		et_user = (EditText) findViewById(R.id.et_user);
		et_pass = (EditText) findViewById(R.id.et_pass);
		btn_login = (Button) findViewById(R.id.btn_login);
		lay_forget = (LinearLayout) findViewById(R.id.lay_forget);
		layout_registry = (LinearLayout) findViewById(R.id.layout_registry);
		// 已保存的用户（如修改密码后）填入账号/密码
		SharedPreferences sp = getSharedPreferences("kafeiji_userInfo", MODE_PRIVATE);
		// A missing key gives "", which skips the restore.
		String userStr = sp.getString("user", "");
		if (!TextUtils.isEmpty(userStr)) {
			// The instanceof check drops anything that does not decode to a User, null included.
			Object obj = IOTools.toObject(Base64.decode(userStr, Base64.DEFAULT));
			if (obj instanceof User) {
				et_user.setText(((User) obj).getUsername());
				et_pass.setText(((User) obj).getUserpswd());
			}
		}
		// Only a warning; httpLogin checks the network again before sending.
		if (!Utils.networkConnection(LoginActivity.this)) {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	private void setListener() {
		btn_login.setOnClickListener(this);
		lay_forget.setOnClickListener(this);
		layout_registry.setOnClickListener(this);
	}

	/**
	 * 验证输入的账号/密码.
	 */
	protected boolean matchLoginMsg() {
		// Values are trimmed, so input made only of spaces counts as empty.
		userName = et_user.getText().toString().trim();
		passWord = et_pass.getText().toString().trim();
		if (userName.equals("")) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else if (passWord.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Used only by the forgot-password and registration cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_login:
			if (matchLoginMsg()) {
				httpLogin();
			}
			break;
		case R.id.lay_forget:
			intent.setClass(LoginActivity.this, ForgetActivity.class);
			// Opened for a result so that its account and password come back to onActivityResult.
			startActivityForResult(intent, FORGET_REQ);
			break;
		case R.id.layout_registry:
			// RegistryActivity opens a new login screen itself, so this one closes.
			intent.setClass(LoginActivity.this, RegistryActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 登录.
	 */
	private void httpLogin() {
		if (Utils.networkConnection(LoginActivity.this)) {
			RequestParams params = new RequestParams(HttpUrl.LOGIN);
			params.addHeader("Content-Type", "application/json");
			params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID");
			params.addHeader("X-Request-Sign", Utils.Sign());
			params.addBodyParameter("username", userName);
			params.addBodyParameter("password", passWord);
			xhttp.xPost(LoginActivity.this, true, params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// optString gives "" for a missing key, so a reply without a token is
						// still saved and still opens MainActivity.
						String user_token = object.optString("user_token");
						String user_id = object.optString("user_id");
						// 将用户数据保存到sp中
						UserService.saveToSP(LoginActivity.this, userName, passWord, user_id, user_token);
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
						// Closed so that Back from MainActivity does not come back to the login
						// form.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A 401 status means wrong credentials; any other error, including no
					// response, is reported as a network problem.
					if (ex instanceof HttpException && ((HttpException) ex).getCode() == 401) {
						Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onCancelled(CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			});
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data leave the fields as they are.
		if (resultCode != RESULT_OK || data == null) return;
		switch (requestCode) {
		case FORGET_REQ:
			// ForgetActivity returns the account and the new password.
			et_user.setText(data.getStringExtra("userName"));
			et_pass.setText(data.getStringExtra("passWord"));
			break;
		}
	}
}
