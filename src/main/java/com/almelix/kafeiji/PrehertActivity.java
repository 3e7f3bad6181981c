/*
 * Lets the user pick one of three boiler preheat modes and returns the choice to the caller.
 * initData reads the current mode from the "pattern" extra and checks the matching box. Tapping a
 * row checks that row, puts its label into the launching intent under "pattern", sets RESULT_OK
 * and finishes.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PrehertActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_topspeed;
    private ImageView iv_general;
    private ImageView iv_default;
    private TextView tv_topspeed;
    private TextView tv_general;
    private TextView tv_default;
    private TextView tv_title;
    private RelativeLayout re_topspeed;
    private RelativeLayout re_general;
    private RelativeLayout re_default;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preheat);

        initview();
        initData();
        setListener();
    }

    private void setListener() {
        re_topspeed.setOnClickListener(this);
        re_general.setOnClickListener(this);
        re_default.setOnClickListener(this);
    }

    /**
     * Requires the caller to pass a non-null "pattern" extra. A value that matches none of the
     * three names leaves every checkbox unchanged.
     */
    private void initData() {
         String pattern= getIntent().getStringExtra("pattern");
        // Each branch checks one box and clears the other two, so at most one is checked.
        if (pattern.equals("默认模式"))
        {
            iv_default.setImageResource(R.drawable.checkbox_checked);
            iv_general.setImageResource(R.drawable.checkbox_default);
            iv_topspeed.setImageResource(R.drawable.checkbox_default);
        }

        if (pattern.equals("极速模式"))
        {
            iv_topspeed.setImageResource(R.drawable.checkbox_checked);
            iv_general.setImageResource(R.drawable.checkbox_default);
            iv_default.setImageResource(R.drawable.checkbox_default);
        }

        if (pattern.equals("一般模式"))
        {
            iv_general.setImageResource(R.drawable.checkbox_checked);
            iv_topspeed.setImageResource(R.drawable.checkbox_default);
            iv_default.setImageResource(R.drawable.checkbox_default);
        }


    }

    /**
     * The three label TextViews are kept because onClick returns their displayed text as the mode
     * name.
     */
    private void initview() {
        //顶标题
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("锅炉预热设定");

        iv_topspeed=(ImageView)findViewById(R.id.iv_topspeed);
        iv_general=(ImageView)findViewById(R.id.iv_general);
        iv_default=(ImageView)findViewById(R.id.iv_default);
        tv_topspeed=(TextView)findViewById(R.id.tv_topspeed);
        tv_general=(TextView)findViewById(R.id.tv_general);
        tv_default=(TextView)findViewById(R.id.tv_default);
        re_topspeed=(RelativeLayout)findViewById(R.id.re_topspeed);
        re_general=(RelativeLayout)findViewById(R.id.re_general);
        re_default=(RelativeLayout)findViewById(R.id.re_default);

    }

    @Override
    public void onClick(View v) {
        // The launching intent is reused as the result, so any other extras it carries go back to
        // the caller along with the updated "pattern".
        Intent intent=getIntent();
        String modename=null;



        // Only the three rows are registered with this listener, so modename is always set before
        // it is stored.
        switch (v.getId())
        {
            case R.id.re_topspeed:
                iv_topspeed.setImageResource(R.drawable.checkbox_checked);
                iv_general.setImageResource(R.drawable.checkbox_default);
                iv_default.setImageResource(R.drawable.checkbox_default);
                modename=tv_topspeed.getText().toString();
                break;
            case R.id.re_general:
                iv_general.setImageResource(R.drawable.checkbox_checked);
                iv_topspeed.setImageResource(R.drawable.checkbox_default);
                iv_default.setImageResource(R.drawable.checkbox_default);
                modename=tv_general.getText().toString();
                break;
            case R.id.re_default:
                iv_default.setImageResource(R.drawable.checkbox_checked);
                iv_general.setImageResource(R.drawable.checkbox_default);
                iv_topspeed.setImageResource(R.drawable.checkbox_default);
                modename=tv_default.getText().toString();
                break;
        }

        // The value returned is the row's displayed text, the same form initData compares against
        // when it is passed back in.
        intent.putExtra("pattern",modename);
        setResult(RESULT_OK,intent);
        // Finishing on every tap makes this a single-choice picker; the checkbox change is visible
        // only until the activity closes.
        finish();
    }
}
