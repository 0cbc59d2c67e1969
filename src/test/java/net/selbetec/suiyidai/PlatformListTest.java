/*
 * Tests the all-products and new-products lists inside HomeActivity against the stub server: first
 * page, pull refresh, load more, empty data and a server that is down. The all list requests type
 * 7 and shows 10 rows on page 1 and 13 after page 2. The new list shows 3 rows. Data comes from
 * the server's products.json, which one test rewrites and restores.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.selbetec.suiyidai.activity.DetailsActivity;
import net.selbetec.suiyidai.activity.HomeActivity;
import net.selbetec.suiyidai.fragment.AllPlatFormFragment;
import net.selbetec.suiyidai.fragment.NewPlatFormFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlatformListTest {

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    /**
     * Builds the row view straight from the adapter, so a row can be read whether or not it is on
     * screen.
     */
    static String name(ListView listView, int row) {
        return ((TextView) listView.getAdapter().getView(row, null, listView).findViewById(R.id.loans_name)).getText().toString();
    }

    @Test
    public void allListShowsPageOneRefreshesAndLoadsMore() {
        HomeActivity home = AppServer.launch(HomeActivity.class).get();
        View root = AppServer.fragment(home, AllPlatFormFragment.class).getView();
        ListView listView = root.findViewById(R.id.allPlatform_listview);
        AppServer.waitFor("page 1", () -> listView.getCount() == 10);
        assertEquals("快易借", name(listView, 0));

        View refresh = root.findViewById(R.id.invitation_refresh01);
        // A body prefix, so any page-1 request of type 7 is counted whatever page size follows.
        String pageOne = "/api/product/list {\"type\":\"7\",\"page\":1,";
        long before = AppServer.count(pageOne);
        AppServer.pull(refresh, 400);
        // The refresh layout's first child is its header: visible during the pull and gone once
        // the refresh has finished.
        View header = ((ViewGroup) refresh).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        AppServer.waitFor("refresh", () -> AppServer.count(pageOne) > before && header.getVisibility() == View.GONE);
        assertEquals(10, listView.getCount());

        // With the last of the 10 rows selected, a pull of -400 upward loads page 2. Its 3 rows
        // make 13, so the last index is 12.
        listView.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        AppServer.pull(refresh, -400);
        AppServer.waitFor("page 2", () -> listView.getCount() == 13);
        assertEquals("应急贷", name(listView, 12));
    }

    @Test
    public void newListShowsTypeElevenAndAnEmptyFirstPageShowsTheEmptyView() throws IOException {
        HomeActivity home = AppServer.launch(HomeActivity.class).get();
        View root = AppServer.fragment(home, NewPlatFormFragment.class).getView();
        ListView listView = root.findViewById(R.id.allPlatform_listview);
        AppServer.waitFor("page 1", () -> listView.getCount() == 3);
        assertEquals("新易贷", name(listView, 0));

        // products.json is saved and written back in finally, so later tests see full data even
        // when an assertion here fails.
        String products = new String(Files.readAllBytes(AppServer.dataFile("products.json").toPath()), "UTF-8");
        try {
            // An empty array makes the first page empty, which shows the empty view and leaves no
            // list children.
            AppServer.writeData("products.json", "[]");
            AppServer.pull(root.findViewById(R.id.invitation_refresh01), 400);
            AppServer.waitFor("empty view", () -> root.findViewById(R.id.platform_net_error).getVisibility() == View.VISIBLE);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, listView.getChildCount());
            AppServer.writeData("products.json", products);
            AppServer.pull(root.findViewById(R.id.invitation_refresh01), 400);
            AppServer.waitFor("rows again", () -> listView.getCount() == 3);
            assertEquals(View.GONE, root.findViewById(R.id.platform_net_error).getVisibility());
        } finally {
            AppServer.writeData("products.json", products);
        }
    }

    @Test
    public void aServerThatIsDownShowsTheNoNetworkViewAndAToast() throws IOException {
        HomeActivity home = AppServer.launch(HomeActivity.class).get();
        View root = AppServer.fragment(home, AllPlatFormFragment.class).getView();
        ListView listView = root.findViewById(R.id.allPlatform_listview);
        AppServer.waitFor("page 1", () -> listView.getCount() == 10);
        // The server goes down only after page 1 has loaded, so the failure comes from the
        // refresh. The no-network view, hidden list and toast are checked after the server is
        // back.
        AppServer.setUp(false);
        try {
            AppServer.pull(root.findViewById(R.id.invitation_refresh01), 400);
            AppServer.waitFor("no network", () -> root.findViewById(R.id.myaccount_include).getVisibility() == View.VISIBLE);
        } finally {
            AppServer.setUp(true);
        }
        assertEquals(View.GONE, listView.getVisibility());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowOpensItsProductPageAndIsRecorded() {
        HomeActivity home = AppServer.launch(HomeActivity.class).get();
        ListView listView = AppServer.fragment(home, AllPlatFormFragment.class).getView().findViewById(R.id.allPlatform_listview);
        AppServer.waitFor("page 1", () -> listView.getCount() == 10);
        // Row 1 is the second product, id 2. Its click logs step 1 and a request record with
        // module 2, location 2 and path /home/index.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://lender-2.example/apply", details.getStringExtra("URL"));
        assertEquals("2", details.getStringExtra("PID"));
        AppServer.waitForRecord("/api/static/url-log", "\"product_id\":\"2\"", "\"step\":1");
        AppServer.waitForRecord("/api/static/request", "\"name\":\"id\"", "\"product_id\":\"2\"", "\"module\":2", "\"location\":2", "\"path\":\"/home/index\"");
    }
}
