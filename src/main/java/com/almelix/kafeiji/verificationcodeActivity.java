/*
 * The account and password come from the starting intent and are sent together with the typed
 * code. A result of "success" shows a notice, starts the login screen and finishes every activity
 * registered with ActivityCollector. A 400 status is reported as a wrong or expired code and any
 * other error as a network problem.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almelix.utils.HttpUrl;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

/**
 * Second registration step. It takes the account and password from RegistryActivity, sends them
 * with the verification code, and opens the login screen once the account exists.
 */
public class verificationcodeActivity extends BaseActivity implements OnClickListener {
	private EditText et_verification_code;
	private Button btn_next_veif;
	private String userName, passWord, verification_code;
	/**
	 * Static, but set again on every onCreate from this activity.
	 */
	private static xHttp xhttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verificationcode);
		xhttp = xHttp.getInstance(verificationcodeActivity.this);
		Intent intent = getIntent();
		// The extra keys "username" and "password" must match the ones the previous registration
		// screen puts in; a missing extra gives null.
		userName = intent.getStringExtra("username");
		passWord = intent.getStringExtra("password");
		initview();
		setListener();
	}

	/**
	 * 初始化布局.
	 */
	private void initview() {
		et_verification_code = (EditText) findViewById(R.id.et_verification_code);
		btn_next_veif = (Button) findViewById(R.id.btn_next_veif);
	}

	private void setListener() {
		btn_next_veif.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_veif:
			// Trimmed, so a code made only of spaces counts as empty and nothing is sent.
			verification_code = et_verification_code.getText().toString().trim();
			if (verification_code.equals("")) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				httpRegister();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 注册.
	 */
	private void httpRegister() {
		if (Utils.networkConnection(verificationcodeActivity.this)) {
			RequestParams params = new RequestParams(HttpUrl.REGISTER);
			params.addHeader("Content-Type", "application/json");
			params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID");
			params.addHeader("X-Request-Sign", Utils.Sign());
			params.addBodyParameter("username", userName);
			params.addBodyParameter("password", passWord);
			params.addBodyParameter("verification_code", verification_code);
			xhttp.xPost(verificationcodeActivity.this, true, params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Any other result value, or none at all, ends here with no message.
						if (object.optString("result").equals("success")) {
							Toast.makeText(verificationcodeActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
							// The registration screens close and the login screen is shown.
							Intent intent = new Intent(verificationcodeActivity.this, LoginActivity.class);
							startActivity(intent);
							// startActivity only queues the launch, so the new LoginActivity has
							// not yet been registered in ActivityCollector when finishAll runs,
							// and it is the one screen left.
							ActivityCollector.finishAll();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// A 400 status means the server refused the code; any other error, including
					// no response, is reported as a network problem.
					if (ex instanceof HttpException && ((HttpException) ex).getCode() == 400) {
						Toast.makeText(verificationcodeActivity.this, "注册失败，请检查验证码是否正确或超时", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(verificationcodeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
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
}
