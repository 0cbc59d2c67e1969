/*
 * Tests WebActivity, the H5 shell. It checks the page address it loads, which carries version,
 * channel and today's date, and that the WebView stays hidden until the page finishes loading. It
 * also checks the JsBridge calls getSystemInfo, openProductPage and getPageInfo, how the back key
 * uses the route reported by getPageInfo, and the no-network view. bridge invokes a bridge method
 * by name through reflection, then drains the main looper. shell drives the page-load callbacks by
 * hand and reloads the page address, so that later javascript: answers can be told apart. Each
 * test first waits for MyApplication.version, which the expected address depends on.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import net.selbetec.suiyidai.activity.DetailsActivity;
import net.selbetec.suiyidai.activity.MyApplication;
import net.selbetec.suiyidai.activity.WebActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    @Before
    public void waitForH5Version() {
        // The expected page address carries version 1.0.3, so a test must not start the activity
        // before the H5 version has arrived.
        AppServer.waitFor("h5.json", () -> MyApplication.version != null);
    }

    private static void bridge(WebView web, String method, Object... args) throws Exception {
        // The test knows the bridge only by the name it was registered under, so its methods are
        // found and called reflectively.
        Object bridge = shadowOf(web).getJavascriptInterface("JsBridge");
        // Every public method with this name is invoked; one whose parameters don't fit the given
        // arguments makes invoke throw.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Runs anything the bridge call posted to the main looper, so the WebView's last load is
        // the bridge's answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView shell(WebActivity activity) {
        WebView web = activity.findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        // Robolectric's WebView loads nothing, so the client callbacks are fired by hand; between
        // start and finish the WebView must be hidden.
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        shadowOf(Looper.getMainLooper()).idle();
        // Once finished, the shell asks the page for its route through a javascript: load.
        assertEquals("javascript:window.getPageInfo()", shadowOf(web).getLastLoadedUrl());
        // a javascript: load leaves a real WebView on its page; the shadow takes it as the page
        web.loadUrl(page);
        return web;
    }

    @Test
    public void loadsTheH5PageAndAnswersSystemInfoOnlyOnItsOwnHost() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertEquals(MyApplication.HTMLUrl + "?version=1.0.3&app=android_ssd&channel=1&date=" + date, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invitation_loading).getVisibility());
        shell(activity);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.invitation_loading).getVisibility());
        // The proxy answers every method of WebResourceRequest with false, so isForMainFrame() is
        // false. An error for such a sub-resource, an image for example, must leave the page
        // shown.
        Object image = Proxy.newProxyInstance(WebView.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> false);
        shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) image, null);
        assertEquals(View.VISIBLE, web.getVisibility());

        bridge(web, "getSystemInfo");
        String answer = shadowOf(web).getLastLoadedUrl();
        // The answer comes back as a javascript: call to window.getSystemInfo with a JSON object
        // holding system, app version and channel.
        assertTrue(answer, answer.startsWith("javascript:window.getSystemInfo({") && answer.contains("\"system\":\"Android\"")
                && answer.contains("\"appVersion\":\"1.0.0\"") && answer.contains("\"channelId\":\"1\""));

        // On another host the bridge answers nothing, so the last loaded address is still the
        // lender page.
        web.loadUrl("http://lender-1.example/apply");
        bridge(web, "getSystemInfo");
        assertEquals("http://lender-1.example/apply", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeOpensProductPagesAndKeepsThePageRouteForBack() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView web = shell(activity);
        bridge(web, "openProductPage", "{\"url\":\"http://lender-2.example/apply\",\"title\":\"闪电贷\",\"productId\":2}");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://lender-2.example/apply", details.getStringExtra("URL"));
        // The numeric productId 2 reaches the details screen as the string "2".
        assertEquals("2", details.getStringExtra("PID"));
        assertEquals("闪电贷", details.getStringExtra("TITLE"));
        // Opening a product also reports to the real-ip endpoint with channel 1; the request is
        // polled for on the server's record.
        AppServer.waitForRecord("/api/power/real-ip", "\"channel\":\"1\"");

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The WebView can always go back here, so only the reported route decides what the back
        // key does.
        shadowOf(web).setCanGoBack(true);
        bridge(web, "getPageInfo", "{\"url\":\"/product/list\"}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        bridge(web, "getPageInfo", "{\"url\":\"/homeNew\"}");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // On /homeNew, back doesn't call goBack (the count stays 1) and shows the
        // press-again-to-exit toast instead.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsOnlyTheNoNetworkView() {
        AppServer.goOffline();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myaccount_include).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.invitation_loading).getVisibility());
        // Offline, the shell loads no page at all, not even the H5 address.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
