/*
 * Sends a new alias for a device to the server with a PUT request. initview reads device_id and
 * ssid from the launching intent and wires the button, which calls initData only when both extras
 * are present and the typed alias is not blank. When the reply's "result" is "success",
 * MainActivity is started with the new alias and ActivityCollector.finishAll is called.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.utils.HttpUrl;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class RenameActivity extends BaseActivity {
	private TextView tv_title;
	private EditText et_rename;
	private Button btn_next;
	private String device_id,ssid;
	private xHttp http; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rename);
		http = xHttp.getInstance(this);
		initview();
	}
	
	/**
	 * 设备重命名
	 */
	private void initData() {
		RequestParams params =new RequestParams(HttpUrl.RENAME);
		params.addHeader("Content-Type", "application/json");
		params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID");
		// The Authorization header is the user's stored token prefixed with "token ".
		params.addHeader("Authorization", "token "+Utils.userToken(this));
		params.addHeader("X-Request-Sign", Utils.Sign());
		params.addBodyParameter("device_id", device_id);
		// The alias is read from the field when the request is built; onSuccess reads the field
		// again for the extra.
		params.addBodyParameter("alias", et_rename.getText().toString().trim());
		params.addBodyParameter("ssid", ssid);
		xHttp.xRequest(this, true, HttpMethod.PUT, params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject =new JSONObject(result);
					String strs = jsonObject.optString("result");
					// optString returns an empty string when "result" is absent, so equals cannot
					// throw; any value other than "success" leaves the user on this screen without
					// a message.
					if(strs.equals("success")){
						Intent intent = new Intent(RenameActivity.this,MainActivity.class);
						intent.putExtra("alias", et_rename.getText().toString().trim());

						// online is always sent as the string "1".
						intent.putExtra("online", "1");				
						startActivity(intent);
						// finishAll runs after startActivity, so the MainActivity launch is
						// already requested when the other screens close.
						ActivityCollector.finishAll();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onFinished() {	
			}
		});

	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改设备名称");
		et_rename = (EditText) findViewById(R.id.et_rename);
		btn_next = (Button) findViewById(R.id.btn_next_rename);
		Intent intent = getIntent();
		device_id = intent.getStringExtra("device_id");
		ssid = intent.getStringExtra("ssid");
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With either extra missing the click does nothing and shows no message.
				if(device_id!=null&&ssid!=null){
					if(!et_rename.getText().toString().trim().equals("")){					
							initData();
					}else{			
						Utils.makeToast(RenameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);
					}
				}
			}
		});
	}

}
