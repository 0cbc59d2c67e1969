/*
 * Requests one page of products of a given type and hands the list to the listener. A missing body
 * or data object counts as a failure. A missing product list becomes an empty list, so a success
 * always delivers a non-null list.
 */
package net.selbetec.suiyidai.request;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.beans.LoansListBody;
import net.selbetec.suiyidai.listener.PlatformListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 产品列表：按类型分页请求。
 */
public class GetPlatformRequest {

    public void getPlatformListMethod(Context context, String type, int page, int pagesize, final PlatformListener listener) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("page", page);
        // page and pagesize are sent unchanged, without range checks.
        data.addProperty("pagesize", pagesize);
        MyApplication.getApi(MyApplication.BaseUrl).getListDatas(data.toString()).enqueue(new Callback<LoansListBody>() {
            @Override
            public void onResponse(Call<LoansListBody> call, Response<LoansListBody> response) {
                LoansListBody body = response.body();
                if (body == null || body.getData() == null) {
                    listener.getPlatformListFailure();
                    return;
                }
                List<LoansListBody.DataBean.ProductBean> products = body.getData().getProduct();
                // An empty or missing product list arrives as an empty list rather than a failure,
                // so callers need no null check.
                listener.getPlatformListSuccess(products == null ? new ArrayList<LoansListBody.DataBean.ProductBean>() : products);
            }

            @Override
            public void onFailure(Call<LoansListBody> call, Throwable t) {
                listener.getPlatformListFailure();
            }
        });
    }
}
