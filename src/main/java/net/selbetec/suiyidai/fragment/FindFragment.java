/*
 * Builds the discover screen: a banner carousel sits as a header above a four-column grid of
 * products. Two requests start together in initEvent: FindRequest fetches the banners, and
 * GetPlatformRequest fetches page 1 of the products with size 30. Each one reports back through
 * its own listener callback. The product callback puts two null placeholders at the front of the
 * data. It then rebuilds the grid adapter in setListener, wraps it in WrapAdapter with the banner
 * header, and installs it. Grid positions 0 and 1 switch HomeActivity to its home tab. Other grid
 * cells and banner slides open DetailsActivity and send click-tracking requests.
 */
package net.selbetec.suiyidai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.activity.DetailsActivity;
import net.selbetec.suiyidai.activity.HomeActivity;
import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.adapter.ThornGridAdapter;
import net.selbetec.suiyidai.adapter.WrapAdapter;
import net.selbetec.suiyidai.beans.BannerBody;
import net.selbetec.suiyidai.beans.LoansListBody;
import net.selbetec.suiyidai.listener.BannerListener;
import net.selbetec.suiyidai.listener.PlatformListener;
import net.selbetec.suiyidai.request.ActionRequest;
import net.selbetec.suiyidai.request.FindRequest;
import net.selbetec.suiyidai.request.GetPlatformRequest;
import net.selbetec.suiyidai.request.RecordRequest;
import net.selbetec.suiyidai.utils.GlideImageLoader;

public class FindFragment extends Fragment implements BannerListener, PlatformListener {


    private Banner banner;
    private RecyclerView thornrecy;
    private ThornGridAdapter adapter;
    private List<BannerBody.DataBean.BannerBean> bannerList;
    /**
     * Rebuilt from bannerList on every setBanner call, in the same order, so a banner position
     * maps to the same entry in both lists.
     */
    List<String> bannerUrls;
    private List<LoansListBody.DataBean.ProductBean> data ;
    private GridLayoutManager manager;
    private FindRequest findRequest;
    private GetPlatformRequest getPlatformRequest;
    private View mNetError;
    private RelativeLayout mLoading, rl;
    private RefreshLayout refreshLayout;
    private ImageView gif;
    private WrapAdapter wrapAdapter;
    private View headview;

    /**
     * Holds the id of the most recently clicked banner. It is passed to the intent and to both
     * tracking requests.
     */
    private String productId ;  //用于接口传递

    public FindFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // The header is inflated before initViews because the banner view is looked up inside it.
        // It has no parent until WrapAdapter adds it as the grid header.
        headview = inflater.inflate(R.layout.find_header, null);
        // This overwrites any activity set by newInstance. The grid shortcuts call into it, so the
        // host must be a HomeActivity.
        activity = (HomeActivity) getActivity();
        initViews(view);
        initEvent();
        return view ;
    }

    private HomeActivity activity;

    public static FindFragment newInstance(HomeActivity activity) {

        FindFragment findFragment = new FindFragment();
        findFragment.activity = activity;

        return findFragment;
    }

    /**
     * Called from both list callbacks, so each call builds a new ThornGridAdapter over data and
     * registers the refresh listener again. getPlatformListSuccess depends on this running before
     * it wraps adapter.
     */
    private void setListener() {

        adapter = new ThornGridAdapter(getActivity(), data);

        //九宫格点击事件
        adapter.setItemClickListener(new ThornGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                //最新平台，热门平台
                if(position == 0){
                    activity.setIndexSelected(0,0);
                    activity.radioGroup.check(R.id.homePage);
                }else if(position == 1){
                    activity.setIndexSelected(0,1);
                    activity.radioGroup.check(R.id.homePage);
                }else {
                    // position counts the two placeholders, so position 2 is the first real
                    // product.
                    String id = data.get(position).getId();
                    String url = data.get(position).getUrl();

                    Intent intent = new Intent(getActivity(),DetailsActivity.class);
                    intent.putExtra("URL",url);
                    intent.putExtra("PID",id);

                    startActivity(intent);

                    //添加点击量
                    RecordRequest recordRequest = new RecordRequest();
                    recordRequest.getCountMethod(getActivity(),1,id);
                    /**
                     * 记录点击量，position+1 为平台在列表的第几位
                     */
                    ActionRequest actionRequest = new ActionRequest();
                    // Because of the placeholders, the first real product is reported with rank 3
                    // here.
                    actionRequest.actionRequestMethod(getActivity(),"id",id,3,position+1,2,"/index/list");
                }
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // A refresh repeats both initial requests. Each callback calls finishRefresh, so
                // whichever returns first ends the spinner.
                getPlatformRequest.getPlatformListMethod(getActivity(), "7", 1, 30, FindFragment.this);
                findRequest.getBannerPic(getActivity(), FindFragment.this) ;
            }
        });
    }

    private void initEvent() {

        findRequest =  new FindRequest();
        findRequest.getBannerPic(getActivity(),this);

        getPlatformRequest = new GetPlatformRequest();
        // There is no load-more listener, so only this single page of size 30 is ever shown.
        getPlatformRequest.getPlatformListMethod(getActivity(), "7", 1, 30,this);

        bannerList = new ArrayList<>();
        // The callbacks read and fill these lists, and the grid adapter keeps a reference to data.
        data = new ArrayList<>();

        //初始化刷新头
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));

    }

    private void initViews(View view) {

        rl = view.findViewById(R.id.find_rl02) ;
        thornrecy = view.findViewById(R.id.find_ry);
        banner = headview.findViewById(R.id.banner);
        mNetError = view.findViewById(R.id.myaccount_include) ;
        refreshLayout = view.findViewById(R.id.invitation_refresh01) ;
        gif = view.findViewById(R.id.invitation_iv03) ;
        mLoading = view.findViewById(R.id.invitation_loading);

    }

    /**
     *
     * banner接口请求成功
     * @param bannerBeans
     */
    @Override
    public void getBannerSuccess(List<BannerBody.DataBean.BannerBean> bannerBeans) {

        // Either successful callback brings the content back from the error state.
        mNetError.setVisibility(View.GONE);
        rl.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);

        //先清空：旧的轮播图一直显示到新数据到达
        bannerList.clear();
        // Clicks read from bannerList, so it must keep the order in which bannerUrls is built from
        // it.
        bannerList.addAll(bannerBeans);
        setBanner();

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();

    }

    private void setBanner() {
        //创建图片路径对象
        bannerUrls = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            // The picture path is appended to baseImgUrl with no separator added. Example: a base
            // ending in "/" plus "a.png" gives base + "a.png".
            String url = MyApplication.baseImgUrl + bannerList.get(i).getPicture();
            Log.e("AAA","URL=" + url );
            bannerUrls.add(url);
        }

        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片资源
        banner.setImages(bannerUrls);
        banner.start();
        //设置轮播时间
        banner.setDelayTime(3000);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                //点击传值到二级页面

                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // The carousel position indexes bannerList directly, which lines up with
                // bannerUrls because both are built in the same loop order.
                BannerBody.DataBean.BannerBean bannerBean = bannerList.get(position);
                intent.putExtra("URL", bannerBean.getUrl());

                Log.e("TTT","ABC");

                productId = bannerBean.getId() ;
                intent.putExtra("PID", productId);

                //添加点击量
                RecordRequest recordRequest = new RecordRequest();
                recordRequest.getCountMethod(getActivity(), 1,productId);
                /**
                 * 记录点击量
                 */
                ActionRequest actionRequest = new ActionRequest();
                actionRequest.actionRequestMethod(getActivity(), position + "1", productId, 1, 0, 2, "/index/list");



                //条目也跳转
                startActivity(intent);
            }
        });

    }

    /**
     *
     * banner请求失败
     */
    @Override
    public void getBannerFailure() {

        // A banner failure hides the whole content area, rl, even if the product grid loaded.
        rl.setVisibility(View.GONE);
        mNetError.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    /**
     *
     * 网络列表请求成功
     * @param productBeans
     */
    @Override
    public void getPlatformListSuccess(List<LoansListBody.DataBean.ProductBean> productBeans) {

        mNetError.setVisibility(View.GONE);
        rl.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);

        //前两个位置留给最新平台、热门平台入口
        productBeans.add(0,null);
        productBeans.add(1,null);
        data.clear();
        data.addAll(productBeans);
        // A new four-column layout manager is created on every successful load, including
        // refreshes.
        manager = new GridLayoutManager(getActivity(), 4);
        thornrecy.setLayoutManager(manager);


        // This must precede the WrapAdapter line, because setListener is what assigns adapter. On
        // the first load, adapter would otherwise still be null.
        setListener();

        //设置适配器到ry
        wrapAdapter = new WrapAdapter<ThornGridAdapter>(adapter);
        wrapAdapter.adjustSpanSize(thornrecy); //适配和布局并存
        // The header carries the banner, so the carousel scrolls with the grid.
        wrapAdapter.addHeaderView(headview);
        thornrecy.setAdapter(wrapAdapter);

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();

    }

    /**
     *
     * 网络列表请求失败
     */
    @Override
    public void getPlatformListFailure() {

        //首次请求失败时也要能下拉重试
        setListener();
        // setListener is run here as well, so pull-to-refresh is registered even when no list has
        // ever loaded.
        rl.setVisibility(View.GONE);
        mNetError.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);

        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();


    }
}
