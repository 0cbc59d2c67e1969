/*
 * Hosts three tab fragments (home, loans through FindFragment, and mine) in one frame and switches
 * between them from a RadioGroup. initFragment builds the fragments in index order, adds only the
 * home one and leaves index 0 current. setIndexSelected then hides the current fragment and shows
 * the chosen one, adding it on first use, while mIndex tracks which fragment is visible. Selecting
 * either of the first two tabs also sends a path through InterfaceRequest before switching. Back
 * exits the app only when pressed twice within two seconds.
 */
package net.selbetec.suiyidai.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.fragment.FindFragment;
import net.selbetec.suiyidai.fragment.HomeFrg;
import net.selbetec.suiyidai.fragment.MineFragment;
import net.selbetec.suiyidai.request.InterfaceRequest;

/**
 * 首页
 */
public class HomeActivity extends AppCompatActivity {

    private HomeFrg homeFragment;
    private MineFragment mineFragment;
    private FindFragment loansFragment;
    /**
     * The order fixes the tab indices (0 home, 1 loans, 2 mine), matching the RadioGroup cases.
     */
    private Fragment[] fragments;
    public RadioGroup radioGroup;
    private View netError;
    /**
     * Starting at 1 ms puts the last press far in the past, so the first back press only shows the
     * toast.
     */
    private long exitTime = 1;
    /**
     * mIndex is the index of the visible fragment; it starts at 0 to match the home fragment added
     * in initFragment.
     */
    private int mIndex;
    private FrameLayout frameLayout;
    private InterfaceRequest interfaceRequest;
    private RadioButton homePage, loans, mine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are built anew below, so the system's saved ones are not restored
        // under them.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // interfaceRequest must exist before initFragment, which uses it.
        interfaceRequest = new InterfaceRequest();
        initFragment();
        initViews();
        initEvents();
        logVersionCode();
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

    /**
     * 修改（radioButton）分段控制按钮的图片大小
     */
    private void changeRadioImageSize() {

        Drawable drawable1 = getResources().getDrawable(R.drawable.homeselector);
        // setBounds is in pixels, so each icon is 49 by 49 pixels whatever the screen density;
        // setCompoundDrawables uses these bounds instead of the drawable's own size.
        drawable1.setBounds(0, 0, 49, 49);
        homePage.setCompoundDrawables(null, drawable1, null, null);

        Drawable drawable2 = getResources().getDrawable(R.drawable.loansselector);
        drawable2.setBounds(0, 0, 49, 49);
        loans.setCompoundDrawables(null, drawable2, null, null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.mineselector);
        drawable3.setBounds(0, 0, 49, 49);
        mine.setCompoundDrawables(null, drawable3, null, null);

    }

    private void logVersionCode() {
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            // Logs the installed versionCode at error level under "TAG"; if the package is not
            // found, only the stack trace is printed.
            Log.e("TAG", "packageInfo" + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initFragment() {
        homeFragment = new HomeFrg();
        mineFragment = new MineFragment();
        loansFragment = FindFragment.newInstance(this);
        fragments = new Fragment[]{homeFragment, loansFragment, mineFragment};
        // Home is added directly rather than through setIndexSelected, because mIndex is already 0
        // and the call below returns at once.
        getSupportFragmentManager().beginTransaction().add(R.id.frame, homeFragment).commit();

        interfaceRequest.interfaceRequestMethod(this, "/home/index ");
        setIndexSelected(0);
    }

    public void setIndexSelected(int index, int... position) {

        // Reselecting the visible tab does nothing, so a position passed with index 0 while home
        // is already shown is ignored.
        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.hide(fragments[mIndex]);

        // Fragments other than home are added on their first selection and afterwards only hidden
        // and shown, so each is put into the frame once.
        if (!fragments[index].isAdded()) {
            ft.add(R.id.frame, fragments[index]).show(fragments[index]);
        } else {
            ft.show(fragments[index]);
        }

        ft.commit();

        // The optional position picks a page in the home fragment's pager, and only when switching
        // to index 0; for example, setIndexSelected(0, 2) from the mine tab shows home and moves
        // its pager to item 2.
        if (index == 0 && position.length > 0) {
            homeFragment.viewPager.setCurrentItem(position[0]);
        }
        mIndex = index;
    }

    private void initEvents() {

        changeRadioImageSize();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // The home and loans tabs each send a path through InterfaceRequest before
                // switching, while the mine tab sends nothing.
                switch (checkedId) {

                    case R.id.homePage:
                        interfaceRequest.interfaceRequestMethod(HomeActivity.this, "/home/index ");
                        setIndexSelected(0);

                        break;
                    case R.id.loans:
                        interfaceRequest.interfaceRequestMethod(HomeActivity.this, "/index/list");
                        setIndexSelected(1);

                        break;
                    case R.id.mine:
                        setIndexSelected(2);
                        break;
                }
            }
        });
    }


    private void initViews() {
        frameLayout = findViewById(R.id.frame);
        radioGroup = findViewById(R.id.radiogroup);
        netError = findViewById(R.id.rl_net_error);

        homePage = findViewById(R.id.homePage);
        loans = findViewById(R.id.loans);
        mine = findViewById(R.id.mine);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) { //表示按返回键

            //  时间差大于2000毫秒时提示，否则退出
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                //弹出提示，可以有多种方式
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
