/*
 * Holds the server addresses, all derived from one root. At startup it records the device's
 * ANDROID_ID and starts an asynchronous fetch of the H5 version into a static field. Request
 * helpers call getApi with one of these addresses and read androidId when they build their bodies.
 * Both statics stay null until onCreate runs and the version reply arrives, so readers must allow
 * for null.
 */
package net.selbetec.suiyidai.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.io.IOException;

import net.selbetec.suiyidai.listener.RetrofitApi;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 应用入口：服务器地址、设备号和 H5 版本。
 * Every address derives from one server root; the JVM system property "suiyidai.server" overrides
 * its default.
 */
public class MyApplication extends Application {

    /**
     * The property is read once, when the class is initialised, so it must be set before anything
     * touches MyApplication; setting it later has no effect. Retrofit needs a base URL that ends
     * in "/", and the default keeps that.
     */
    public static final String SERVER = System.getProperty("suiyidai.server", "http://www.loan-portal.example/");
    /** API 基地址，接口路径相对于它 */
    public static final String BaseUrl = SERVER;
    /** 图片地址前缀，图片路径直接拼在后面 */
    public static final String baseImgUrl = SERVER;
    /** h5.json 与 apk-version/ssd.json 所在的地址 */
    public static final String VersionUrl = SERVER;
    /** H5 首页 */
    public static final String HTMLUrl = SERVER + "h5/index.html";
    /** H5 版本，启动时从 h5.json 读取 */
    public static String version;
    /**
     * Null until onCreate reads it from Settings.Secure.
     */
    public static String androidId;

    @Override
    public void onCreate() {
        super.onCreate();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        getH5Version();
    }

    /**
     * Builds a new Retrofit instance on each call. The Gson converter maps reply bodies onto bean
     * types such as BannerBody, while ResponseBody results stay raw.
     */
    public static RetrofitApi getApi(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(RetrofitApi.class);
    }

    private void getH5Version() {
        // The current time in milliseconds is passed as the argument, so consecutive calls carry
        // different values.
        getApi(VersionUrl).reVersion(System.currentTimeMillis()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // A reply without a "version" string throws and leaves version unchanged; a
                    // failure is only logged.
                    version = new JSONObject(response.body().string()).getString("version");
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 已安装的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 marks a failed package lookup.
            return 0;
        }
    }
}
