/*
 * Collects an account (a mobile number or an email) and a password typed twice, checks them, and
 * asks the server to send a verification code to that account. onCreate binds the views and wires
 * the register button and the login row to onClick. The register button runs matchLoginMsg, which
 * caches the trimmed userName and passWord fields, and only if that passes does httpRegister post
 * the account. On success both values go to verificationcodeActivity, opened for a result.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almelix.utils.HttpUrl;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class RegistryActivity extends BaseActivity implements OnClickListener {
	private EditText et_user_reg,et_pass_reg,et_repetitionpass;
	private Button btn_register;
	private LinearLayout layout_login;
	private String userName,passWord;
	/**
	 * Request code passed to startActivityForResult when the verification code screen is opened.
	 */
	private final static int REGISTRY_REQ = 11111;
	private static xHttp xhttp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registry);
		// xhttp is static, so each onCreate replaces the shared instance with one bound to the
		// newest RegistryActivity.
		xhttp = xHttp.getInstance(RegistryActivity.this);
		initview();
		setListener();
	}

	/**
	 * 验证输入的账号/密码.
	 */
	protected boolean matchLoginMsg() {
		// Checks run in order and only the first failing one shows a toast, e.g. an empty account
		// reports only the empty-account message even if the passwords also differ; the userName
		// and passWord fields set here are what httpRegister later sends, so this must run first.
		boolean isOK=false;
		userName = et_user_reg.getText().toString().trim();
		passWord = et_pass_reg.getText().toString().trim();
		if (userName.equals("")){
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
		}else if(!Utils.isMobileNum(userName)&&!Utils.isEmail(userName)){
			Toast.makeText(this, "请输入正确的手机号或邮箱号", Toast.LENGTH_SHORT).show();
		}else if (passWord.equals("")){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(!passWord.equals(et_repetitionpass.getText().toString().trim())){
			Toast.makeText(this, "两次密码不一致，请"+"重新输入", Toast.LENGTH_SHORT).show();
		}else{
			isOK = true;
		}
		return isOK;
	}

	private void setListener() {
		layout_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	/**
	 * 初始化布局.
	 */
	private void initview() {
		et_user_reg = (EditText) findViewById(R.id.et_user_reg);
		et_pass_reg = (EditText) findViewById(R.id.et_pass_reg);
		et_repetitionpass = (EditText) findViewById(R.id.et_repetitionpass);
		btn_register = (Button) findViewById(R.id.btn_register);
		layout_login = (LinearLayout) findViewById(R.id.layout_login);
		// Here a missing network only warns; the screen still loads, and httpRegister checks the
		// network again before sending.
		if(!Utils.networkConnection(RegistryActivity.this)){
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_register:
			if(matchLoginMsg()){
				httpRegister();
			}
			break;
		case R.id.layout_login:
			intent.setClass(RegistryActivity.this, LoginActivity.class);
			startActivity(intent);
			// Finishing removes registration from the back stack, so Back from the login screen
			// does not return here.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 注册.
	 */
	private void httpRegister() {

		if(Utils.networkConnection(RegistryActivity.this)){
			// The endpoint follows the account type: an email selects EMAILCODE and a mobile
			// number SMSCODE, with the mobile check run second so it wins if both matched;
			// matchLoginMsg has already required at least one match.
			String url = "";
			if(Utils.isEmail(userName)){
				url = HttpUrl.EMAILCODE;
			}
			if(Utils.isMobileNum(userName)){
				url = HttpUrl.SMSCODE;
			}
			RequestParams params = new RequestParams(url);
			params.addHeader("Content-Type", "application/json");
			params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID");;
			params.addHeader("X-Request-Sign", Utils.Sign());
			// Only the account is sent here; the password travels to the next screen as an intent
			// extra.
			params.addBodyParameter("username", userName);
			xhttp.xPost(RegistryActivity.this, true, params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Toast.makeText(RegistryActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegistryActivity.this,verificationcodeActivity.class);
					intent.putExtra("username", userName);
					intent.putExtra("password", passWord);
						startActivityForResult(intent, REGISTRY_REQ);
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if(ex instanceof HttpException){
						HttpException httpEx = (HttpException) ex;
						}
					// Every error, whether an HttpException or not, ends in the same failure
					// toast.
					Toast.makeText(RegistryActivity.this, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onCancelled(CancelledException cex) {				
				}
				
				@Override
				public void onFinished() {				
				}
			});
		}else{
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
		
	}

}
