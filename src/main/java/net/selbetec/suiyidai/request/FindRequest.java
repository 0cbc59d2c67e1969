/*
 * Fetches the discovery page's banner list and hands it to the listener, or signals failure
 * without detail.
 */
package net.selbetec.suiyidai.request;

import android.content.Context;

import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.beans.BannerBody;
import net.selbetec.suiyidai.listener.BannerListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发现页的 banner 图。
 */
public class FindRequest {

    public void getBannerPic(Context context, final BannerListener listener) {
        // The endpoint takes a JSON string; "{}" sends an empty object because no parameters are
        // passed.
        MyApplication.getApi(MyApplication.BaseUrl).getBanner("{}").enqueue(new Callback<BannerBody>() {
            @Override
            public void onResponse(Call<BannerBody> call, Response<BannerBody> response) {
                BannerBody body = response.body();
                // Each level can be null when the HTTP call fails or Gson meets a missing key, so
                // all three are checked. An empty list still counts as success.
                if (body == null || body.getData() == null || body.getData().getBanner() == null) {
                    listener.getBannerFailure();
                    return;
                }
                listener.getBannerSuccess(body.getData().getBanner());
            }

            @Override
            public void onFailure(Call<BannerBody> call, Throwable t) {
                listener.getBannerFailure();
            }
        });
    }
}
