/*
 * Shows one product's web page in a WebView and reports what the user does there to the analytics
 * agent and to RecordRequest. onCreate checks connectivity once. With a network, showH5 reads the
 * URL, product id and title from the launching Intent, records an open event, sets up and loads
 * the page, and wires the back button; without one, only the error view is shown. Each load is
 * timed from page start to page finish. Keyboard openings are found through layout changes of the
 * root view, and the shared counters keyboardCount and payFlag decide whether a later outbound
 * link is reported as a completed payment.
 */
package net.selbetec.suiyidai.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.selbetec.suiyidai.R;
import net.selbetec.suiyidai.request.RecordRequest;

/**
 * 申请
 */
public class DetailsActivity extends AppCompatActivity implements View.OnLayoutChangeListener {

    private WebView mWeb;
    private RelativeLayout back;
    /**
     * productUrl is the first page loaded, and navigation to exactly that URL is never treated as
     * a payment link; productId is the raw PID extra as received.
     */
    private String productUrl,productId,title;
    private TextView mTitle;
    private View mNetError;
    /**
     * Each onPageStarted overwrites startTime, so takeTime, in milliseconds, always measures from
     * the most recent page start.
     */
    private long startTime, finishTime, takeTime;
    private ImageView gif;
    private RelativeLayout mLoading;
    private View activityRootView;
    /**
     * pid is the PID extra parsed as an integer; that extra must be a decimal integer string, or
     * Integer.valueOf throws and showH5 stops there.
     */
    private Integer pid;
    /**
     * keyboardCount counts keyboard openings since showH5 reset it. payFlag is 1 until the payment
     * event fires and 0 after, so that event is sent at most once per showH5 call.
     */
    private int keyboardCount, payFlag;
    //定义整型变量，screenHeight用来存储整个屏幕的高度，即该“根部局”的高度
    private int screenHeight = 0;
    //定义整型变量，keyHeight用于存储键盘高度
    private int keyHeight = 0;
    private RecordRequest recordRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Created before initEvents because showH5 and statisticalClick call into it straight
        // away.
        recordRequest = new RecordRequest();
        initViews();
        initEvents();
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

    private void initViews() {
        mWeb = findViewById(R.id.apply_web);
        back = findViewById(R.id.back);
        activityRootView = findViewById(R.id.loyout);
        mTitle = findViewById(R.id.title_text);
        mNetError = findViewById(R.id.myaccount_include);
        gif = findViewById(R.id.invitation_iv03);
        mLoading = findViewById(R.id.invitation_loading);
        Glide.with(this)
                .asGif()
                .load(R.mipmap.loading)
                .into(gif);
    }

    private void initEvents() {
        //判断网络状况：
        boolean network = isNetworkConnected(this);
        if (!network) {
            mWeb.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mNetError.setVisibility(View.VISIBLE);
        } else {
            showH5();
        }
    }

    /**
     * Returns false when context is null or there is no active network; otherwise it returns
     * whether the active network reports itself available.
     */
    public boolean isNetworkConnected(Context context) {

        if (context != null) {

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    private void showH5() {

        // Starts a fresh session: no keyboard seen yet, and the payment event armed.
        keyboardCount = 0;

        payFlag = 1;

        //获取屏幕高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        //阀值设置为屏幕高度的1/3
        keyHeight = screenHeight / 3;
        //添加layout大小发生改变监听器
        activityRootView.addOnLayoutChangeListener(this);

        // The extras must be read before statisticalClick below, since it sends title and pid.
        Intent intent = getIntent();
        productUrl = intent.getStringExtra("URL");
        productId = intent.getStringExtra("PID");
        pid = Integer.valueOf(productId);
        title = intent.getStringExtra("TITLE");
        mTitle.setText(title);

        //友盟产品点击统计
        statisticalClick();

        //加载网页设置
        WebSettings settings = mWeb.getSettings();
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());// 设置定位的数据库路径
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowContentAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true); // 设置appcache可用
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);// 启用地理定位
        settings.setDomStorageEnabled(true);
        // API level 19 is also required for WebView remote debugging, on top of the debuggable
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            /**
             *  开启调试模式（仅调试版）
             */
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start restarts the timer and swaps in the loading view; the page
                // itself stays hidden until onPageFinished.
                startTime = System.currentTimeMillis();
                mNetError.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                mWeb.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only navigation away from productUrl to a URL containing "http" is examined. The
                // default return value is kept, so the WebView still loads every URL itself, and
                // .apk links are also handed to an ACTION_VIEW Intent.
                if (!productUrl.equals(url) && url.contains("http")) {
                    if (url.contains(".apk")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    //友盟：完成支付
                    if (keyboardCount > 0 & payFlag > 0) {
                        //还原点击数
                        payFlag = 0;
                        keyboardCount = 0;
                        // The payment report needs at least one keyboard opening since showH5, and
                        // it fires once because payFlag is cleared above and only showH5 sets it
                        // back.
                        HashMap<String, String> value = new HashMap<>();
                        value.put("product_name", title);
                        value.put("all", "all");
                        // The event value is a random integer from 10000000 to 99999999:
                        // Math.random() in [0,1) times 9 plus 1 lies in [1,10), which is then
                        // multiplied by 10000000 and truncated.
                        MobclickAgent.onEventValue(DetailsActivity.this, "product_regist", value, (int) ((Math.random() * 9 + 1) * 10000000));
                        //转化率信息上报
                        recordRequest.getInfoMethod(DetailsActivity.this);
                        //产品总量统计
                        recordRequest.getCountMethod(DetailsActivity.this,3,"" + pid);
                        //厂商sdk 完成支付
                        String time = System.currentTimeMillis() + "";
                        // Dropping the last three digits of the millisecond time string leaves
                        // whole seconds.
                        time = time.substring(0, time.length() - 3);
                        // The order id joins the product id, the seconds and a random number from
                        // 10000 to 99999, giving a form like ssd-12-<seconds>-45678.
                        String orderId = "ssd-" + productId + "-" + time + "-" +
                                (int) ((Math.random() * 9 + 1) * 10000);
                        Map<String, String> map = new HashMap<>();
                        // The userid field carries the product id here.
                        map.put("userid", productId);
                        map.put("orderid", orderId);
                        map.put("item", title);
                        map.put("amount", "1");
                        MobclickAgent.onEvent(DetailsActivity.this, "__finish_payment", map);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed page load shows the error view; a failed image or script does not.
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
                finishTime = System.currentTimeMillis();
                // takeTime is the load time in milliseconds since the latest onPageStarted, and it
                // is sent with the product id to pushProductMonitor.
                takeTime = finishTime - startTime;
                recordRequest.pushProductMonitor(DetailsActivity.this, productId, takeTime);
                mWeb.setVisibility(View.VISIBLE);
                mNetError.setVisibility(View.GONE);
                mLoading.setVisibility(View.GONE);
            }
        });
        //加载指定url的网页
        mWeb.loadUrl(productUrl);

        //返回键
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back through the page history first, and closes the screen only when no
                // history is left.
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    //友盟产品点击统计
    private void statisticalClick() {
        HashMap<String, String> value = new HashMap<>();
        value.put("product_name", title);
        value.put("all", "all");
        // Same random value range as the payment event, from 10000000 to 99999999.
        MobclickAgent.onEventValue(DetailsActivity.this, "product_onclick", value, (int) ((Math.random() * 9 + 1) * 10000000));
        //产品总量统计
        recordRequest.getCountMethod(DetailsActivity.this,1,"" + pid);
        //厂商sdk点击统计
        String time = System.currentTimeMillis() + "";
        time = time.substring(0, time.length() - 3);
        // The order id has the same format as in the payment event, but it is sent under the
        // submit event name.
        String orderId = "ssd-" + productId + "-" + time +
                "-" + (int) ((Math.random() * 9 + 1) * 10000);
        Map<String, String> map = new HashMap<>();
        map.put("userid", "" + productId);
        map.put("orderid", orderId);
        map.put("item", title);
        map.put("amount", "1");
        MobclickAgent.onEvent(DetailsActivity.this, "__submit_payment", map);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the on-screen back button; returning true stops the
        // default handling, so the activity does not close while page history remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) { //表示按返回键
            if (mWeb.canGoBack()) {
                mWeb.goBack();//返回上一页面
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // A bottom of 0 on either side means that layout had no size yet, such as the first pass,
        // so no keyboard decision is made.
        if (!(oldBottom == 0 || bottom == 0)) {
            // A drop of the root view's bottom by more than a third of the screen counts as a
            // keyboard opening. With a 1920-pixel screen, keyHeight is 640: a bottom moving from
            // 1920 to 1100 (a drop of 820) counts, while one moving to 1500 (a drop of 420) does
            // not.
            if (oldBottom - bottom > keyHeight) {
                //表示按下
                keyboardCount++;
                // The first opening sends count code 2 and each later one sends code 4; both also
                // call getInfoMethod.
                if (keyboardCount > 1) {
                    //下一步编辑进入键盘
                    //转化率信息上报
                    recordRequest.getInfoMethod(DetailsActivity.this);
                    //产品总量统计
                    recordRequest.getCountMethod(DetailsActivity.this,4,"" + pid);
                } else {
                    //转化率信息上报
                    recordRequest.getInfoMethod(DetailsActivity.this);
                    //产品总量统计
                    recordRequest.getCountMethod(DetailsActivity.this,2,"" + pid);
                }
            } else if (oldBottom - bottom < -keyHeight) {
                //表示弹起
            }
        }

    }
}
