/*
 * Edits one text value chosen by the integer tag in the launching Intent and either hands it back
 * to the caller or, for tag 4, renames the device on the server. initData fills the field from the
 * data extra and sets the title and keyboard type for each tag. onClick checks the trimmed text,
 * writes it back into that same Intent as data, and finishes with RESULT_OK for tags 1, 2, 3 and
 * 5. Tag 2 must pass Utils.isMobileNum and tag 3 must pass Utils.isEmail before the result is
 * returned.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.utils.HttpUrl;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/*
 *  功能  修改信息页面  
 */
public class ItemuserActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private EditText et_text;
	private Button btn_next_item;
	private TextView tv_titile;
	/**
	 * Read once in initData; values outside 1 to 5 leave the layout's title, and the button then
	 * does nothing beyond the empty check.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_users);
		initview();
		initData();
	}

	private void initData() {
		Intent intent = super.getIntent();
		String data = intent.getStringExtra("data");
		if(data != null){
			et_text.setText(data);
			et_text.setSelection(data.length());
		}
		tag = intent.getExtras().getInt("tag");
		switch (tag) {
		case 1:
			tv_titile.setText("修改用户名");
			break;
		case 2:
			tv_titile.setText("修改手机号");
			et_text.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 3:
			tv_titile.setText("修改邮箱");
			et_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 4:
			tv_titile.setText("修改名称");
			break;
		case 5:
			tv_titile.setText("重命名");
			break;
		default:break;
		}
	}

	private void initview() {
		et_text = (EditText) findViewById(R.id.et_text);
		tv_titile = (TextView) findViewById(R.id.tv_title);
		btn_next_item = (Button) findViewById(R.id.btn_next_item);
		btn_next_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Whitespace-only input is rejected here before any tag-specific handling.
		if(et_text.getText().toString().trim().equals("")){
			Toast.makeText(ItemuserActivity.this, "输入不能为空", Toast.LENGTH_SHORT)
			.show();
		}else {
			// The launching Intent is reused as the result, so every extra the caller sent,
			// including tag, goes back with data overwritten by the trimmed text.
			Intent data = getIntent();
			data.putExtra("data", et_text.getText().toString().trim());
			switch (tag) {
			case 1:
				setResult(RESULT_OK, data);
				this.finish();
				break;
			case 2:
				et_text.setInputType(InputType.TYPE_CLASS_PHONE);
				if (Utils.isMobileNum(et_text.getText().toString())) {
					setResult(RESULT_OK, data);
					this.finish();
				} else {
					Toast.makeText(ItemuserActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				et_text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				if (Utils.isEmail(et_text.getText().toString())) {
					setResult(RESULT_OK, data);
					this.finish();
				} else {
					Toast.makeText(ItemuserActivity.this, "请输入正确的邮箱号",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				RequestParams params = new RequestParams(HttpUrl.RENAME);
				// The device's ssid and id come from the McottData preferences, empty if never
				// stored, and are sent with the new alias in a PUT.
				String ssid = PreferenceUtils.getPrefString(ItemuserActivity.this, "McottData", "ssid", "");
				String device_id = PreferenceUtils.getPrefString(ItemuserActivity.this, "McottData", "id", "");
				params.addHeader("Content-Type", "application/json");
				params.addHeader("X-Application-Id","YOUR_APPLICATION_ID");
				params.addHeader("Authorization", "token " + Utils.userToken(this));
				params.addHeader("X-Request-Sign", Utils.Sign());
				params.addBodyParameter("device_id", device_id);
				params.addBodyParameter("alias", et_text.getText().toString().trim());
				params.addBodyParameter("ssid", ssid);
				xHttp.xRequest(ItemuserActivity.this, true, HttpMethod.PUT, params, new CommonCallback<String>() {

					@Override
					public void onCancelled(CancelledException cex) {

					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(ItemuserActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinished() {

					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String createStatus = json.optString("result");
							// Only a result field equal to success closes the screen; this branch
							// sets no result, and any other reply leaves the screen open with no
							// message.
							if(createStatus.equals("success")){
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case 5:
				setResult(RESULT_OK, data);
				this.finish();
				break;

			default:
				break;
			}
		}
	}
}
