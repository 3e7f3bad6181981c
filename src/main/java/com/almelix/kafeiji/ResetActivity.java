/*
 * Shows the saved coffee machine alias and offers two actions: opening OriginalActivity, or, after
 * a confirmation dialog, publishing a mode command to the machine. The alias and the device id are
 * both read from the "McottData" preferences. The command is sent through the static
 * MainActivity.mapi, so this screen relies on MainActivity having set it.
 */
package com.almelix.kafeiji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.bean.CoffeeInfo;
import com.almelix.utils.PreferenceUtils;

public class ResetActivity extends BaseActivity implements OnClickListener{
	private TextView tv_title,tv_alias;
	private RelativeLayout re_reset,re_original;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset);
		initview();
	}

	private void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("重置咖啡机");
		tv_alias = (TextView) findViewById(R.id.tv_alias);
		String alias = PreferenceUtils.getPrefString(this, "McottData", "alias", "");
		// With no saved alias the empty default fails this check and the label keeps its layout
		// text.
		if(!alias.equals("")){
			tv_alias.setText(alias);
		}
		re_reset = (RelativeLayout) findViewById(R.id.re_reset);
		re_original = (RelativeLayout) findViewById(R.id.re_original);
		re_reset.setOnClickListener(this);
		re_original.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_reset:
			Intent intent = new Intent(ResetActivity.this,OriginalActivity.class);
			startActivity(intent);
			break;
		case R.id.re_original:
			AlertDialog.Builder builder = new AlertDialog.Builder(ResetActivity.this);
			builder.setTitle("是否恢复出厂设置？");
			// The positive button is labelled "取消" and only dismisses; the command is sent from
			// the negative button labelled "确定".
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String device_id = PreferenceUtils.getPrefString(ResetActivity.this, "McottData", "id", "");
					CoffeeInfo coffeeInfo =new CoffeeInfo();
					coffeeInfo.setMode(" 96");
					// The topic is the stored device id followed by "/in/write", and the payload
					// is whatever CoffeeInfo.getCommand builds after the mode is set.
					MainActivity.mapi.publishCommand(device_id+"/in/write", coffeeInfo.getCommand(), 0, false);
					dialog.dismiss();
				}
			});
			AlertDialog diag = builder.create();//创建alertdialog对象  
            diag.show();	
			break;
		}
	}

}
