/*
 * Registers a coffee machine's serial number against the device id and the logged-in user.
 * onCreate prefills the field from the "sorting" preferences, then initData asks the server for
 * the serials recorded for the device id; if the saved one is listed, the field is locked and the
 * button reads "已注册", which onClick then treats as close. Otherwise onClick validates the input
 * and httpnumber posts serial, user id and device id, saving the serial and closing on success.
 * The sorting field is shared state: initview and initData load it from preferences, httpnumber
 * overwrites it with the typed text, and its onError writes it back into the field.
 */
package com.almelix.kafeiji;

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
import com.almelix.utils.HttpUrl;
import com.almelix.utils.IOTools;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;

public class SerialnumberActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private Button btn_confirm_ser;
	private EditText et_number;
	private String sorting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serialnumber);
		initview();
		initData();
	}

	/**
	 * 机身号是否注册
	 */
	private void initData() {
		RequestParams params =new RequestParams(HttpUrl.GETEQUENCE);
		// The device id comes from the "McottData" preferences, with an empty string when none is
		// stored.
		String equipment = PreferenceUtils.getPrefString(this, "McottData", "id" , "");
		params.addBodyParameter("equipment", equipment);
		xHttp.xPost(this, true, params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// This reads again the saved serial that initview prefilled, from the "sorting" file.
					sorting = PreferenceUtils.getPrefString(SerialnumberActivity.this, "sorting", "sorting", "");
					JSONObject jsonObject =new JSONObject(result);
					// optBoolean yields false when "Status" is missing, so a reply without it is
					// treated like a failed lookup.
					boolean status = jsonObject.optBoolean("Status");
					if(status){
						// getJSONArray throws JSONException if "Results" is absent or not an
						// array; the catch below only logs it.
						JSONArray jsonArray = jsonObject.getJSONArray("Results");
						if(jsonArray.length()>0){
							for(int i=0;i<jsonArray.length();i++){
								JSONObject obj = jsonArray.getJSONObject(i);
								if(sorting.equals(obj.optString("sorting"))){
									et_number.setText(sorting);
									et_number.setEnabled(false);
									btn_confirm_ser.setText("已注册");
									// Returning stops at the first matching entry, so the rest of
									// the array is not scanned.
									return;
								}
							}
						}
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
		tv_title.setText("机身序列号注册");
		et_number = (EditText) findViewById(R.id.et_number);
		sorting = PreferenceUtils.getPrefString(this, "sorting", "sorting", "");
		if(!sorting.equals("")){
			et_number.setText(sorting);
			et_number.setSelection(sorting.length());
		}
		btn_confirm_ser = (Button) findViewById(R.id.btn_confirm_ser);
		btn_confirm_ser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The empty check runs before the "已注册" check, so even a registered screen needs a
		// non-blank field to close; the length rule uses the trimmed text, e.g. "1234567" is
		// rejected and "12345678" passes.
		if(et_number.getText().toString().trim().isEmpty()){
			Toast.makeText(this, "序列号不能为空", Toast.LENGTH_SHORT).show();
		}else if(btn_confirm_ser.getText().equals("已注册")){
			finish();
		}else if(et_number.getText().toString().trim().length()<8){
			Toast.makeText(this, "序列号不能小于8位", Toast.LENGTH_SHORT).show();
		}else if(Utils.networkConnection(this)){
			httpnumber();
		}else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求网络注册机身号
	 */
	private void httpnumber() {
		RequestParams params =new RequestParams(HttpUrl.SERIALNUMBER);
		SharedPreferences sp = getSharedPreferences("kafeiji_userInfo", MODE_PRIVATE);
		// The user is stored Base64-encoded in "kafeiji_userInfo" under "user" and deserialized
		// with IOTools.toObject.
		String userStr = sp.getString("user", "");
		if(!TextUtils.isEmpty(userStr)){
			//准备好用户的byte值
			byte[] userByte = Base64.decode(userStr, Base64.DEFAULT);
			Object object = IOTools.toObject(userByte);
			
			// If nothing is stored or the decoded object is not a User, the request is still sent,
			// just without UserId.
			if(object instanceof User){
				User user = (User) object;
				params.addQueryStringParameter("UserId", user.getUser_id());
			}
		}
	
		//咖啡机的序列号
		sorting = et_number.getText().toString().trim();
		// The parameters go on the query string even though the request is a POST.
		params.addQueryStringParameter("sorting", sorting);
		//咖啡机的device_id码
		String equipment = PreferenceUtils.getPrefString(this, "McottData", "id" , "");
		params.addQueryStringParameter("equipment", equipment);
		xHttp.xPost(this, true, params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject =new JSONObject(result);
					boolean status = jsonObject.optBoolean("Status");
					if(status){
						// The saved serial is the field text at reply time, which initview and
						// initData read back on the next visit.
						PreferenceUtils.setPrefString(SerialnumberActivity.this, "sorting", "sorting", et_number.getText().toString().trim());
						et_number.setEnabled(false);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The field is reset to the value just submitted and the cursor moved to its end,
				// e.g. "12345678" leaves the cursor at position 8.
				et_number.setText(sorting);
				et_number.setSelection(sorting.length());
				Toast.makeText(SerialnumberActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				
			}
			
			
			@Override
			public void onFinished() {
				
			}
		});
	
	}

}
