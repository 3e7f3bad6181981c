/*
 * Lets the user set a new login password. A button click runs matchLoginMsg, and only when the new
 * password is non-empty and equals the repeated entry does httpalterpass send a PUT. The request
 * carries the stored username and current password, decoded from the Base64-serialized User in the
 * "kafeiji_userInfo" preferences, plus new_password. On success the new password is saved with the
 * same username, id and token, and the user is sent back to LoginActivity. The pass, userName,
 * user_id and user_token fields carry values from the request setup to the success callback.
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
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.User;
import com.almelix.service.UserService;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class AlterpassActivity extends BaseActivity implements OnClickListener {
	// 标题
	private TextView tv_title;
	// 输入新密码
	private EditText et_password;
	// 在输入一遍
	private EditText et_againpassword;
	// 下一步的button
	private Button btn_next_alter;
	// 获取输入的密码
	private String pass, againpass;
	/**
	 * Filled by httpalterpass from the stored User. They stay null when no stored User is found.
	 */
	private String userName;// 用户名
	private String passWord;// 密码
	private String user_id;// 用户id
	private String user_token;// 服务器token

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alterpassword);
		initview();
	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改登录密码");
		et_password = (EditText) findViewById(R.id.et_password);
		et_againpassword = (EditText) findViewById(R.id.et_againpassword);
		btn_next_alter = (Button) findViewById(R.id.btn_next_alter);
		btn_next_alter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Validation runs before every request. On failure matchLoginMsg has already shown a
		// toast.
		if (matchLoginMsg()) {
			httpalterpass();
		}
	}

	/*
	 * 密码修改的网络请求
	 */
	private void httpalterpass() {
		// The Authorization header uses the token from Utils.userToken, and the signature comes
		// from Utils.Sign().
		RequestParams params = new RequestParams(HttpUrl.ALTERPASS);
		params.addHeader("Content-Type", "application/json");
		params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID");
		params.addHeader("Authorization", "token " + Utils.userToken(this));
		params.addHeader("X-Request-Sign", Utils.Sign());

		// 登陆时保存的用户信息
		final SharedPreferences sp = getSharedPreferences("kafeiji_userInfo",
				MODE_PRIVATE);
		String userStr = sp.getString("user", "");

		// With no stored user string, username and password are not added, and the request is
		// still sent with only new_password.
		if (!TextUtils.isEmpty(userStr)) {
			// 获取保存到SP的数据
			byte[] data = Base64.decode(userStr, Base64.DEFAULT);
			// 将byte数组转换为Object对象
			Object obj = IOTools.toObject(data);
			// 向下转型
			if (obj instanceof User) {
				// Reached only when toObject returned a User. A null result fails instanceof and
				// leaves the fields unset.
				User user = (User) obj;
				userName = user.getUsername().trim();
				passWord = user.getUserpswd().trim();
				user_id = user.getUser_id();
				user_token = user.getUser_token();
				params.addBodyParameter("username", user.getUsername().trim());
				params.addBodyParameter("password", user.getUserpswd().trim());
			}
		}
		// pass was set and trimmed by matchLoginMsg just before this call.
		params.addBodyParameter("new_password", pass);

		xHttp.xRequest(this, true, HttpMethod.PUT, params,
				new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						// Stores the new password so the saved credentials match the server.
						// Errors and cancellation are not reported to the user.
						Toast.makeText(AlterpassActivity.this,
								"密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
						// 将用户数据保存到sp中
						UserService.saveToSP(AlterpassActivity.this, userName,
								  pass, user_id, user_token);
						Intent intent = new Intent(AlterpassActivity.this,
								LoginActivity.class);
						AlterpassActivity.this.startActivity(intent);
						ActivityCollector.finishAll();
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {

					}

					@Override
					public void onCancelled(CancelledException e) {

					}
				});

	}

	/**
	 * Both inputs are trimmed, so " abc" and "abc " match. The empty check comes first, so two
	 * empty fields report "cannot be empty". Returns true only when the inputs are non-empty and
	 * equal.
	 */
	protected boolean matchLoginMsg() {
		boolean flag = false;
		pass = et_password.getText().toString().trim();
		againpass = et_againpassword.getText().toString().trim();
		if (pass.equals("")) {
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!pass.equals(againpass)) {

				Toast.makeText(this, "俩次输入不一致，请重新输入", Toast.LENGTH_SHORT)
						.show();
			} else {
				flag = true;
			}
		}
		return flag;
	}
}
