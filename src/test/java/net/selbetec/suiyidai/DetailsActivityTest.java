/*
 * Drives DetailsActivity under Robolectric against the stub server that AppServer starts once for
 * the class. Each test builds the activity through open() with a page URL, product id "5" and a
 * title. It then acts on the activity's WebView client, root layout or back row, and waits for
 * matching requests that AppServer counts or records. The step logs are checked with count(), so a
 * step logged twice fails the equality waits.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.selbetec.suiyidai.activity.DetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    /**
     * Passed as the "URL" extra and expected back as the first page the WebView loads.
     */
    private static final String URL = "http://lender-5.example/apply";

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    /**
     * setup() runs create, start and resume, so the title is set and the page load requested
     * before this returns.
     */
    private static DetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("URL", URL).putExtra("PID", "5").putExtra("TITLE", "极速钱包");
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    /**
     * Counts url-log requests whose body starts with product 5 and the given step. The trailing
     * comma keeps step "1" from also matching a step such as "12".
     */
    private static long count(String step) {
        return AppServer.count("/api/static/url-log {\"product_id\":\"5\",\"step\":" + step + ",");
    }

    /** the root view shrinking by half, as when the keyboard opens, and back */
    private static void keyboard(View root) {
        // Two layouts with a changed height, for example 480x800 to 480x400 and back, make one
        // keyboard open-and-close for the activity's layout watcher.
        int w = root.getWidth(), h = root.getHeight();
        root.layout(0, 0, w, h / 2);
        root.layout(0, 0, w, h);
    }

    @Test
    public void countsTheStepsOfAnApplicationAndReportsTheLoadTime() {
        DetailsActivity details = open();
        WebView web = details.findViewById(R.id.apply_web);
        assertEquals("极速钱包", ((TextView) details.findViewById(R.id.title_text)).getText().toString());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Opening the page alone logs step 1, exactly once.
        AppServer.waitFor("step 1", () -> count("1") == 1);

        // The shadow hands back the client the activity installed, so calling its callbacks
        // directly stands in for real page events.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, URL, null);
        client.onPageFinished(web, URL);
        AppServer.waitForRecord("/api/product/productmonitor", "\"product_id\":\"5\"", "\"take_time\":");
        assertEquals(View.VISIBLE, web.getVisibility());

        // Each keyboard() call is one event: the first logs step 2 and the second logs step 4.
        View root = details.findViewById(R.id.loyout);
        keyboard(root);
        AppServer.waitFor("step 2", () -> count("2") == 1);
        keyboard(root);
        AppServer.waitFor("step 4", () -> count("4") == 1);

        // Two further navigations must log step 3 only once. The count is read again after the
        // real-ip record arrives, so a late second log would still be seen.
        client.shouldOverrideUrlLoading(web, "http://lender-5.example/done");
        client.shouldOverrideUrlLoading(web, "http://lender-5.example/more");
        AppServer.waitFor("step 3", () -> count("3") == 1);
        AppServer.waitForRecord("/api/power/real-ip");
        assertEquals(1, count("3"));
    }

    @Test
    public void apkLinksOpenAViewerAndTheBackRowWalksHistoryThenCloses() {
        DetailsActivity details = open();
        WebView web = details.findViewById(R.id.apply_web);
        // A link ending in .apk is handed to a VIEW intent with the same URL instead of being
        // loaded in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://lender-5.example/app.apk");
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://lender-5.example/app.apk", viewer.getDataString());

        // With two history entries, the first back click calls goBack and keeps the activity. Once
        // no earlier page is left, the second click finishes it.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory("http://lender-5.example/step2");
        details.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(details.isFinishing());
        details.findViewById(R.id.back).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void offlineShowsOnlyTheNoNetworkView() {
        // Offline before creation: the no-network include shows, the WebView is gone and no URL is
        // ever loaded.
        AppServer.goOffline();
        DetailsActivity details = open();
        assertEquals(View.VISIBLE, details.findViewById(R.id.myaccount_include).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.apply_web).getVisibility());
        assertNull(shadowOf((WebView) details.findViewById(R.id.apply_web)).getLastLoadedUrl());
    }
}
