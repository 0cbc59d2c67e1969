/*
 * Shows the app's web front end in a WebView, checks a version endpoint for an update, and bridges
 * between the page and native screens. onCreate binds the views and then either shows the offline
 * view or configures and loads the page; the version check runs either way. The WebViewClient
 * switches between three views: the loading indicator, the WebView and the error view. After every
 * page finish, native code calls window.getPageInfo(), and JsBridge.getPageInfo stores the
 * reported url, which onKeyDown uses to choose between exiting and going back. Bridge calls arrive
 * off the UI thread, so they post UI work to mWeb, and isAppPage limits two of them to pages on
 * the host of MyApplication.HTMLUrl.
 */
package net.selbetec.suiyidai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.listener.RetrofitApi;
import net.selbetec.suiyidai.request.RecordRequest;
import net.selbetec.suiyidai.service.UpdateService;
import net.selbetec.suiyidai.utils.GetHostIP;
import net.selbetec.suiyidai.utils.SystemUtil;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebActivity extends AppCompatActivity {
    private WebView mWeb;
    private ImageView gif;
    private View mNetError;
    private String productUrl;
    private RelativeLayout mLoading;
    /**
     * Last page URL reported through JsBridge.getPageInfo; it stays null until the first report
     * and is read by onKeyDown.
     */
    private String url;
    private String openUrl;
    private String title;
    private int productId;
    /**
     * downloadUrl and versionName are filled from the version response and later read by the
     * dialog listener and downloadApk.
     */
    private String downloadUrl;
    private String versionName;
    /**
     * Built on the bridge thread in getSystemInfo and read by the runnable it posts to mWeb.
     */
    private JSONObject systemInfo;
    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initViews must come first because initEvent and showH5 use mWeb, mLoading and mNetError.
        initViews();
        initEvent();
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //版本升级下载
    public void downloadApk(String apkUrl) {
        // Hands the download to UpdateService; versionName is whatever the last successful version
        // response set.
        Intent mIntent = new Intent(this, UpdateService.class);
        mIntent.putExtra("DownLoadUrl", apkUrl);
        mIntent.putExtra("versionName", versionName);
        startService(mIntent);
    }
    /**
     * Retrofit on Android delivers callbacks on the main thread, which is why onResponse can show
     * a dialog directly.
     */
    private void checkVersion() {
        // 更新信息
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(MyApplication.VersionUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitApi retrofitApi = retrofit.create(RetrofitApi.class);
        Call<ResponseBody> call = retrofitApi.getVersion(System.currentTimeMillis());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx response has a null body: no update is offered.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    // A missing key anywhere below throws JSONException, which is caught, so no
                    // dialog appears.
                    JSONObject object = new JSONObject(response.body().string());
                    String status = object.getString("status");
                    JSONObject data = object.getJSONObject("data");
                    JSONObject channel = data.getJSONObject("channel");
                    int versionNum = data.getInt("versionNum");
                    versionName = data.getString("version");
                    // Channel key "1" matches channel=1 in productUrl and channelId "1" in
                    // constructSystemInfo.
                    downloadUrl = channel.getString("1");
                    // Example: a server versionNum of 12 against an installed version code of 11
                    // shows the dialog; 11 or lower shows nothing.
                    if (versionNum > MyApplication.getVersionCode(WebActivity.this)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(WebActivity.this).create();
                        alertDialog.setTitle("发现新版本");
                        alertDialog.setMessage("立即更新？");
                        // setButton sets the positive button and setButton2 the negative one; both
                        // use the same listener.
                        alertDialog.setButton("确定", listener);
                        alertDialog.setButton2("取消", listener);
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Only the positive button starts the download; the dialog dismisses itself for either button.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    downloadApk(downloadUrl);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    };

    //界面初始化
    private void initEvent() {
        // When offline at start, the page is never configured or loaded here, so the bridge is not
        // registered and url stays null.
        if (!isNetworkConnected(this)) {
            mWeb.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mNetError.setVisibility(View.VISIBLE);
        } else {
            showH5();
        }
    }

    private void showH5() {
        Date time=new Date();
        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
        String date = format.format(time);
        // Builds HTMLUrl?version=...&app=android_ssd&channel=1&date=yyyyMMdd, so the query string
        // changes every day.
        productUrl = MyApplication.HTMLUrl + "?version=" + MyApplication.version + "&app=android_ssd&channel=" + 1 + "&date=" + date;
        WebSettings webStSettings = mWeb.getSettings();
        webStSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webStSettings.setSupportMultipleWindows(true);
        webStSettings.setAppCacheEnabled(true);
        webStSettings.setLoadWithOverviewMode(true);
        webStSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webStSettings.setUseWideViewPort(true);
        webStSettings.setLoadWithOverviewMode(true);
        webStSettings.setSavePassword(true);
        webStSettings.setSaveFormData(true);
        webStSettings.setJavaScriptEnabled(true);
        webStSettings.setGeolocationEnabled(true);
        webStSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
        webStSettings.setDomStorageEnabled(true);

        mWeb.loadUrl(productUrl);
        // Remote debugging of page content is turned on only on KitKat or later and only in
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Exposes the JsBridge methods to page scripts as window.JsBridge.
        mWeb.addJavascriptInterface(new JsBridge(), "JsBridge");
        mWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mNetError.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mWeb.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A failed image or script leaves the loaded page in place.
                if (!request.isForMainFrame()) {
                    return;
                }
                mWeb.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                mNetError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mWeb.setVisibility(View.VISIBLE);
                mNetError.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
                // Posting runs the call after this callback returns; the page's answer is expected
                // to reach JsBridge.getPageInfo.
                mWeb.post(new Runnable() {
                    @Override
                    public void run() {
                        mWeb.loadUrl("javascript:window.getPageInfo()");
                    }
                });
            }
        });
        mWeb.setWebChromeClient(new WebChromeClient(){

        });
    }

    private void initViews() {
        mWeb = findViewById(R.id.webView);
        mNetError = findViewById(R.id.myaccount_include);
        gif = findViewById(R.id.invitation_iv03);
        mLoading = findViewById(R.id.invitation_loading);
        // Plays the animated loading GIF in the loading overlay.
        Glide.with(this)
                .asGif()
                .load(R.mipmap.loading)
                .into(gif);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on both branches. On top-level pages, found by substring, a second
        // press within 2000 ms exits: a press at t shows the toast and sets exitTime = t; a press
        // at t+1500 gives 1500, which is not over 2000, so the app exits; a press at t+2500 shows
        // the toast again and resets exitTime.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // no page info yet (e.g. offline): treat like a top-level page
            if (url == null || url.contains("homeNew") ||url.contains("discover") || url.contains("mine")) {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
            } else {
                mWeb.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // must run on the UI thread
    private boolean isAppPage() {
        // Hosts are compared case-insensitively and must match exactly; a null current URL or a
        // missing host on either side gives false.
        String current = mWeb.getUrl();
        String appHost = Uri.parse(MyApplication.HTMLUrl).getHost();
        return current != null && appHost != null && appHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise returns the
     * network's isAvailable result.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * WebView calls these methods on its own background thread, so work on the views is posted to
     * mWeb.
     */
    private class JsBridge {
        @JavascriptInterface
        public void setStatusbar(String param) {}
        /**
         * The system info is built here on the bridge thread, and only the delivery to the page
         * runs on the UI thread.
         */
        @JavascriptInterface
        public void getSystemInfo() {
            try {
                systemInfo = constructSystemInfo();
                mWeb.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAppPage()) {
                            return;
                        }
                        // systemInfo is the JSONObject itself; its toString is spliced in as a
                        // JavaScript object literal.
                        mWeb.loadUrl("javascript:window.getSystemInfo(" + systemInfo + ")");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Bad JSON or a missing "url" key leaves the previous url unchanged.
         */
        @JavascriptInterface
        public void getPageInfo(String params) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                url = jsonObject.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void openProductPage(final String params) {
            mWeb.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAppPage()) {
                        return;
                    }
                    // The record request is sent before params is parsed, so it goes out even when
                    // the JSON is malformed.
                    new RecordRequest().getInfoMethod(WebActivity.this);
                    Intent intent = new Intent(WebActivity.this, DetailsActivity.class);
                    try {
                        JSONObject jsonObject = new JSONObject(params);
                        openUrl = jsonObject.getString("url");
                        title = jsonObject.getString("title");
                        // If any of url, title or productId is missing, no screen opens; productId
                        // is passed on as a String extra.
                        productId = jsonObject.getInt("productId");
                        intent.putExtra("URL", openUrl);
                        intent.putExtra("PID", String.valueOf(productId));
                        intent.putExtra("TITLE", title);
                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //客户端实参
    public JSONObject constructSystemInfo() throws JSONException {
        // Fixed keys sent to the page through window.getSystemInfo; "equipment" carries
        // MyApplication.androidId.
        JSONObject st = new JSONObject();
        st.put("system", "Android");
        st.put("sysVersion", SystemUtil.getSystemVersion());
        st.put("appName", "ssd");
        st.put("appVersion", SystemUtil.getVersionName(this));
        st.put("channelId", "1");
        st.put("ip", GetHostIP.getHostIP());
        st.put("equipment", MyApplication.androidId);
        return st;
    }
}
