/*
 * Shows the user's profile (nickname, phone, email, sex, city) and sends edits to the server.
 * onCreate calls initview, then initData, then initPopupwindow, then setListenner, and this order
 * matters: initData and initPopupwindow read the TextViews that initview finds, and onClick uses
 * the popupWindow built by initPopupwindow. There are three ways to edit: a result from
 * ItemuserActivity, a choice in the sex radio popup, or closing the city popup. Each one writes
 * into a TextView and then calls uploadingData. The TextViews therefore hold the pending edits,
 * while resultsEntity holds the copy that was loaded from the intent or last confirmed by the
 * server.
 */
package com.almelix.kafeiji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.Userinfo;
import com.almelix.bean.Userinfo.ResultsEntity;
import com.almelix.utils.HttpUrl;
import com.almelix.utils.Loger;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.almelix.view.CityPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;

public class AccountActivity extends BaseActivity implements OnClickListener {
	// 昵称请求码
	protected static final int USER_UPDATE_REQ = 10086;
	// 电话请求码
	protected static final int PHONE_UPDATE_REQ = 10010;
	// 邮箱请求码
	protected static final int EMAIL_UPDATE_REQ = 10011;
	/**
	 * 昵称
	 */
	private RelativeLayout re_name;
	/**
	 * 电话
	 */
	private RelativeLayout re_phone;
	/**
	 * 邮箱
	 */
	private RelativeLayout re_Email;
	/**
	 * 性别
	 */
	private RelativeLayout re_sex;
	/**
	 * 城市
	 */
	private RelativeLayout re_city;
	/**
	 * 修改密码
	 */
	private RelativeLayout re_change_password;
	/**
	 * 注销
	 */
	private RelativeLayout re_cancel;

	// 网络框架的实例
	private xHttp http;
	
	/**
	 * 从服务器获取到的用户数据信息
	 */
	private Userinfo.ResultsEntity resultsEntity;
	
	/**
	 * 昵称
	 */
	private TextView tv_name;
	/**
	 * 电话
	 */
	private TextView tv_phone;
	/**
	 * 邮箱
	 */
	private TextView tv_Email;
	/**
	 * 性别
	 */
	private TextView tv_sex;
	/**
	 * 城市
	 */
	private TextView tv_city;
	//弹出的窗口对象
	private PopupWindow popupWindow;
	//修改的用户昵称
	private String nickname;
	/**
	 * Set by uploadingData so that the asynchronous onSuccess callback can copy them into
	 * resultsEntity. Each call overwrites them, so the callback copies whatever the latest call
	 * read.
	 */
	private String moboile;
	private String email;
	private String sex;
	private String city;
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		// 初始化网络框架
		http = xHttp.getInstance(this);
		initview();
		initData();
		initPopupwindow();
		setListenner();
	}
	//把修改后的用户数据上传到服务器
  private void uploadingData() {
	  List<ResultsEntity> list=new ArrayList<>();
    // Reads the five shown fields and sends them only when at least one differs from
    // resultsEntity. resultsEntity takes the new values only once the server has them, so an edit
    // that was not sent is sent again with the next one.
    nickname = tv_name.getText().toString().trim();
    moboile =  tv_phone.getText().toString().trim();
    email =  tv_Email.getText().toString().trim();
    sex =  tv_sex.getText().toString().trim();
    //0是女，1是男
    if(sex.equals("男")) {
    	sex="1";
    } else {
    	sex="0";
    }
    city = tv_city.getText().toString().trim();
    //判断资料是否修改
    if( !(nickname.equals(resultsEntity.getNickName()))||!(moboile.equals(resultsEntity.getMobile()))
    		|| !(email.equals(resultsEntity.getEmail()))|| !(sex.equals(resultsEntity.getSex()))
    		||(!city.equals(resultsEntity.getCity()))) {
    	   Loger.e("更新=========================","被执行=================");
    	    list.clear();
    	    list.add(resultsEntity);
    	// The connectivity check runs before any request is built. When offline, the edit stays
    	// only in the TextViews.
    	if(Utils.networkConnection(AccountActivity.this)) {
    		RequestParams params=new RequestParams(HttpUrl.UPDATEUSERINFO);
    		// openid identifies the user. All five current values are sent, not only the one that
    		// changed.
    		params.addBodyParameter("openid", resultsEntity.getOpenId());
    		params.addBodyParameter("nickname", nickname);
    		params.addBodyParameter("mobile", moboile);
    		params.addBodyParameter("email", email);
    		params.addBodyParameter("sex", sex);
    		params.addBodyParameter("city", city);
    		xHttp.xPost(this, false, params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException e) {
					
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					// On error only a toast is shown. resultsEntity keeps its old values, and the
					// TextViews keep the edited ones.
					Toast.makeText(AccountActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(String result) {
					// The response body is not read. Reaching onSuccess is enough for the values
					// read by the latest call to become the new baseline.
					resultsEntity.setNickName(nickname);
					resultsEntity.setMobile(moboile);
					resultsEntity.setEmail(email);
					resultsEntity.setSex(sex);
					resultsEntity.setCity(city);
				}
			});
    	} else {
    		Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
    	}
    }
}
//获取需要的数据进行显示
private void initData() {
		 // Fills the views from the serialized "resultslist" extra and keeps an entry as the
		 // baseline for uploadingData.
		 @SuppressWarnings("unchecked")
		 List<ResultsEntity> list =(List<ResultsEntity>) getIntent().getSerializableExtra("resultslist");
		 // Each entry overwrites resultsEntity and the views, so the last entry in the list wins.
		 // An empty nickname, mobile, email or city leaves that view's existing text in place.
		 for(int i=0;i<list.size();i++) {
			 resultsEntity = list.get(i);
			 if(!resultsEntity.getNickName().equals("")) {
				 tv_name.setText(resultsEntity.getNickName());
			 }
			 if(!resultsEntity.getMobile().equals("")) {
				 tv_phone.setText(resultsEntity.getMobile());
			 }
			 if(!resultsEntity.getEmail().equals("")) {
				 tv_Email.setText(resultsEntity.getEmail());
			 }
			 // Sex has no empty check: any value other than "1" is shown as "女".
			 if(resultsEntity.getSex().equals("1")) {
				 tv_sex.setText("男");
			 }else {
				 tv_sex.setText("女");
			 }
			 if(!resultsEntity.getCity().equals("")) {
				 tv_city.setText(resultsEntity.getCity());
			 }
		 }
}
//初始化性别选择弹窗
	private void initPopupwindow() {
		// The popup is inflated once. It must be built after initData so that its starting radio
		// state matches the loaded sex.
		View view=LayoutInflater.from(this).inflate(R.layout.sex_pop, null);
		//多选一的按钮
		RadioGroup group=(RadioGroup) view.findViewById(R.id.radioGroup);
		//单选按钮对象
		RadioButton rMale=(RadioButton) view.findViewById(R.id.radioMale);
		RadioButton rFemale=(RadioButton) view.findViewById(R.id.radioFemale);
		if(tv_sex.getText().toString().equals("男")) {
			rMale.setChecked(true);
			rFemale.setChecked(false);
		} else {
			rMale.setChecked(false);
			rFemale.setChecked(true);
		}
		// The listener fires only when the checked button changes. Tapping the option that is
		// already selected neither closes the popup nor uploads.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			//点击选项的触发方法
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//获取选择item的对应的ID
				int radioButtonId = group.getCheckedRadioButtonId();
				// The buttons live in the popup layout, so the id is looked up there and not in
				// the activity's view.
				RadioButton rb = (RadioButton) view.findViewById(radioButtonId);
				//把选择的男女显示到Textview上面
				tv_sex.setText(rb.getText());
				Loger.e("tv_sex===================="+tv_sex.getText().toString());
				//关闭弹窗
				popupWindow.dismiss();
				//上传资料
				uploadingData();
			}
		});
		//为弹窗设置窗口属性
		showpopupWindow(view);

	}
	/**
	 * 对各个item的点击进行监听
	 */
	private void setListenner() {
		// All seven rows share this activity as their listener. onClick tells them apart by view
		// id.
		re_name.setOnClickListener(this);
		re_phone.setOnClickListener(this);
		re_Email.setOnClickListener(this);
		re_sex.setOnClickListener(this);
		re_city.setOnClickListener(this);
		re_change_password.setOnClickListener(this);
		re_cancel.setOnClickListener(this);
	}

	/**
	 * Must run first in onCreate, because every later setup step dereferences these views.
	 */
	private void initview() {
		re_name=(RelativeLayout) findViewById(R.id.re_name);
		re_phone=(RelativeLayout) findViewById(R.id.re_phone);
		re_Email=(RelativeLayout) findViewById(R.id.re_Email);
		re_sex=(RelativeLayout) findViewById(R.id.re_sex);
		re_city=(RelativeLayout) findViewById(R.id.re_city);
		re_change_password=(RelativeLayout) findViewById(R.id.re_change_password);
		re_cancel=(RelativeLayout) findViewById(R.id.re_cancel);

		//获取文本空间
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_Email=(TextView) findViewById(R.id.tv_Email);
		tv_sex=(TextView) findViewById(R.id.tv_sex);
		tv_city=(TextView) findViewById(R.id.tv_city);
	}

	
	@Override
	public void onClick(View v) {
		// One intent serves the name, phone and email rows. "tag" 1/2/3 tells ItemuserActivity
		// which field is being edited, and the matching request code routes the reply in
		// onActivityResult.
		Intent intent=new Intent(this,ItemuserActivity.class);
		switch (v.getId()) {
		case R.id.re_name:
			String name = tv_name.getText().toString();
			intent.putExtra("data", name);
			intent.putExtra("tag", 1);
			startActivityForResult(intent, USER_UPDATE_REQ);
			break;
		case R.id.re_phone:
			String phone = tv_phone.getText().toString();
			intent.putExtra("data", phone);
			intent.putExtra("tag", 2);
			startActivityForResult(intent, PHONE_UPDATE_REQ);
			break;
		case R.id.re_Email:
			String Email = tv_Email.getText().toString();
			intent.putExtra("data", Email);
			intent.putExtra("tag", 3);
			startActivityForResult(intent, EMAIL_UPDATE_REQ);
			break;
		case R.id.re_sex:
			// 点击弹出显示窗口
			//弹出窗口在屏幕
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			// popupWindow is built in onCreate, so the activity is dimmed to 0.4 while the sex
			// popup is showing. The popup's dismiss listener restores 1.0.
			if(popupWindow!=null) {
				Utils.backgroundAlpha(this, 0.4f);
			} else {
				Utils.backgroundAlpha(this, 1.0f);
			}
			break;
		case R.id.re_city:
			//选择地区的弹窗
			 CityPopupWindow cityPopupWindow  = new CityPopupWindow(this);
			WindowManager.LayoutParams lp=getWindow().getAttributes();
			lp.alpha =0.5f;
			getWindow().setAttributes(lp);
			cityPopupWindow.setOutsideTouchable(true);
			cityPopupWindow.showAtLocation(v,Gravity.CENTER, 0, 0);
			//改变PopupWindow的消失时触发事件方法setOnDismissListener
			cityPopupWindow.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp=getWindow().getAttributes();
					lp.alpha =1.0f;
					getWindow().setAttributes(lp);
				//获取选择的城市
				String str = App.getInstance().str;
				// The city is read from App.getInstance().str, not from the popup itself. Every
				// dismissal writes that value into tv_city and calls uploadingData, which sends it
				// only if it differs from the baseline.
				tv_city.setText(str);
				//上传服务器
				uploadingData();
				}
			});
			break;
		case R.id.re_change_password:
		Intent intent1 = new Intent(this, AlterpassActivity.class);
		this.startActivity(intent1);
			break;
		case R.id.re_cancel:
			// Logout starts LoginActivity first and then calls ActivityCollector.finishAll().
			Intent intent2 = new Intent(this, LoginActivity.class);
			this.startActivity(intent2);
			ActivityCollector.finishAll();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Builds the focusable sex popup. The width is widened to MATCH_PARENT after construction.
	 */
	@SuppressLint("InlinedApi")
	private void showpopupWindow(View view) {
		/*
		 * View contentView: 显示在屏幕的窗口的内容布局 int width: 宽 int height：高
		 * focusable:true 会抢夺焦点
		 */
		popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 设置window的背景
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupwindow_background));
		// 在popupwindow弹起后，我们再点击其他位置，就会消失(点击空白处，popupwindow消失)
		popupWindow.setOutsideTouchable(true);
		//设置宽度和高度
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Restores full opacity whenever the popup closes, whether by an outside touch or by the
		// dismiss() call in the radio listener. This pairs with the 0.4 dimming in onClick.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Utils.backgroundAlpha(AccountActivity.this, 1.0f);
			}
		});
	}

	//接收子activity返回的
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//-1标识请求成功
		if(resultCode==Activity.RESULT_OK&&data!=null) {
			// Only a RESULT_OK (-1) reply that carries data is applied. Anything else changes
			// nothing and triggers no upload.
			String strData = data.getStringExtra("data");
			switch (requestCode) {
			
			case USER_UPDATE_REQ:
				//昵称
				tv_name.setText(strData);
				break;
			case PHONE_UPDATE_REQ:
				//电话
				tv_phone.setText(strData);
				break;
			case EMAIL_UPDATE_REQ:
				//邮箱
				tv_Email.setText(strData);
				break;

			default:
				break;
			}
			// Runs after any OK result, including an unmatched request code. Nothing is sent
			// unless some view differs from resultsEntity.
			uploadingData();
		}
	}
	

}
