/*
 * Launches GuideActivity against the stub server and walks its three-page pager. A first back
 * press only shows the exit hint toast and keeps the activity. The button on the last page starts
 * WebActivity and finishes the guide.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import net.selbetec.suiyidai.activity.GuideActivity;
import net.selbetec.suiyidai.activity.WebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    @Test
    public void threePagesLastButtonOpensH5ShellFirstBackOnlyHints() {
        GuideActivity guide = AppServer.launch(GuideActivity.class).get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // onKeyDown is called directly with a back key-down event instead of going through
        // dispatch.
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(guide.isFinishing());

        pager.setCurrentItem(2);
        // The entry button is looked up only after the last page is selected, and the test waits
        // until it is in the hierarchy.
        AppServer.waitFor("last page", () -> guide.findViewById(R.id.btn_entry_now) != null);
        guide.findViewById(R.id.btn_entry_now).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
