/*
 * Shows the phone number passed in the "Phone" extra and handles logout. Logout tells the server,
 * clears the stored token and number, broadcasts EXIT inside the app and closes the page. The
 * local logout does not wait for the server, so it completes even offline.
 */
package net.selbetec.suiyidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.request.RecordRequest;
import net.selbetec.suiyidai.utils.SPTool;

/**
 * 设置：显示登录的手机号，退出登录
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.setting_phone)).setText(getIntent().getStringExtra("Phone"));
        findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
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

    private void logout() {
        JsonObject data = new JsonObject();
        // The token is read before the removals below; reversing the order would send the empty
        // default instead.
        data.addProperty("token", (String) SPTool.get(this, "token", ""));
        // NO_REPLY drops the reply, so a failure on the server side is not reported.
        MyApplication.getApi(MyApplication.BaseUrl).exitLogin(data.toString()).enqueue(RecordRequest.NO_REPLY);
        SPTool.remove(this, "token");
        SPTool.remove(this, "phoneNum");
        // The broadcast is sent after the keys are removed, so any receiver that reads SPTool
        // finds no token.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("EXIT"));
        finish();
    }
}
