/*
 * Offers five restore-defaults actions for a coffee machine and sends the chosen one over
 * MQTT-style publishing. Each tap on a row builds a CoffeeInfo with that row's mode string and
 * asks for confirmation. On confirmation it publishes coffeeInfo.getCommand() through
 * MainActivity.mapi to the topic "<device id>/in/write". The device id is read from the
 * "McottData" preferences.
 */
package com.almelix.kafeiji;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.bean.CoffeeInfo;
import com.almelix.utils.PreferenceUtils;

public class OriginalActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private RelativeLayout re_Italian;
    private RelativeLayout re_american;
    private RelativeLayout re_latte;
    private RelativeLayout re_water;
    private RelativeLayout re_brew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.original);

        initview();
    }

    /**
     * All five rows share this activity as their click listener, so onClick tells them apart by
     * view id.
     */
    private void initview() {
        //顶标题
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("恢复出厂设置");

        re_Italian=(RelativeLayout) findViewById(R.id.re_Italian);
        re_american=(RelativeLayout) findViewById(R.id.re_american);
        re_latte=(RelativeLayout) findViewById(R.id.re_latte);
        re_water=(RelativeLayout) findViewById(R.id.re_water);
        re_brew=(RelativeLayout) findViewById(R.id.re_brew);

        re_Italian.setOnClickListener(this);
        re_american.setOnClickListener(this);
        re_latte.setOnClickListener(this);
        re_water.setOnClickListener(this);
        re_brew.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new CoffeeInfo is made for each tap. It is final because the dialog listener below
        // captures it and sends it only after confirmation.
        final CoffeeInfo coffeeInfo=new CoffeeInfo();
        // Each row maps to its own mode string, kept exactly as written with its leading space.
        // Only these five views are registered, so the mode is always set before the dialog opens.
        switch (v.getId())
        {
            case R.id.re_Italian:
                coffeeInfo.setMode(" 97");
                break;
            case R.id.re_american:
                coffeeInfo.setMode(" 98");
                break;
            case R.id.re_latte:
                coffeeInfo.setMode(" 9B");
                break;
            case R.id.re_water:
                coffeeInfo.setMode(" A0");
                break;
            case R.id.re_brew:
                coffeeInfo.setMode(" A1");
                break;
        }

        //先弹出AlertDialog
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("是否恢复默认设置？");
        // The positive button carries the cancel label and only closes the dialog, so nothing is
        // published.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The negative button carries the confirm label and is the only path that publishes the
        // command.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Falls back to an empty id when none is stored, which turns the topic into just
                // "/in/write".
                String device_id= PreferenceUtils.getPrefString(OriginalActivity.this,"McottData","id","");
                MainActivity.mapi.publishCommand(device_id+"/in/write",coffeeInfo.getCommand(), 0, false);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
