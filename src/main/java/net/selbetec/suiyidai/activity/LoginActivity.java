/*
 * Checks the typed phone number and password, then posts them as a JSON string to the login
 * endpoint. A status 1 reply stores the token and number, broadcasts a LOGIN intent inside the app
 * and closes the page. Any other reply, or a network failure, leaves the page open and shows a
 * toast. Validation runs first, so no request goes out for an empty field or a number that is not
 * exactly eleven digits.
 */
package net.selbetec.suiyidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.utils.SPTool;
import net.selbetec.suiyidai.utils.ToastUtil;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText phone, password;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phone = findViewById(R.id.login_phone);
        password = findViewById(R.id.login_password);
        submit = findViewById(R.id.login_submit);
        submit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        // Only the phone number is trimmed; the password is sent exactly as typed, including
        // spaces.
        final String num = phone.getText().toString().trim();
        String pwd = password.getText().toString();
        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(this, "请输入手机号和密码");
            return;
        }
        // 我的页面按 11 位手机号打码显示
        if (!num.matches("\\d{11}")) {
            ToastUtil.showToast(this, "请输入正确的手机号");
            return;
        }
        // Gson builds the body, so quotes or backslashes in the password are escaped in the JSON
        // text.
        JsonObject data = new JsonObject();
        data.addProperty("phone", num);
        data.addProperty("password", pwd);
        MyApplication.getApi(MyApplication.BaseUrl).login(data.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This default is shown when nothing better is found: a null body, unparseable
                // JSON, or a reply without "msg".
                String msg = "登录失败";
                try {
                    if (response.body() != null) {
                        JSONObject reply = new JSONObject(response.body().string());
                        // optInt yields 0 when status is missing or not numeric, so such replies
                        // count as failures.
                        if (reply.optInt("status") == 1) {
                            // A status 1 reply without a data object or token throws
                            // JSONException, which falls through to the default toast without
                            // logging in.
                            loginSuccess(num, reply.getJSONObject("data").getString("token"));
                            return;
                        }
                        // Example: {"status":0,"msg":"x"} shows x, while {"status":0} keeps the
                        // default text.
                        msg = reply.optString("msg", msg);
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                ToastUtil.showToast(LoginActivity.this, msg);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // This runs only when no HTTP reply arrives; HTTP error codes go to onResponse,
                // where body() is null.
                ToastUtil.showToast(LoginActivity.this, "网络异常，请稍后重试");
            }
        });
    }

    /**
     * The values are saved before the broadcast, so a receiver that reads SPTool already sees the
     * new login.
     */
    private void loginSuccess(String num, String token) {
        SPTool.put(this, "token", token);
        SPTool.put(this, "phoneNum", num);
        Intent intent = new Intent("LOGIN");
        intent.putExtra("NUM", num);
        // LocalBroadcastManager delivers only within this process; the "LOGIN" action and "NUM"
        // extra must match what receivers register for.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
