/*
 * Shows a three-page introduction in a ViewPager and then opens WebActivity. initEvents inflates
 * the pages, wires the button on the last page and builds the adapter, which onCreate then sets.
 * The adapter adds and removes the stored page views by position. A back press exits the app only
 * when it follows another within two seconds.
 */
package net.selbetec.suiyidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.selbetec.suiyidai.R;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity {


    private ViewPager mViewPager;
    /**
     * Holds the three page views in display order; the adapter reads them by position.
     */
    private ArrayList<View> mViewPagerList = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    /**
     * The time of the last back press that showed the exit toast; it starts at 0, so the first
     * press always just shows the toast.
     */
    private long exitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        initEvents();
        // The adapter is built inside initEvents, so that call must come before this one or a
        // null adapter would be set.
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);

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

        View view1 = LayoutInflater.from(this).inflate(R.layout.layout_guide_1, null);
        View view2 = LayoutInflater.from(this).inflate(R.layout.layout_guide_2, null);
        View view3 = LayoutInflater.from(this).inflate(R.layout.layout_guide_3, null);

        mViewPagerList.add(view1);
        mViewPagerList.add(view2);
        mViewPagerList.add(view3);

        Button button = view3.findViewById(R.id.btn_entry_now);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after the start keeps the guide off the back stack, so pressing back
                // in WebActivity does not return here.
                Intent intent = new Intent(GuideActivity.this, WebActivity.class);
                startActivity(intent);
                finish();
            }
        });

        pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the views themselves, so an identity comparison maps an item back to
                // its view.
                return view == object;
            }

            @Override
            public int getCount() {
                // Fixed at 3 to match the three views added above; adding a page means changing
                // both.
                return 3;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(mViewPagerList.get(position));
                return mViewPagerList.get(position);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(mViewPagerList.get(position));
            }
        };
    }

    private void initView() {
        mViewPager = findViewById(R.id.guide_viewpager);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) { //表示按返回键
            //  时间差大于2000毫秒时提示，否则退出
            if ((System.currentTimeMillis() - exitTime) > 2000) {      //弹出提示，可以有多种方式
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
