/*
 * Resets a password using a verification code. The get-code button checks that the account is a
 * phone number or an email address and posts it to the SMS or email code endpoint. Once the code
 * is sent, a 60-second countdown starts on the button. The confirm button re-reads and checks
 * every field through matchLoginMsg, then httpforget posts the username, new password and code
 * with signed headers. On a "success" result it returns the username and password to the caller
 * with RESULT_OK and finishes. Both requests check the network first, and failures show toasts.
 */
package com.almelix.kafeiji;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almelix.utils.HttpUrl;
import com.almelix.utils.Utils;
import com.almelix.utils.xHttp;
import com.almelix.view.TimerCount;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

public class ForgetActivity extends BaseActivity implements View.OnClickListener{

    private EditText etUsername;    //账号
    private EditText etPassword;
    private EditText etVerification_code;
    private Button btn_getcode;
    private Button btnConfirm;
    /**
     * These hold the trimmed values read during validation. httpforget and its callback send and
     * return these fields, so matchLoginMsg must run before httpforget.
     */
    private String userName;
    private String passWord;
    private String verification_code;
    private EditText etRepetitionpass;  //重复新密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initview();
    }

    private void initview() {
        etUsername = (EditText) findViewById(R.id.et_user_for);
        etPassword = (EditText) findViewById(R.id.et_pass_for);
        etVerification_code=(EditText)findViewById(R.id.et_verification_for);
        etRepetitionpass=(EditText)findViewById(R.id.et_repetitionpass_for);

        btnConfirm = (Button) findViewById(R.id.btn_for);
        // This value is read again in onClick and in matchLoginMsg before any use, so what is
        // typed later is what gets sent.
        userName = etUsername.getText().toString().trim();

        btn_getcode=(Button)findViewById(R.id.btn_getcode);
        btn_getcode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_getcode: //验证码
                // The trimmed account is checked in order: empty, then phone number, then email
                // address.
                userName = etUsername.getText().toString().trim();
                if(userName.equals("")){
                    Toast.makeText(this,"账号不能为空",Toast.LENGTH_SHORT).show();
                } else if (Utils.isMobileNum(userName)) {   //手机
                    httpcode();
                } else if (Utils.isEmail(userName)) {       //邮箱

                    httpcode();

                } else {
                    Toast.makeText(this,"请输入正确的手机号码或邮箱号",Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btn_for:  // 修改密码
                // matchLoginMsg refreshes all three fields, so httpforget sends the current input.
                if (matchLoginMsg()) {
                    httpforget();
                }
                break;
        }
    }

    private void httpforget() {
        if(Utils.networkConnection(this)) {

            RequestParams  params=new RequestParams(HttpUrl.FORGET);
            params.addHeader("Content-Type", "application/json");
            params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID"); //Vendor ID
            // The signature is md5(AppKey + time) followed by a comma and the same time. For a
            // timestamp T the header reads "md5(AppKeyT),T".
            String time =Utils.dataOne();
            String AppKey = "YOUR_APP_KEY";
            String strmd5 = AppKey + time;
            String Sign = Utils.md5(strmd5)+","+time;
            params.addHeader("X-Request-Sign", Sign); //Sign,timestamp
            params.addBodyParameter("username", userName); //用户名
            params.addBodyParameter("password", passWord);  //新密码
            params.addBodyParameter("verification_code", verification_code);  //验证码

            xHttp.xPost(ForgetActivity.this, false, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject object=new JSONObject(result);
                        // Only the literal "success" counts. Any other value, a missing key
                        // (optString gives ""), or a body that fails to parse all lead to onError
                        // and the failure toast.
                        String str=object.optString("result");
                        if(str.equals("success")){
                            // The intent that launched this screen is reused to carry the username
                            // and password back as the result.
                            Intent data=getIntent();
                            data.putExtra("userName",userName);
                            data.putExtra("passWord",passWord);
                            setResult(RESULT_OK,data);
                            ForgetActivity.this.finish();
                        } else {
                            // Called directly with null; onError ignores its arguments and only
                            // shows the toast.
                            onError(null, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError(e, false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(ForgetActivity.this,"密码修改失败，请检查验证码是否正确或超时",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        }else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    protected boolean matchLoginMsg() {
        // Each call reloads the fields from the inputs, so a code requested for one account and
        // edits made afterwards are all picked up.
        userName = etUsername.getText().toString().trim();
        passWord = etPassword.getText().toString().trim();
        verification_code=etVerification_code.getText().toString().trim();

        if (userName.equals("")) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (Utils.isMobileNum(userName) || Utils.isEmail(userName)) {
            if(verification_code.equals("")){
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(this, "请输入正确的手机号码或邮箱号", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (passWord.equals("")) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The trimmed new password must equal the trimmed repeated one.
        String RepetitionPass=etRepetitionpass.getText().toString().trim();
        if (passWord.equals(RepetitionPass)) {
            return true;
        } else {
            Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }

    }


    private void httpcode() {

        if(Utils.networkConnection(this)) {

            // The URL starts empty, and onClick calls this only after one of the checks below has
            // passed. The mobile check runs last, so it decides the URL if both checks match.
            String url = "";
            if (Utils.isEmail(userName))    //邮箱
                url = HttpUrl.EMAILCODE;
            if (Utils.isMobileNum(userName)) //手机
                url = HttpUrl.SMSCODE;

            RequestParams params=new RequestParams(url);
            params.addHeader("Content-Type", "application/json");
            params.addHeader("X-Application-Id", "YOUR_APPLICATION_ID"); //Vendor ID
            String time =Utils.dataOne();
            String AppKey = "YOUR_APP_KEY";
            String strmd5 = AppKey + time;
            String Sign = Utils.md5(strmd5)+","+time;
            params.addHeader("X-Request-Sign", Sign); //Sign,timestamp
            params.addBodyParameter("username", userName); //用户名

            xHttp.xPost(ForgetActivity.this, false, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Toast.makeText(ForgetActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    // Counts down 60000 ms in 1000 ms ticks, bound to the get-code button.
                    TimerCount timer = new TimerCount(60000, 1000, btn_getcode);
                    timer.start();

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    if (ex instanceof HttpException) {
                        HttpException err = (HttpException) ex;
                    }
                    // Every failure shows the same retry toast, whatever the error type.
                    Toast.makeText(ForgetActivity.this, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }


}
