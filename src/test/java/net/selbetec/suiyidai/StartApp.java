/*
 * Launches each activity that AppServer.launcherEntries names and prints the visible text of its
 * window and of any showing dialog. After each launch the main looper is idled 100 times with 20
 * ms sleeps, about two seconds in all, so server replies can reach the screen first. print walks
 * the view tree depth first, skipping views that are not shown or have no visible area, and marks
 * each ViewPager with its page.
 */
package net.selbetec.suiyidai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The start (not part of the default test run): the stub server, then each launcher entry of the
 * manifest started as a phone starts it, printing what its first screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    @Test
    public void start() throws Exception {
        for (String entry : AppServer.launcherEntries()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(entry);
            Activity activity = AppServer.launch(type).get();
            // Sleeping between idles lets work on other threads finish and post back, and the next
            // idle runs what it posted.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("== " + type.getSimpleName() + " ==");
            print(activity.getWindow().getDecorView());
            // Only dialogs still showing are printed, not every dialog ever shown.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    System.out.println("-- dialog --");
                    print(dialog.getWindow().getDecorView());
                }
            }
        }
    }

    private static void print(View view) {
        // A view that is not shown or has no visible rectangle is skipped together with its whole
        // subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            // Pages are printed counting from one: item 0 of a 3-page adapter prints as "[page 1
            // of 3]".
            System.out.println("[page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + "]");
        }
        // Empty texts are left out so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
