/*
 * Shows the installed version name on the about page and closes the page from the back button. If
 * the package lookup fails, SystemUtil returns an empty name and the label shows only its prefix.
 * onResume and onPause report the page to the Umeng analytics SDK.
 */
package net.selbetec.suiyidai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.utils.SystemUtil;

/**
 * 关于我们
 */
public class AboutusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        ((TextView) findViewById(R.id.aboutus_version)).setText("版本 " + SystemUtil.getVersionName(this));
        findViewById(R.id.aboutus_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each report here is paired with the onPause report below so the SDK can time the visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
