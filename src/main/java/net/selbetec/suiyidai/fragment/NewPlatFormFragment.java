/*
 * Loads product entries page by page through GetPlatformRequest and shows them in a ListView
 * inside a refresh layout. The first page is requested as soon as the view is created.
 * Pull-to-refresh resets page to 1 and load-more increments it; both paths end in
 * getPlatformListSuccess or getPlatformListFailure. Those callbacks read the same page field to
 * decide between replacing and appending, and they close both the refresh and load-more
 * animations. Tapping a row logs the tap with RecordRequest and ActionRequest, then opens
 * DetailsActivity with the item's URL and id.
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

/**
 * Paged list of the new platforms with pull-to-refresh and load-more; results arrive through
 * PlatformListener.
 */
public class NewPlatFormFragment extends Fragment implements PlatformListener {

    private ListView mAllPlatformList;
    private View mNetError;
    private GetPlatformRequest getPlatformRequest;
    /**
     * Created once in initViews and only changed in place afterwards, so it is never reassigned
     * after being handed to the adapter.
     */
    private List<LoansListBody.DataBean.ProductBean> listBeans;
    private PlatformAdapter platformAdapter;
    private RefreshLayout refreshLayout;
    private RelativeLayout mLoading;
    /**
     * 1-based number of the most recently requested page; the success callback treats 1 as a
     * replace rather than an append.
     */
    private int page = 1;
    /**
     * Rows asked for in each request.
     */
    private int pagesize = 10;
    private View platNetError;
    private ImageView gif;

    public NewPlatFormFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_plat_form, container, false);
        initViews(root);
        // initViews must run first because initEvent uses the list and refresh layout, and
        // setListener's callbacks use the request object that initEvent creates.
        initEvent();
        setListener();
        return root;
    }

    private void setListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Shows the loading overlay; both the success and the failure callback hide it.
                mLoading.setVisibility(View.VISIBLE);
                // Resetting to 1 makes the success callback clear the old rows before adding the
                // new ones.
                page = 1;
                getPlatformRequest.getPlatformListMethod(getActivity(), "11", page, pagesize, NewPlatFormFragment.this);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The page is incremented before the request is sent and rolled back if the request
                // fails, so the next load-more asks for the same page again.
                page++;
                getPlatformRequest.getPlatformListMethod(getActivity(), "11", page, pagesize, NewPlatFormFragment.this);
            }
        });
    }

    private void initEvent() {
        //获取全部平台数据
        getPlatformRequest = new GetPlatformRequest();
        getPlatformRequest.getPlatformListMethod(getActivity(), "11", page, pagesize, NewPlatFormFragment.this);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        //全部平台item的点击事件
        mAllPlatformList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                // position indexes listBeans directly, because that is the list the adapter
                // displays.
                String pid = listBeans.get(position).getId();
                intent.putExtra("URL", listBeans.get(position).getUrl());
                intent.putExtra("PID", pid);
                RecordRequest record = new RecordRequest();
                record.getCountMethod(getActivity(), 1, pid);
                ActionRequest actionRequest = new ActionRequest();
                // position + 1 sends the row's 1-based place, e.g. 3 for the third row.
                actionRequest.actionRequestMethod(getActivity(), "id", pid, 2, position + 1, 2, "/home/index");
                startActivity(intent);
            }
        });
    }

    private void initViews(View root) {
        mAllPlatformList = root.findViewById(R.id.allPlatform_listview);
        mNetError = root.findViewById(R.id.myaccount_include);
        refreshLayout = root.findViewById(R.id.invitation_refresh01);
        platNetError = root.findViewById(R.id.platform_net_error);
        gif = root.findViewById(R.id.invitation_iv03);
        mLoading = root.findViewById(R.id.invitation_loading);
        GlideApp.with(this).asGif().load(R.mipmap.loading).into(gif);
        //填充ListView
        listBeans = new ArrayList<>();
        platformAdapter = new PlatformAdapter(getActivity(), listBeans);
        mAllPlatformList.setAdapter(platformAdapter);

    }

    @Override
    public void getPlatformListSuccess(List<LoansListBody.DataBean.ProductBean> listBeanList) {
        // A success that follows a failure hides the error view and shows the list again.
        mNetError.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mAllPlatformList.setVisibility(View.VISIBLE);

        // Only page 1 clears the list and shows the empty view when there are no results (or hides
        // it when there are); an empty later page simply adds nothing.
        if (page == 1) {

            if (listBeanList.size() == 0) {
                platNetError.setVisibility(View.VISIBLE);
            } else {
                platNetError.setVisibility(View.GONE);
            }

            listBeans.clear();
        }
        listBeans.addAll(listBeanList);
        // Page 1 always notifies, so a refresh that clears the rows removes them from the screen;
        // an empty later page changes nothing.
        if (page == 1 || listBeanList.size() > 0) {

            platformAdapter.notifyDataSetChanged();
        }
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void getPlatformListFailure() {
        // Page 1 is never decremented, so a failed first load or refresh keeps page at 1 for the
        // next attempt.
        if (page > 1) {
            page--;
        }
        ToastUtil.showToast(getActivity(), "网络异常，请稍后重试");
        // Every failure, including a failed load-more, hides the list and shows the error view;
        // loaded rows remain in listBeans and reappear on the next success.
        mNetError.setVisibility(View.VISIBLE);
        mAllPlatformList.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        // Both finish calls run, so whichever gesture started the request is closed.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
    }

}
