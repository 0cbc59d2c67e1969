/*
 * Tests the mine tab of HomeActivity against the stub server: its rows, login, logout, settings
 * and feedback. Each test opens the tab in openMineTab. row() clicks a row, checks which activity
 * the click asked for and builds that activity from the recorded intent, since the intent is only
 * recorded and not run. Login state is read from the SPTool "token" entry and the header text.
 * login() submits a fixed phone and password and waits until LoginActivity finishes.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import net.selbetec.suiyidai.activity.AboutusActivity;
import net.selbetec.suiyidai.activity.FeedbackActivity;
import net.selbetec.suiyidai.activity.HomeActivity;
import net.selbetec.suiyidai.activity.LoginActivity;
import net.selbetec.suiyidai.activity.SettingActivity;
import net.selbetec.suiyidai.listener.BaseListener;
import net.selbetec.suiyidai.request.FeedbackRequest;
import net.selbetec.suiyidai.utils.LoadingDialog;
import net.selbetec.suiyidai.utils.SPTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    @Before
    public void openMineTab() {
        home = AppServer.launch(HomeActivity.class).get();
        home.findViewById(R.id.mine).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    private String header() {
        return ((TextView) home.findViewById(R.id.login_text)).getText().toString();
    }

    /** clicks a row of the tab and starts the screen it asks for */
    private <T extends Activity> T row(int id, Class<T> expected) {
        home.findViewById(id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private LoginActivity submitLogin(String phone, String password) {
        LoginActivity login = row(R.id.login_re, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    private void login() {
        LoginActivity login = submitLogin("13812345678", "123456");
        AppServer.waitFor("login", login::isFinishing);
        // Idling runs the work queued on the main thread after the login, so the header shows the
        // new state before a test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loggedOutRowsLeadToLoginTheCleaningDialogClosesAndAboutOpens() {
        assertEquals("点击登录", header());
        // While logged out, the feedback and setting rows both lead to LoginActivity instead of
        // their own screens.
        row(R.id.feedback, LoginActivity.class);
        row(R.id.setting, LoginActivity.class);

        home.findViewById(R.id.clean).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
        // The cleaning dialog closes within 2.5 seconds. A second click shows it again: still open
        // at 1.5 seconds, closed by 2.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(dialog.isShowing());
        home.findViewById(R.id.clean).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(again.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(again.isShowing());

        AboutusActivity about = row(R.id.aboutus, AboutusActivity.class);
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.aboutus_version)).getText().toString());
        about.findViewById(R.id.aboutus_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void loginShowsTheMaskedPhoneAndSettingsGetsThePhone() {
        login();
        // The middle four digits are masked: 13812345678 shows as 138****5678.
        assertEquals("138****5678", header());
        assertFalse(((String) SPTool.get(home, "token", "")).isEmpty());
        SettingActivity setting = row(R.id.setting, SettingActivity.class);
        assertEquals("13812345678", ((TextView) setting.findViewById(R.id.setting_phone)).getText().toString());
    }

    @Test
    public void badInputOrAWrongPasswordShowsAToastAndStaysLoggedOut() {
        // An empty phone and a ten-digit phone are both rejected with a toast before any request:
        // the login count stays where it was.
        long before = AppServer.count("/api/site/login ");
        assertFalse(submitLogin("", "123456").isFinishing());
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(submitLogin("1381234567", "123456").isFinishing());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppServer.count("/api/site/login "));

        // A well-formed phone with a wrong password does reach the server. The refusal toast
        // appears while the token stays empty and the header stays logged out.
        LoginActivity login = submitLogin("13812345678", "654321");
        AppServer.waitFor("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SPTool.get(home, "token", ""));
        assertEquals("点击登录", header());
    }

    @Test
    public void logoutForgetsTheTokenHereAndOnTheServer() {
        login();
        String token = (String) SPTool.get(home, "token", "");
        SettingActivity setting = row(R.id.setting, SettingActivity.class);
        setting.findViewById(R.id.setting_logout).performClick();
        assertTrue(setting.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("点击登录", header());
        assertEquals("", SPTool.get(home, "token", ""));
        AppServer.waitForRecord("/api/site/logout", token);

        // The old token is put back and used for a feedback request. Its failure callback must
        // fire, which shows the server no longer accepts that token.
        SPTool.put(home, "token", token);
        // A one-element array lets the anonymous listener set a flag that the wait's lambda can
        // read.
        boolean[] refused = new boolean[1];
        new FeedbackRequest().getFeedbackMethod(home, 1, "还行", new BaseListener() {
            @Override
            public void success() {
            }

            @Override
            public void failure() {
                refused[0] = true;
            }
        });
        AppServer.waitFor("refusal", () -> refused[0]);
    }

    @Test
    public void feedbackNeedsAnAnswerAndATextThenSendsThemAndCloses() {
        login();
        FeedbackActivity feedback = row(R.id.feedback, FeedbackActivity.class);
        long before = AppServer.count("/api/center/comment ");
        // Submitting without a choice, then with a choice but no text, each gives its own toast
        // and sends no comment request.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("您还没有选择", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.t2).performClick();
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("您还没有填写建议", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppServer.count("/api/center/comment "));

        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望额度再高一些");
        feedback.findViewById(R.id.feedback_submit).performClick();
        AppServer.waitFor("closed", feedback::isFinishing);
        // Choosing t2 is sent as type 2 together with the typed content.
        AppServer.waitForRecord("/api/center/comment", "\"type\":2", "\"content\":\"希望额度再高一些\"");
    }
}
