/*
 * Sends feedback text and its type with the stored login token. The listener is called exactly
 * once: success for a status 1 reply, failure for everything else.
 */
package net.selbetec.suiyidai.request;

import android.content.Context;

import com.google.gson.JsonObject;

import java.io.IOException;

import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.listener.BaseListener;
import net.selbetec.suiyidai.utils.SPTool;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户反馈：带上登录 token，服务器返回 status 1 为成功。
 */
public class FeedbackRequest {

    public void getFeedbackMethod(Context context, int type, String text, final BaseListener listener) {
        JsonObject data = new JsonObject();
        // The value is an empty string when no one is logged in; the request is still sent and the
        // server decides.
        data.addProperty("token", (String) SPTool.get(context, "token", ""));
        data.addProperty("type", type);
        data.addProperty("content", text);
        MyApplication.getApi(MyApplication.BaseUrl).getFeedback(data.toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for HTTP error codes; that case, a status other than 1,
                    // unreadable text and bad JSON all end at the failure call below.
                    if (response.body() != null && new JSONObject(response.body().string()).optInt("status") == 1) {
                        listener.success();
                        return;
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                listener.failure();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network errors reach here rather than onResponse.
                listener.failure();
            }
        });
    }
}
