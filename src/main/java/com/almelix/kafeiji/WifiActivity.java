/*
 * The current SSID is read once at creation and shown in a TextView. The Next tap passes that
 * shown name and the typed password to PeiwangActivity. This activity stays open underneath.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mxchip.wifiman.EasyLinkWifiManager;

/**
 * Shows the Wi-Fi the phone is on and takes its password, then starts provisioning in
 * PeiwangActivity. PeiwangActivity's retry closes itself and returns here.
 */
public class WifiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_wifissid;
    private EditText et_wifipass;
    private Button btn_next_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        initview();
        setListener();
    }

    private void setListener() {
        btn_next_wifi.setOnClickListener(this);
    }

    private void initview() {
        tv_wifissid = (TextView) findViewById(R.id.tv_wifissid);
        et_wifipass = (EditText) findViewById(R.id.et_wifipass);
        btn_next_wifi = (Button) findViewById(R.id.btn_next_wifi);
        //当前连接的WiFi名称
        tv_wifissid.setText(new EasyLinkWifiManager(this).getCurrentSSID());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_wifi:
                Intent intent = new Intent(WifiActivity.this, PeiwangActivity.class);
                // Taken from the text shown, so a network change after the screen opened is not
                // picked up.
                intent.putExtra("wifissid", tv_wifissid.getText().toString());
                // Passed as typed, neither trimmed nor checked, so it may be empty.
                intent.putExtra("wifipsw", et_wifipass.getText().toString());
                startActivity(intent);
                break;
        }
    }
}
