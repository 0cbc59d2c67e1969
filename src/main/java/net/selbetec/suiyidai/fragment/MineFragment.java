/*
 * Shows the account page: a login row plus rows for settings, feedback, about, and one that shows
 * a timed loading dialog. Login state is read once from SPTool when the view is built, then kept
 * current by LoginReceiver, which listens for local LOGIN and EXIT broadcasts from onCreate until
 * onDestroy. loginText holds the state in two parts: its text is the masked number shown to the
 * user, and its hint is either the logged-out placeholder or the full number. onClick reads that
 * hint to decide whether settings and feedback open or send the user to LoginActivity.
 */
package net.selbetec.suiyidai.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.activity.AboutusActivity;
import net.selbetec.suiyidai.activity.FeedbackActivity;
import net.selbetec.suiyidai.activity.LoginActivity;
import net.selbetec.suiyidai.activity.SettingActivity;
import net.selbetec.suiyidai.utils.LoadingDialog;
import net.selbetec.suiyidai.utils.SPTool;

public class MineFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout loginRow;
    private RelativeLayout clean;
    private RelativeLayout setting;
    private RelativeLayout feedback;
    private RelativeLayout about;
    /**
     * Full number taken from the most recent LOGIN broadcast.
     */
    private String phoneNum;
    private TextView loginText;
    private String number;
    private String loginStatus;
    private String token;
    LoginReceiver loginReceiver;
    private LoadingDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, null);
        initViews(root);
        initEvents();
        return root;
    }

    /**
     * Countdown for the loading dialog; runnable sets it back to 3 after each dismiss, so every
     * click starts from the same value.
     */
    int time = 3;
    Handler handler = new Handler();
    /**
     * Ticks once a second and stops after dismissing at zero; onDestroy removes a loop still
     * running.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            // The repost happens before the zero check, so the final tick has already queued
            // another run, which removeCallbacks below cancels. handler.post runs the first tick
            // at once, so from 3 the counts go 2, 1, 0 and the dialog closes about two seconds
            // after the click.
            handler.postDelayed(runnable, 1000);
            if (time == 0) {
                dialog.dismiss();
                time = 3;
                handler.removeCallbacks(runnable);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_re:
                Intent intent01 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent01);
                break;
            case R.id.clean:
                // A new dialog is built on each click; with outside touches ignored, it stays open
                // until the countdown dismisses it.
                dialog = new LoadingDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                handler.post(runnable);
                break;
            case R.id.setting:
                // When logged in the hint holds the full number, which is passed on to
                // SettingActivity as the "Phone" extra.
                loginStatus = loginText.getHint().toString();
                if (loginStatus.equals("点击登录")) {
                    Intent intent03 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent03);
                } else {
                    Intent intent02 = new Intent(getActivity(), SettingActivity.class);
                    intent02.putExtra("Phone", loginStatus);
                    startActivity(intent02);
                }
                break;
            //用户反馈
            case R.id.feedback:
                loginStatus = loginText.getHint().toString();
                if (loginStatus.equals("点击登录")) {
                    Intent intent03 = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent03);
                } else {
                    Intent intent04 = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent04);
                }
                break;
            //关于我们
            case R.id.aboutus:
                Intent intent05 = new Intent(getActivity(), AboutusActivity.class);
                startActivity(intent05);
                break;
        }
    }

    //注册广播
    public void registerBroad() {
        //接收登录、退出广播（仅本应用内的本地广播）
        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN");
        intentFilter.addAction("EXIT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, intentFilter);
    }

    //摧毁Fragment
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so it cannot run after the fragment is destroyed.
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    private void initEvents() {
        loginRow.setOnClickListener(this);
        setting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
        clean.setOnClickListener(this);
        //判断登录状态，未登录：展示点击登录、已登录：展示手机号码
        token = (String) SPTool.get(getActivity(), "token", "");
        if (!token.isEmpty()) {
            // This must come after setOnClickListener, which makes the view clickable again, so
            // this order is what leaves the row inert while logged in.
            loginRow.setClickable(false);
            number = (String) SPTool.get(getActivity(), "phoneNum", "");
            // Masks the middle digits, e.g. "13812345678" becomes "138****5678"; this requires a
            // stored number of at least 11 characters.
            String startNum = number.substring(0, 3);
            String endNum = number.substring(7, 11);
            String num = startNum + "****" + endNum;
            loginText.setText(num);
            loginText.setHint(number);
        }
    }

    private void initViews(View root) {
        loginRow = root.findViewById(R.id.login_re);
        clean = root.findViewById(R.id.clean);
        setting = root.findViewById(R.id.setting);
        feedback = root.findViewById(R.id.feedback);
        about = root.findViewById(R.id.aboutus);
        loginText = root.findViewById(R.id.login_text);
    }

    //登录、退出广播接收器
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same masking as initEvents, and the full number goes into the hint, where
            // onClick looks for it.
            if (intent.getAction().equals("LOGIN")) {
                phoneNum = intent.getStringExtra("NUM");
                String startNum = phoneNum.substring(0, 3);
                String endNum = phoneNum.substring(7, 11);
                String num = startNum + "****" + endNum;
                loginText.setHint(phoneNum);
                loginText.setText(num);
                loginRow.setClickable(false);
            }
            // Both text and hint go back to the placeholder, so onClick's hint check again routes
            // settings and feedback to login, and the login row becomes tappable.
            if (intent.getAction().equals("EXIT")) {
                loginText.setText("点击登录");
                loginText.setHint("点击登录");
                loginRow.setClickable(true);
            }
        }
    }
}
