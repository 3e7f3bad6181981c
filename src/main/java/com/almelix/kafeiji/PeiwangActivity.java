/*
 * Provisions a device onto Wi-Fi and then registers it with the user's cloud account. onCreate
 * starts a 30-second timeout, EasyLink FTC with the SSID and password from the intent, and an mDNS
 * browse for "_easylink._tcp.local.". The first device found supplies an IP; connectingDevice
 * POSTs an activation request to it, and on success posts a binding request to HttpUrl.BINDING.
 * Progress is reported through handler messages 1 to 5, which recolor five step labels and update
 * or close myDialog. The text of btn_access doubles as the end state: "进入程序" after binding, "重试"
 * after a failure or timeout.
 */
package com.almelix.kafeiji;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.utils.HttpUrl;
import com.almelix.utils.Loger;
import com.almelix.utils.PreferenceUtils;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.almelix.view.MyDialog;
import com.mxchip.easylink.EasyLinkAPI;
import com.mxchip.easylink.FTCListener;
import com.mxchip.jmdns.JmdnsAPI;
import com.mxchip.jmdns.JmdnsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class PeiwangActivity extends BaseActivity implements View.OnClickListener{


    private ImageView iv_peiwang;
    public  EasyLinkAPI  elapi;
    private Context ctx = null;
    private JmdnsAPI mdnsApi;
    private Button btn_access;
    private String wifissid;
    private TextView tv_title;
    private TextView tv_conn_wifi;
    private TextView tv_conn_bind;
    private TextView tv_conn_ok;
    private TextView tv_conn_app;
    private TextView tv_conn_yun;
    /**
     * Static, so every instance shares it; it is reassigned from xHttp.getInstance in each
     * onCreate.
     */
    private static xHttp http;
    /**
     * Filled from the activation response and forwarded to RenameActivity in onClick. It stays
     * null until activation succeeds.
     */
    private String device_id;
    /**
     * The raw token from Utils.userToken, sent unhashed in the binding Authorization header.
     */
    private String userToken;
    /**
     * IP of the first device reported by mDNS; connectingDevice builds its activation URL from it.
     */
    private String ip;
    private MyDialog myDialog=null;
    /**
     * Started in initview and cancelled in onDestroy, so its onFinish cannot run after the
     * activity is gone.
     */
    private CountDownTimer cdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peiwang);

        http=xHttp.getInstance(this);

        initview();
        initelapi();
        initmdns();
        setListener();


    }

    /**
     * Activates the discovered device over the LAN and, only if that succeeds, binds it to the
     * account. user_token is the MD5 of the raw token concatenated with Utils.dataOne(). The same
     * hashed value goes to the device here and to the binding call as active_token.
     */
    private void connectingDevice() {
        String CONNECTINGDEVICE="http://"+ip+":8001/dev-activate";
        Loger.e("CONNECTINGDEVICE===============",CONNECTINGDEVICE);
        userToken= Utils.userToken(PeiwangActivity.this);
        String needTime= Utils.dataOne();
        String strmd5=userToken+needTime;
        String user_token=Utils.md5(strmd5);

        RequestParams params=new RequestParams(CONNECTINGDEVICE);
        // The connect timeout of 60 000 ms is longer than the 30-second provisioning timer. So the
        // timer can switch the button to retry while this request is still pending.
        params.setConnectTimeout(60*1000);
        JSONObject jsonObject=new JSONObject();
        // If a put fails, the exception is only logged and setBodyContent is skipped, so the
        // request goes out with no body.
        try {
            jsonObject.put("login_id","admin");
            jsonObject.put("dev_passwd","12345678");
            jsonObject.put("user_token",user_token);
            params.setBodyContent(jsonObject.toString());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        params.addHeader("Content-Type","application/json");
        http.xPost(PeiwangActivity.this,false,params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                // Message 2 is sent before the reply is parsed. A malformed body therefore still
                // moves the labels to the binding step, then the JSONException is logged and
                // binding never starts.
                try {
                    //连接云端成功，停止局域网查询
                    mdnsApi.stopMdnsService();
                    //绑定用户
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("condition", "账户绑定");
                    message.obj = 2;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    JSONObject object = new JSONObject(s);
                    // optString returns an empty string rather than null when "device_id" is
                    // missing. In that case an empty id is stored and later passed on.
                    device_id = object.optString("device_id");
                    Loger.e("device_id==============================", device_id);
                    //将设备id存储到本地
                    PreferenceUtils.setPrefString(PeiwangActivity.this,
                            "device_id",
                            "device_id",
                            device_id);
                    //绑定设备
                    RequestParams params = new RequestParams(HttpUrl.BINDING);
                    // The binding request is signed with Utils.Sign() and authorized with the raw
                    // userToken. Its body carries the hashed user_token, the value the device just
                    // received.
                    params.addHeader("Content-Type", "application/json");
                    params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID");
                    params.addHeader("X-Request-Sign", Utils.Sign());
                    params.addHeader("Authorization", "token " + userToken);

                    params.addBodyParameter("active_token", user_token);
                    http.xPost(PeiwangActivity.this, true, params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String s) {

                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("condition", "设置完成，重新启动");
                            // The button is updated before the message is posted. Its text "进入程序"
                            // is what stops the timer's onFinish from turning it into a retry, and
                            // it makes onClick open RenameActivity.
                            btn_access.setVisibility(View.VISIBLE);
                            btn_access.setText("进入程序");
                            message.obj = 3;
                            message.setData(bundle);
                            handler.sendMessage(message);

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("condition", "绑定失败");
                            message.obj = 4;
                            message.setData(bundle);
                            handler.sendMessage(message);

                            // After this failure the button reads "重试", so the next tap finishes
                            // the activity.
                            Utils.makeToast(PeiwangActivity.this, "绑定失败,请重试", Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);
                            btn_access.setVisibility(View.VISIBLE);
                            btn_access.setText("重试");


                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Activation failed, so binding is never attempted and device_id stays unset.
                Loger.e("失败执行了===============", "失败执行了===============");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("condition", "连接云端失败");
                // Message 5, like 4, closes the dialog and returns all five labels to the normal
                // color.
                message.obj = 5;
                message.setData(bundle);
                handler.sendMessage(message);

                Utils.makeToast(PeiwangActivity.this, "连接云端失败,请重试", Toast.LENGTH_SHORT, R.style.Lite_Animation_Toast);
                btn_access.setVisibility(View.VISIBLE);
                btn_access.setText("重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                Loger.e("结束执行了===============", "结束执行了===============");


            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it runs on the main looper. handleMessage can therefore touch views whichever
     * thread posts the message.
     */
    private Handler handler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is compared by reference. This works because "message.obj = 1" autoboxes
            // through Integer.valueOf, which returns cached instances for small values, so both
            // sides are the same object. Step 1 means the device joined Wi-Fi: the image switches
            // and the cloud label is highlighted.
            if (Integer.valueOf(1) == msg.obj)
            {
                iv_peiwang.setImageResource(R.drawable.wifi_succeed);
                String condition=msg.getData().getString("condition");
                myDialog.setMessage(condition);
                tv_conn_wifi.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_yun.setTextColor(getResources().getColor(R.color.skyblue));
                tv_conn_bind.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_ok.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_app.setTextColor(getResources().getColor(R.color.fontcolor));
            }

            // Step 2 means activation succeeded and the binding label is highlighted.
            if (Integer.valueOf(2) == msg.obj)
            {
                String condition=msg.getData().getString("condition");
                myDialog.setMessage(condition);
                tv_conn_wifi.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_yun.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_bind.setTextColor(getResources().getColor(R.color.skyblue));
                tv_conn_ok.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_app.setTextColor(getResources().getColor(R.color.fontcolor));

            }

            // Step 3 means binding succeeded: the dialog closes and the last two labels are
            // highlighted together.
            if (Integer.valueOf(3) == msg.obj)
            {
                String condition=msg.getData().getString("condition");
                myDialog.setMessage(condition);
                myDialog.dismiss();
                tv_conn_wifi.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_yun.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_bind.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_ok.setTextColor(getResources().getColor(R.color.skyblue));
                tv_conn_app.setTextColor(getResources().getColor(R.color.skyblue));

            }
            // Steps 4 and 5 are failures. The dialog closes and no label stays highlighted.
            if (Integer.valueOf(4) == msg.obj)
            {
                String condition=msg.getData().getString("condition");
                myDialog.setMessage(condition);
                myDialog.dismiss();
                tv_conn_wifi.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_yun.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_bind.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_ok.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_app.setTextColor(getResources().getColor(R.color.fontcolor));

            }
            if (Integer.valueOf(5) == msg.obj)
            {
                String condition=msg.getData().getString("condition");
                myDialog.setMessage(condition);
                myDialog.dismiss();
                tv_conn_wifi.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_yun.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_bind.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_ok.setTextColor(getResources().getColor(R.color.fontcolor));
                tv_conn_app.setTextColor(getResources().getColor(R.color.fontcolor));

            }



        }
    };

    private void setListener() {
        btn_access.setOnClickListener(this);
    }

    /**
     * myDialog is fetched here because initmdns, which runs right after, sets its message and
     * shows it.
     */
    private void initview() {
        myDialog= MyDialog.getMyDialog(PeiwangActivity.this);
        tv_conn_wifi=(TextView)findViewById(R.id.tv_conn_wifi);
        tv_conn_bind=(TextView)findViewById(R.id.tv_conn_bind);
        tv_conn_ok=(TextView)findViewById(R.id.tv_conn_ok);
        tv_conn_app=(TextView)findViewById(R.id.tv_conn_app);
        tv_conn_yun=(TextView)findViewById(R.id.tv_conn_yun);

        //顶标题
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        btn_access=(Button)findViewById(R.id.btn_access);

        //配网状态图片
        iv_peiwang=(ImageView)findViewById(R.id.iv_peiwang);


        // Counts 30 s in 1 s ticks and does nothing per tick; only onFinish has an effect.
        cdt=new CountDownTimer(30*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                String str=btn_access.getText().toString().trim();
                // Only a finished binding sets "进入程序". Any other state at 30 s, including a flow
                // still in progress, is turned into a retry.
                if(!str.equals("进入程序"))
                {
                    //超时未完成，按钮文字改为"重试",点击就关闭当前界面，重新配网。
                    myDialog.dismiss();
                    btn_access.setVisibility(View.VISIBLE);
                    btn_access.setText("重试");
                }
            }
        };
        cdt.start();


    }

    //初始化局域网配网
    private void initelapi() {
        Intent intent = getIntent();
        // The SSID is kept in a field so onClick can forward it to RenameActivity. The password is
        // used only for startFTC.
        wifissid = intent.getStringExtra("wifissid");
        String wifipsw = intent.getStringExtra("wifipsw");
        Loger.e("wifissid==========", wifissid);
        ctx = this;
        elapi = new EasyLinkAPI(ctx);
        // 配网过程中，用户看到进度条，耐心等待配网完成
        elapi.startFTC(wifissid, wifipsw, new FTCListener() {

            @Override
            public void onFTCfinished(String devIp, String devDId) {
                Loger.e("FTCEnd", devIp + " " + devDId);
            }

            @Override
            public void isSmallMTU(int mtu) {

            }
        });
    }

    /**
     * Stops discovery, both EasyLink operations and the timer so none of them calls back into a
     * destroyed activity. stopMdnsService may already have run after a device was found.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mdnsApi.stopMdnsService();
        elapi.stopFTC();
        elapi.stopEasyLink();
        cdt.cancel();
    }

    /**
     * Sets the first step (Wi-Fi label highlighted) and shows the dialog before discovery begins.
     */
    private void initmdns() {
        String mdnsName = "_easylink._tcp.local.";
        mdnsApi = new JmdnsAPI(this);
        myDialog.setMessage("连接无线局域网");
        tv_conn_wifi.setTextColor(getResources().getColor(R.color.skyblue));
        tv_conn_yun.setTextColor(getResources().getColor(R.color.fontcolor));
        tv_conn_bind.setTextColor(getResources().getColor(R.color.fontcolor));
        tv_conn_ok.setTextColor(getResources().getColor(R.color.fontcolor));
        tv_conn_app.setTextColor(getResources().getColor(R.color.fontcolor));
        myDialog.show();

        mdnsApi.startMdnsService(mdnsName, new JmdnsListener() {
            @Override
            public void onJmdnsFind(JSONArray deviceJson) {
                Loger.e(" deviceJson.toString()=============", deviceJson.toString());
                // An empty result is ignored and browsing continues. When several devices are
                // listed, only the first one is used, and browsing stops before activation begins.
                if (deviceJson.length() > 0) {
                    Loger.e(" deviceJson=============", deviceJson.toString());
                    //找到设备，停止局域网查询
                    mdnsApi.stopMdnsService();
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("condition", "连接云端");
                    message.obj = 1;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    try {
                        JSONObject jsonObject = deviceJson.getJSONObject(0);
                        ip = jsonObject.optString("deviceIP");
                        Loger.e("jsonObject.optString(\"deviceIP\")=========================", jsonObject.optString("deviceIP"));
                        // The activation request is handed to xPost with callbacks, so the
                        // EasyLink stops below run right after it is started.
                        connectingDevice();
                        // 本地配网结束
                        elapi.stopFTC();
                        elapi.stopEasyLink();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });

    }

    @Override
    public void onClick(View v) {
        // The button text is the only state checked. "重试" closes this screen and returns to the
        // previous one to provision again; any other text opens RenameActivity.
        String str=btn_access.getText().toString().trim();
        if(str.equals("重试"))
        {
            //点击重试按钮时，按钮文字为"重试",点击就关闭当前界面，重新配网。
            finish();
        }
        else {
            //点击进入程序按钮时，按钮文字为"进入程序",点击该按钮跳转到修改自定义名称页面。
            Intent intent = new Intent(PeiwangActivity.this,
                    RenameActivity.class);
            // This is null if activation never succeeded.
            intent.putExtra("device_id",device_id);
            intent.putExtra("ssid",wifissid);
            startActivity(intent);
        }
    }
}
