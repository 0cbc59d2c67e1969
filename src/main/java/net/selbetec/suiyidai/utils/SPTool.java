/*
 * Reads, writes and removes string values in one private SharedPreferences file, which both login
 * and logout use.
 */
package net.selbetec.suiyidai.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 里的登录信息。
 */
public class SPTool {

    private static final String FILE_NAME = "suiyidai";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 取出保存的值；没有保存或类型与默认值不同时返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = preferences(context).getAll().get(key);
        // isInstance is false for null, so a missing key returns the default; get(ctx, "token",
        // "") returns "" until a token is saved. defaultObject must not be null.
        return defaultObject.getClass().isInstance(value) ? value : defaultObject;
    }

    public static void put(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
