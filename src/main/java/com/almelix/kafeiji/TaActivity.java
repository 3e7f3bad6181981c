/*
 * Invite screen that shows an invite code, registers it with the server, and lets the user share
 * it through QQ, WeChat or SMS, or copy it. onCreate binds the views and fills in the code before
 * httpshare reads the code back from the TextView. httpshare adds the token, the nickname saved by
 * SetActivity, and the device id saved by WelcomeActivity, each only when present. Each tap builds
 * a fresh OnekeyShare for the chosen platform.
 */
package com.almelix.kafeiji;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.almelix.utils.HttpUrl;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class TaActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_qq,iv_copy,iv_wechat,iv_sms;
	private TextView tv_title,tv_invitecode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta);
		initview();
		setListener();
		// Must follow initview, because the code sent to the server is read back from
		// tv_invitecode.
		httpshare();

	}

	private void setListener(){
		iv_qq.setOnClickListener(this);
		iv_copy.setOnClickListener(this);
		iv_wechat.setOnClickListener(this);
		iv_sms.setOnClickListener(this);
	}


	private void httpshare(){
		RequestParams params = new RequestParams(HttpUrl.INVITATIONCODE);
		params.addQueryStringParameter("number",tv_invitecode.getText().toString());
		// userToken is called a second time to get the value. A null token simply leaves out the
		// UserStyle parameter.
		if (Utils.userToken(this)!=null) {
			params.addQueryStringParameter("UserStyle",Utils.userToken(this));
		}
		// An empty string means the nickname was never saved, so the parameter is omitted.
		String UserName = PreferenceUtils.getPrefString(this,"Userinfo","NickName","");
		if (!UserName.equals("")){
			params.addQueryStringParameter("UserName",UserName);
		}

		// This is the device id that WelcomeActivity saved for the newest device.
		String categoryId = PreferenceUtils.getPrefString(this,"McottData","id","");
		if (!categoryId.equals("")){
			params.addQueryStringParameter("categoryId",categoryId);
		}
		xHttp.xPost(this, true, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject object = new JSONObject(s);
					// A false or missing Status shows nothing, and the code stays on screen either
					// way.
					if (object.optBoolean("Status")){
						Utils.makeToast(TaActivity.this, "邀请码已生成", Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(TaActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	private void initview(){
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("+TA");
		tv_invitecode=(TextView) findViewById(R.id.tv_invitecode);
		tv_invitecode.setText(Utils.dataOne());
		iv_qq=(ImageView) findViewById(R.id.iv_qq);
		iv_copy=(ImageView) findViewById(R.id.iv_copy);
		iv_wechat=(ImageView) findViewById(R.id.iv_wechat);
		iv_sms=(ImageView) findViewById(R.id.iv_sms);

	}
	@Override
	public void onClick(View v) {
		// A new OnekeyShare is built for each click, so settings from an earlier share do not
		// carry over.
		OnekeyShare oks=new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		switch (v.getId()){
			case R.id.iv_qq:
				// QQ gets only the code, while WeChat and SMS get a longer message that ends with
				// the code.
				oks.setPlatform("QQ");
				oks.setTitle("【心想】");
				oks.setText("邀请码："+tv_invitecode.getText().toString());
				oks.show(this);

				break;
			case R.id.iv_wechat:
				oks.setPlatform("Wechat");
				oks.setTitle("【心想】");
				oks.setText("【心想咖啡机】 分享我的心想咖啡机给您，请复制邀请码："+tv_invitecode.getText().toString());
				oks.show(this);
				break;
			case R.id.iv_sms:
				oks.setPlatform("ShortMessage");
				oks.setTitle("【心想】");
				oks.setText("【心想咖啡机】 分享我的心想咖啡机给您，请复制邀请码："+tv_invitecode.getText().toString());
				oks.show(this);
				break;

			case R.id.iv_copy:
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				//将邀请码复制到剪切板
				cmb.setText(tv_invitecode.getText().toString());
				Toast.makeText(TaActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
