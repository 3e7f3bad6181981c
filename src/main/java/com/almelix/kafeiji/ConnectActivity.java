/*
 * Screen with a next button that opens WifiActivity and an invite link that opens InviteActivity;
 * it hides the shared title view. It keeps its live instance in a static field, so other screens
 * can reach it, and clears that field in onDestroy.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ConnectActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_next;
    private TextView tv_title;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that same instance.
     */
    public static ConnectActivity mInstace=null;
    private TextView tv_invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        mInstace=this;
        initview();
        setListener();
    }

    private void setListener() {
        btn_next.setOnClickListener(this);
        tv_invite.setOnClickListener(this);
    }

    private void initview() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        btn_next= (Button) findViewById(R.id.btn_next);
        tv_invite= (TextView) findViewById(R.id.tv_invite);
    }

    @Override
    public void onClick(View v) {
        // A single Intent is used for both clicks; only the target class differs.
        Intent intent=new Intent();
        switch (v.getId())
        {
            case  R.id.btn_next:
                intent.setClass(ConnectActivity.this, WifiActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_invite:   //邀请配网
                intent.setClass(ConnectActivity.this, InviteActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer instance that has already replaced this one from being cleared.
        if (mInstace == this) mInstace = null;
    }
}
