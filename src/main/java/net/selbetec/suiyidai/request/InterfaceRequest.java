/*
 * Logs that a screen was opened by posting its path with the device id; the reply is dropped, so
 * failures are never seen.
 */
package net.selbetec.suiyidai.request;

import android.content.Context;

import com.google.gson.JsonObject;

import net.selbetec.suiyidai.activity.MyApplication;

/**
 * 页面访问日志：记录打开了哪个界面。
 */
public class InterfaceRequest {

    public void interfaceRequestMethod(Context context, String path) {
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        // Null until MyApplication.onCreate has run.
        data.addProperty("equipment", MyApplication.androidId);
        MyApplication.getApi(MyApplication.BaseUrl).interfaceRequest(data.toString()).enqueue(RecordRequest.NO_REPLY);
    }
}
