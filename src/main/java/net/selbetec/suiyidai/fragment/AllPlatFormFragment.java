/*
 * Shows a paged, pull-to-refresh list of loan products, fetched through GetPlatformRequest with
 * the fixed argument "7" and ten items per page. The fragment passes itself as the
 * PlatformListener, so both the first load and every refresh or load-more gesture end in
 * getPlatformListSuccess or getPlatformListFailure. The page field is the state shared by the
 * gestures and the callbacks. The callbacks read it to decide whether to replace or append to
 * listBeans, and a failure rolls it back. Tapping an item opens DetailsActivity and sends two
 * tracking requests for that product.
 */
package net.selbetec.suiyidai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.activity.DetailsActivity;
import net.selbetec.suiyidai.adapter.PlatformAdapter;
import net.selbetec.suiyidai.beans.LoansListBody;
import net.selbetec.suiyidai.listener.PlatformListener;
import net.selbetec.suiyidai.request.ActionRequest;
import net.selbetec.suiyidai.request.GetPlatformRequest;
import net.selbetec.suiyidai.request.RecordRequest;
import net.selbetec.suiyidai.utils.ToastUtil;
import net.selbetec.suiyidai.view.GlideApp;

public class AllPlatFormFragment extends Fragment implements PlatformListener {


    private View mNetError;
    private RelativeLayout mLoading;
    private ListView mAllPlatformList;
    private RefreshLayout refreshLayout;
    /**
     * 1-based page of the most recent request. A refresh resets it to 1, a load-more raises it
     * before asking, and a failed load-more steps it back.
     */
    private int page =1;
    private int pagesize = 10;
    private GetPlatformRequest getPlatformRequest;
    /**
     * This list is shared with platformAdapter by reference and is changed in place before
     * notifyDataSetChanged. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<LoansListBody.DataBean.ProductBean> listBeans;
    private PlatformAdapter platformAdapter;
    private View platNetError;
    private ImageView gif;

    public AllPlatFormFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_plat_form, container, false);
        // initViews must run first, because initEvent and setListener use refreshLayout and the
        // ListView that it looks up.
        initViews(view);
        initEvent();
        setListener();
        return view ;
    }

    private void setListener() {


      refreshLayout.setOnRefreshListener(new OnRefreshListener() {
           @Override
          public void onRefresh(RefreshLayout refreshlayout) {
               // The loading overlay is shown only for pull-to-refresh, and either callback hides
               // it again.
               mLoading.setVisibility(View.VISIBLE);
               page = 1;
               getPlatformRequest.getPlatformListMethod(getActivity(),"7",page,pagesize,AllPlatFormFragment.this);
           }
       });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
             public void onLoadmore(RefreshLayout refreshlayout) {
                 // Example: after pages 1 and 2 are shown, page becomes 3 and page 3 is requested.
                 // The success path then appends it because page is not 1.
                 page = page +1;
                 getPlatformRequest.getPlatformListMethod(getActivity(),"7",page,pagesize,AllPlatFormFragment.this);
             }
       });

        mAllPlatformList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //转到详情页
                Intent intent = new Intent(getActivity(),DetailsActivity.class);
                // The ListView has no header rows, so the click position i indexes listBeans
                // directly.
                String id = listBeans.get(i).getId();
                intent.putExtra("URL",listBeans.get(i).getUrl());  //申请链接
                intent.putExtra("PID",id); //产品id

                //记录用户行为
                ActionRequest actionRequest = new ActionRequest() ;
                RecordRequest recordRequest = new RecordRequest() ;

                //添加点击量
                recordRequest.getCountMethod(getActivity(),1,id);

                //动作请求记录，i+1 为平台在列表的第几位
                actionRequest.actionRequestMethod(getActivity(),"id",id,2,i+1,2,"/home/index");

                startActivity(intent);
            }
        });

    }

    private void initViews(View view) {
        mAllPlatformList = view.findViewById(R.id.allPlatform_listview);
        mNetError = view.findViewById(R.id.myaccount_include);
        refreshLayout = view.findViewById(R.id.invitation_refresh01) ;
        gif = view.findViewById(R.id.invitation_iv03) ;
        mLoading = view.findViewById(R.id.invitation_loading);
        platNetError = view.findViewById(R.id.platform_net_error);

        //显示加载等待条
        GlideApp.with(this)
                .asGif()
                .load(R.mipmap.loading)
                .into(gif);

        //初始化ListView适配器
      listBeans = new ArrayList<>();
       platformAdapter = new PlatformAdapter(getActivity(),listBeans);
        mAllPlatformList.setAdapter(platformAdapter);

    }

    private void initEvent() {
        getPlatformRequest = new GetPlatformRequest();
        // The first load uses the same arguments as a pull-to-refresh, with page still at its
        // initial value of 1.
        getPlatformRequest.getPlatformListMethod(getActivity(),"7",page,pagesize,this);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));

    }

    @Override
    public void getPlatformListSuccess(List<LoansListBody.DataBean.ProductBean> productBeans) {
        mNetError.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mAllPlatformList.setVisibility(View.VISIBLE);
        // Only a page-1 result replaces the list and decides the empty-state view. Later pages
        // leave that view as it is and only append.
        if(page == 1){
            if (productBeans.size() ==0){
                platNetError.setVisibility(View.VISIBLE);
            } else {
                platNetError.setVisibility(View.GONE);
            }
            listBeans.clear();
        }
        listBeans.addAll(productBeans);
        // Example: a load-more that returns 0 items on page 4 appends nothing and skips the
        // redraw. Page 1 always redraws, so a cleared list is shown as empty.
        if(page == 1 || productBeans.size() >0 ){
            platformAdapter.notifyDataSetChanged();
        }
        // Both spinners are stopped whichever gesture started the request, so one callback serves
        // refresh and load-more alike.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void getPlatformListFailure() {
        if (page > 1) {
            page--;   //加载更多失败，下次重新加载这一页
        }
        ToastUtil.showToast(getActivity(), "网络异常，请稍后重试");
        // Any failure, including one on a later page, hides the whole list behind the error view
        // until a later success shows it again.
        mNetError.setVisibility(View.VISIBLE);
        mAllPlatformList.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }
}
