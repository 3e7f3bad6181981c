package com.almelix.kafeiji;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The page behind the settings screen's relayout_me: its title row and nothing more.
 */
public class MeActivity extends BaseActivity {

    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        initview();
    }

    private void initview() {
        //顶标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("关于我们");
    }
}
