/*
 * Sends three kinds of statistics, each as a JSON string to its own endpoint. All three share the
 * NO_REPLY callback, so no result or error reaches the caller.
 */
package net.selbetec.suiyidai.request;

import android.content.Context;

import com.google.gson.JsonObject;

import net.selbetec.suiyidai.activity.MyApplication;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 统计上报：转化率信息、产品点击步骤和页面加载时间。
 */
public class RecordRequest {

    /**
     * 上报不关心返回
     */
    public static final Callback<ResponseBody> NO_REPLY = new Callback<ResponseBody>() {
        // Both methods are empty and hold no state, so one instance serves every request here and
        // in the other request classes.
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    public void getInfoMethod(Context context) {
        JsonObject data = new JsonObject();
        data.addProperty("equipment", MyApplication.androidId);
        // Sent as the string "1", not as a number.
        data.addProperty("channel", "1");
        MyApplication.getApi(MyApplication.BaseUrl).getInfo(data.toString()).enqueue(NO_REPLY);
    }

    /**
     * @param step 1 点击，2 首次弹出键盘，3 完成申请，4 再次弹出键盘
     */
    public void getCountMethod(Context context, int step, String productId) {
        // step is sent as a number without a range check, so values outside 1 to 4 reach the
        // server unchanged.
        JsonObject data = new JsonObject();
        data.addProperty("product_id", productId);
        data.addProperty("step", step);
        data.addProperty("equipment", MyApplication.androidId);
        MyApplication.getApi(MyApplication.BaseUrl).getCount(data.toString()).enqueue(NO_REPLY);
    }

    public void pushProductMonitor(Context context, String productId, long takeTime) {
        JsonObject data = new JsonObject();
        data.addProperty("product_id", productId);
        // takeTime goes out as a JSON number, in whatever unit the caller measured.
        data.addProperty("take_time", takeTime);
        MyApplication.getApi(MyApplication.BaseUrl).productMonitor(data.toString()).enqueue(NO_REPLY);
    }
}
