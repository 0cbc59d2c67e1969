/*
 * Posts one click record as a JSON string to the action record endpoint and ignores the reply
 * through RecordRequest.NO_REPLY. The device id comes from MyApplication.androidId, which is null
 * before the application's onCreate.
 */
package net.selbetec.suiyidai.request;

import android.content.Context;

import com.google.gson.JsonObject;

import net.selbetec.suiyidai.activity.MyApplication;

/**
 * 用户行为记录：哪个模块的第几位被点了。
 */
public class ActionRequest {

    /**
     * module, location and type go out as JSON numbers, and the other fields as strings.
     */
    public void actionRequestMethod(Context context, String name, String productId, int module, int location, int type, String path) {
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        data.addProperty("product_id", productId);
        data.addProperty("module", module);
        data.addProperty("location", location);
        data.addProperty("type", type);
        data.addProperty("path", path);
        data.addProperty("equipment", MyApplication.androidId);
        MyApplication.getApi(MyApplication.BaseUrl).actionRecord(data.toString()).enqueue(RecordRequest.NO_REPLY);
    }
}
