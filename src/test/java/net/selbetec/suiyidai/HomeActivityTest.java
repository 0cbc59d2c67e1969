/*
 * Checks that HomeActivity shows its tab fragments in R.id.frame one at a time by hiding the
 * others. Returning to a tab must reuse the same fragment and view, and opening a tab sends its
 * log request to the stub server. shown() finds the single visible fragment in the frame, so both
 * tests fail if two tabs are visible at once.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import net.selbetec.suiyidai.activity.HomeActivity;
import net.selbetec.suiyidai.fragment.FindFragment;
import net.selbetec.suiyidai.fragment.HomeFrg;
import net.selbetec.suiyidai.fragment.MineFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    /**
     * Returns null when no fragment in the frame is visible, and fails on a second visible one.
     */
    private static Fragment shown(HomeActivity home) {
        Fragment shown = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.frame && !fragment.isHidden()) {
                assertEquals("one tab shown", null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void threeTabsSwitchByHidingAndLogTheirInterfaces() {
        HomeActivity home = AppServer.launch(HomeActivity.class).get();
        AppServer.waitForRecord("/api/static/log", "\"path\":\"/home/index \"");
        Fragment first = shown(home);
        assertTrue(first instanceof HomeFrg);
        View firstView = first.getView();

        // executePendingTransactions applies each tab switch before shown() is read.
        home.findViewById(R.id.loans).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(home) instanceof FindFragment);
        assertTrue(first.isHidden());
        AppServer.waitForRecord("/api/static/log", "\"path\":\"/index/list\"");

        home.findViewById(R.id.mine).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(home) instanceof MineFragment);

        home.findViewById(R.id.homePage).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        // The same fragment and the same view show that the home tab was hidden and shown again,
        // not replaced or rebuilt.
        assertSame(first, shown(home));
        assertSame(firstView, first.getView());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aRecreatedHomeShowsOneTab() {
        ActivityController<HomeActivity> controller = AppServer.launch(HomeActivity.class);
        // recreate() destroys the activity and builds it again. The fragments restored with it
        // must still leave exactly one tab shown, the home tab.
        controller.recreate();
        assertTrue(shown(controller.get()) instanceof HomeFrg);
    }
}
