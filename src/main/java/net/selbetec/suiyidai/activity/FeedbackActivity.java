/*
 * Collects a feedback category and some text and sends them through FeedbackRequest. onClick keeps
 * the four radio buttons mutually exclusive by setting all of them each time, and records the
 * choice in type. On submit it checks that a category and some text exist, and shows a toast
 * naming whichever is missing. Otherwise it passes this activity as the listener, so the screen
 * closes on either success or failure.
 */
package net.selbetec.suiyidai.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.listener.BaseListener;
import net.selbetec.suiyidai.request.FeedbackRequest;

/**
 * 反馈
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener, BaseListener {

    private RadioButton t1, t2, t3, t4;
    private RelativeLayout back;
    private EditText edit;
    /**
     * type 0 means no category has been chosen; 1 to 4 match t1 to t4.
     */
    private int type = 0;
    private TextView feedbackText;
    private Button feedbackSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initEvents();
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

    private void initEvents() {
        SpannableString spannableString = new SpannableString("您愿意把贷速侠推荐给您的朋友么？");
        // “贷速侠”三个字用红色字体显示
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // Span indices are start-inclusive and end-exclusive, so 4 to 7 colours characters 4, 5
        // and 6; any change to the sentence must move these offsets with it.
        spannableString.setSpan(foregroundColorSpan, 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feedbackText.setText(spannableString);

        t1.setOnClickListener(this);
        t2.setOnClickListener(this);
        t3.setOnClickListener(this);
        t4.setOnClickListener(this);
        feedbackSubmit.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initViews() {
        feedbackText = findViewById(R.id.feedbacktext);
        feedbackSubmit = findViewById(R.id.feedback_submit);

        t1 = findViewById(R.id.t1);
        t2 = findViewById(R.id.t2);
        t3 = findViewById(R.id.t3);
        t4 = findViewById(R.id.t4);
        edit = findViewById(R.id.feedback_edit);
        back = findViewById(R.id.feedback_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.t1:
                // Each case sets all four buttons so that only the clicked one stays checked, then
                // stores that button's number in type.
                t1.setChecked(true);
                t2.setChecked(false);
                t3.setChecked(false);
                t4.setChecked(false);
                type = 1;
                break;
            case R.id.t2:
                t1.setChecked(false);
                t2.setChecked(true);
                t3.setChecked(false);
                t4.setChecked(false);
                type = 2;
                break;
            case R.id.t3:
                t1.setChecked(false);
                t2.setChecked(false);
                t3.setChecked(true);
                t4.setChecked(false);
                type = 3;
                break;
            case R.id.t4:
                t1.setChecked(false);
                t2.setChecked(false);
                t3.setChecked(false);
                t4.setChecked(true);
                type = 4;
                break;
            case R.id.feedback_submit:
                // The category is checked before the text, so when both are missing only the
                // category toast shows.
                String text = edit.getText().toString();
                if (type == 0) {
                    Toast.makeText(this, "您还没有选择", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this, "您还没有填写建议", Toast.LENGTH_SHORT).show();
                } else if (type != 0 && !TextUtils.isEmpty(text)) {
                    // A new request is made per submit; this activity is both context and
                    // listener, so success or failure ends the screen.
                    FeedbackRequest feedbackRequest = new FeedbackRequest();
                    feedbackRequest.getFeedbackMethod(FeedbackActivity.this, type, text, FeedbackActivity.this);
                }
                break;
            case R.id.feedback_back:
                finish();
                break;
        }
    }

    @Override
    public void success() {
        finish();
    }

    @Override
    public void failure() {
        finish();
    }
}
