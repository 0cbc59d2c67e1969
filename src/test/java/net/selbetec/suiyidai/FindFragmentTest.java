/*
 * Exercises the find tab of HomeActivity, which holds a banner ViewPager and a product grid
 * RecyclerView, against the stub server. Before each test, openFindTab launches home, switches to
 * the tab and waits until the grid has 16 items and the banner 2 pages. Each test therefore starts
 * from loaded lists held in the fields. cell() turns grid indexes into adapter positions past the
 * banner header. Tests click cells and banner pages, then check the intents started and the
 * records the server received.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.selbetec.suiyidai.activity.DetailsActivity;
import net.selbetec.suiyidai.activity.HomeActivity;
import net.selbetec.suiyidai.fragment.FindFragment;
import net.selbetec.suiyidai.fragment.HomeFrg;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    /**
     * Assigned afresh by openFindTab before every test.
     */
    private HomeActivity home;
    private View find;
    private RecyclerView grid;
    private ViewPager banner;

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    @Before
    public void openFindTab() {
        home = AppServer.launch(HomeActivity.class).get();
        find = findTab(home);
        grid = find.findViewById(R.id.find_ry);
        // the banner header and two fixed cells before the 13 products of type "7"
        AppServer.waitFor("grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 16);
        // The banner view wraps its pager as its first child.
        banner = (ViewPager) ((ViewGroup) find.findViewById(R.id.banner)).getChildAt(0);
        AppServer.waitFor("banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
    }

    /** opens the find tab of a started home screen */
    private static View findTab(HomeActivity home) {
        // executePendingTransactions applies the tab switch at once, so the fragment's view can be
        // read right after the click.
        home.findViewById(R.id.loans).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        return AppServer.fragment(home, FindFragment.class).getView();
    }

    /**
     * Position 0 is the banner header, so cell(0) is adapter position 1. cell(0) and cell(1) are
     * the fixed cells and cell(2) is the first product. Idling first lets pending binds run so the
     * holder exists.
     */
    private View cell(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position + 1).itemView;
    }

    @Test
    public void bannerCyclesAndGridCellsOpenProductsOrHomePages() {
        AppServer.waitFor("banner picture", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertEquals(0, banner.getCurrentItem());
        // Three seconds of looper time are enough for the banner to advance on its own from page 0
        // to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, banner.getCurrentItem());

        assertEquals("热门推荐", ((TextView) cell(0).findViewById(R.id.list_title)).getText().toString());
        assertEquals("快易借", ((TextView) cell(2).findViewById(R.id.list_title)).getText().toString());
        cell(2).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("PID"));
        assertEquals("http://lender-1.example/apply", details.getStringExtra("URL"));
        // A product cell click logs step 1 for its product and a request record with module 3,
        // location 3 and path /index/list.
        AppServer.waitForRecord("/api/static/url-log", "\"product_id\":\"1\"", "\"step\":1");
        AppServer.waitForRecord("/api/static/request", "\"product_id\":\"1\"", "\"module\":3", "\"location\":3", "\"path\":\"/index/list\"");

        // The fixed cells open the home tab: cell(1) selects its pager item 1 and cell(0) item 0.
        // The loans row is clicked between them to get back to the grid.
        HomeFrg homeFrg = AppServer.fragment(home, HomeFrg.class);
        cell(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!homeFrg.isHidden() && homeFrg.viewPager.getCurrentItem() == 1);
        home.findViewById(R.id.loans).performClick();
        cell(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!homeFrg.isHidden() && homeFrg.viewPager.getCurrentItem() == 0);
    }

    @Test
    public void pullRefreshesBannerAndGrid() {
        // The cell view and the request counts are taken before the pull, so the reload can later
        // be seen as the counts rising.
        View product = cell(2);
        long banners = AppServer.count("/api/index/banner "), grids = AppServer.count("/api/product/list {\"type\":\"7\",\"page\":1,\"pagesize\":30}");
        // A pull of 400 downward starts a refresh.
        AppServer.pull(find.findViewById(R.id.invitation_refresh01), 400);
        // the old cells and banner still open their products until the new lists arrive
        product.performClick();
        banner.getChildAt(0).performClick();
        assertEquals("3", shadowOf(home).getNextStartedActivity().getStringExtra("PID"));
        // Waits until the banner and grid requests have both been sent again since the counts
        // taken before the pull.
        AppServer.waitFor("reload", () -> AppServer.count("/api/index/banner ") > banners
                && AppServer.count("/api/product/list {\"type\":\"7\",\"page\":1,\"pagesize\":30}") > grids);
        // The new grid must again hold 16 items and have laid-out children.
        AppServer.waitFor("grid again", () -> grid.getAdapter().getItemCount() == 16 && grid.getChildCount() > 0);
        assertEquals(2, banner.getAdapter().getCount());
    }

    @Test
    public void aFailedFirstLoadIsRetriedByPulling() throws IOException {
        // The server is down before launch, so the first load fails. The finally block brings it
        // back up even if the wait throws.
        AppServer.setUp(false);
        View view;
        try {
            view = findTab(AppServer.launch(HomeActivity.class).get());
            AppServer.waitFor("no network", () -> view.findViewById(R.id.myaccount_include).getVisibility() == View.VISIBLE);
        } finally {
            AppServer.setUp(true);
        }
        RecyclerView list = view.findViewById(R.id.find_ry);
        // Each check of the condition pulls again, so the wait ends once any pull has filled the
        // grid.
        AppServer.waitFor("grid", () -> {
            AppServer.pull(view.findViewById(R.id.invitation_refresh01), 400);
            return list.getAdapter() != null;
        });
    }

    @Test
    public void aClickedBannerOpensItsProductPage() {
        banner.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("http://lender-3.example/apply", intent.getStringExtra("URL"));
        AppServer.waitForRecord("/api/static/request", "\"product_id\":\"3\"", "\"module\":1");
        String count = "/api/static/url-log {\"product_id\":\"3\",\"step\":1,";
        // Counted before the details screen is built, so that screen's own step-1 log shows as an
        // increase over the one the banner click logged.
        long before = AppServer.count(count);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        WebView web = details.findViewById(R.id.apply_web);
        assertEquals("http://lender-3.example/apply", shadowOf(web).getLastLoadedUrl());
        AppServer.waitFor("count from the product page", () -> AppServer.count(count) > before);
    }
}
