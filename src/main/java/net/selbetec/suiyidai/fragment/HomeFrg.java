/*
 * Hosts the home screen's two tabs, all platforms and new platforms, as pages of a ViewPager that
 * a RadioGroup keeps in sync. A swipe sets currIndex and checks the matching radio button. A
 * button check recolors the two underline views and moves the pager. While a page scrolls, an
 * indicator bar is slid by changing its left margin. When the view is created, it also asks the
 * version endpoint through Retrofit. If the server's versionNum is higher than the installed
 * version code, a dialog offers to start UpdateService with the returned download URL.
 */
package net.selbetec.suiyidai.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.ArrayList;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.adapter.MyFragmentPagerAdapter;
import net.selbetec.suiyidai.listener.RetrofitApi;
import net.selbetec.suiyidai.service.UpdateService;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeFrg extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private View view02, view01;
    private RadioGroup radioGroup;
    public ViewPager viewPager;
    private AllPlatFormFragment allPlatFormFragment;
    private NewPlatFormFragment newPlatFormFragment;
    private ArrayList<Fragment> fragmentlist;
    /**
     * The page index last reported by onPageSelected, used as the starting slot in the
     * indicator-bar arithmetic.
     */
    private int currIndex;
    private View viewBar;
    private String versionName;
    /**
     * versionName and downloadUrl are filled by the version response, and the dialog listener and
     * downloadApk read them later.
     */
    private String downloadUrl;

    public HomeFrg() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_frg, container, false);
        initViews(view);
        initEvent();
        setListener();
        return view;
    }

    private void initEvent() {

        initViewPager();  //初始化ViewPager
        radioGroup.setOnCheckedChangeListener(this);

        //检查更新
        checkVersion();
    }

    /**
     * 启动下载服务进行更新
     *
     * @param url 下载路径
     */
    public void downloadApk(String url) {
        // The service gets the URL passed in, plus the versionName stored by the last version
        // response.
        Intent intent = new Intent(getActivity(), UpdateService.class);
        intent.putExtra("DownLoadUrl", url);
        intent.putExtra("versionName", versionName);
        getActivity().startService(intent);
    }

    /**
     * 与服务器上 的版本号做对比
     */
    private void checkVersion() {
        //用Retrofit  Gson 请求数据
        Retrofit retrofit = new Retrofit.Builder().baseUrl(MyApplication.VersionUrl)   //基地址
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //这个是创建的接口
        RetrofitApi retrofitApi = retrofit.create(RetrofitApi.class);  //反射

        //使用回调的方式请求数据
        Call<ResponseBody> call = retrofitApi.getVersion(System.currentTimeMillis());  //请求参数  时间戳
        call.enqueue(new Callback<ResponseBody>() {  //回调函数

            //当接受到数据的时候，这个方法被调用
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //使用response.body().string()获取返回的json字符串
                try {
                    // 出错的回复没有 body；页面已离开时 getActivity() 为 null，都不提示更新
                    if (!response.isSuccessful() || getActivity() == null) {
                        // This return also covers a missing response body, which would otherwise
                        // make response.body() null below.
                        return;
                    }
                    JSONObject obj = new JSONObject(response.body().string());
                    obj.getString("status");

                    JSONObject object = obj.getJSONObject("data");
                    // The server number is compared as an integer with the installed version code.
                    // Example: 12 against 11 shows the dialog, while 11 or lower shows nothing.
                    int versionNum = object.getInt("versionNum");  //比较版本时，使用整型比对
                    versionName = object.getString("version");   //文本框显示
                    downloadUrl = object.getString("url");
                    if (versionNum > MyApplication.getVersionCode(getActivity())) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("发现新版本");
                        alertDialog.setMessage("立即更新？");
                        // Both buttons share one listener, and only the positive button acts.
                        // Cancel just closes the dialog.
                        alertDialog.setButton("确定",listener);
                        alertDialog.setButton2("取消",listener);
                        alertDialog.show();

                    }
                } catch (JSONException e) {
                    // A malformed reply or a failed body read is only printed, so no dialog
                    // appears.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            //当接受失败的时候，这个方法被调用
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

        });

    }
    /**
     * A field, so the dialog built in the asynchronous callback can reach downloadApk and the
     * stored downloadUrl.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE://"确定"按钮开始下载
                    downloadApk(downloadUrl);
                    break;
                default:
                    break;
            }
        }
    } ;

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        fragmentlist = new ArrayList<>();
        allPlatFormFragment = new AllPlatFormFragment();
        newPlatFormFragment = new NewPlatFormFragment();

        fragmentlist.add(allPlatFormFragment);
        fragmentlist.add(newPlatFormFragment);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentlist));
        // Page 0 is all platforms and page 1 is new platforms, in the order they were added to
        // fragmentlist.
        viewPager.setCurrentItem(0);   //默认页面
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            /**
             * 通过设置leftMargin 来实现 viewBar 的滚动效果
             */
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewBar.getLayoutParams();
            if (currIndex == position) {
                // Moving right from the current page. Example: width 200, currIndex 0, offset 0.5
                // gives a leftMargin of 100.
                lp.leftMargin = (int) (currIndex * viewBar.getWidth() + positionOffset * viewBar.getWidth());
            } else if (currIndex > positionOffset) {
                // Moving back toward the previous page. Example: width 200, currIndex 1, position
                // 0, offset 0.5 gives 200 - 100, which is 100.
                lp.leftMargin = (int) (currIndex * viewBar.getWidth() - (1 - positionOffset) * viewBar.getWidth());
            }
            viewBar.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {

            //当滑到一个新页面后，当前页面即为position
            currIndex = position;

            switch (position) {
                case 0:
                    // Checking the button calls onCheckedChanged, which recolors the underlines
                    // and sets the pager to the page already shown.
                    radioGroup.check(R.id.eu_recommend);
                    break;
                case 1:
                    radioGroup.check(R.id.eu_hot);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    private void setListener() {
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initViews(View view) {
        //找到RadioGroup
        radioGroup = view.findViewById(R.id.eu_group);
        //找到底部线
        viewBar = view.findViewById(R.id.id_bar);
        viewPager = view.findViewById(R.id.eu_viewPager);
        view01 = view.findViewById(R.id.view01);
        view02 = view.findViewById(R.id.view02);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The button ids map to fixed pager indexes: eu_recommend to 0 and eu_hot to 1. view01 and
        // view02 mark which one is selected.
        switch (checkedId) {
            case R.id.eu_recommend:   //全部平台
                view01.setBackgroundColor(getResources().getColor(R.color.tableSelectColor));
                view02.setBackgroundColor(getResources().getColor(R.color.white));
                viewPager.setCurrentItem(0);
                break;
            case R.id.eu_hot:     //最新平台

                view01.setBackgroundColor(getResources().getColor(R.color.white));
                view02.setBackgroundColor(getResources().getColor(R.color.tableSelectColor));
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }
}
