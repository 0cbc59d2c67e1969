/*
 * Exercises the app's update offer against the local AppServer. Screens fetch a version file, show
 * an update dialog when it offers a higher version, and on OK start UpdateService, which downloads
 * the APK and opens the package installer. The first test follows that whole path from
 * WebActivity. The second test checks that HomeActivity also offers the update. It then checks
 * that no dialog appears for a screen that has already been left, for a version lowered to 1, or
 * for a deleted version file, counting the version requests each time. The shared version file is
 * restored in a finally block, so test order doesn't matter.
 */
package net.selbetec.suiyidai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import net.selbetec.suiyidai.activity.HomeActivity;
import net.selbetec.suiyidai.activity.WebActivity;
import net.selbetec.suiyidai.service.UpdateService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Path inside the server's data folder; it gives both the expected download address and the
     * bytes the downloaded copy must match.
     */
    private static final String APK = "apk-version/suiyidai-1.1.0.apk";

    @BeforeClass
    public static void startServer() throws IOException {
        AppServer.start();
    }

    /** waits for the update dialog and presses its OK */
    private static void acceptOffer() {
        // The dialog only appears after the version request has been answered, so it is polled for
        // rather than asserted at once.
        AppServer.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click on the main looper, so the started service is recorded
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHigherVersionInTheH5ShellDownloadsTheFileAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WebActivity.class).setup();
        acceptOffer();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // The offer passes the download address, built from the server's live port and the APK
        // path, and the version name as extras.
        assertEquals("http://127.0.0.1:" + AppServer.server.port() + "/" + APK, start.getStringExtra("DownLoadUrl"));
        assertEquals("1.1.0", start.getStringExtra("versionName"));

        // Robolectric only records the service start, so the test builds the service from that
        // intent itself and calls startCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // A one-element array lets the lambda keep the intent it polled for;
        // getNextStartedActivity removes it from the queue, so asking again would give null.
        Intent[] installer = new Intent[1];
        AppServer.waitFor("installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // the FileProvider's "update" path is the app's files/update folder
        assertEquals("content://net.selbetec.suiyidai.fileprovider/update/suiyidai_1.1.0.apk", installer[0].getData().toString());
        // A byte-for-byte comparison with the served file, so a truncated or altered download
        // fails.
        assertArrayEquals(Files.readAllBytes(AppServer.dataFile(APK).toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "update/suiyidai_1.1.0.apk").toPath()));
    }

    @Test
    public void theHomeTabOffersAHigherVersionButNotAnEqualOneAMissingOneOrOneForALeftScreen() throws Exception {
        HomeActivity home = AppServer.launch(HomeActivity.class).get();
        acceptOffer();
        assertEquals(UpdateService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

        File ssd = AppServer.dataFile("apk-version/ssd.json");
        String higher = new String(Files.readAllBytes(ssd.toPath()), "UTF-8");
        // Each run starts two screens, one version check each, which is why noOffer expects 2
        // here.
        Runnable both = () -> {
            Robolectric.buildActivity(WebActivity.class).setup();
            AppServer.launch(HomeActivity.class);
        };
        try {
            // Clears the dialog accepted above, so noOffer's assertNull sees only dialogs shown
            // after this point.
            ShadowAlertDialog.reset();
            // The screen is destroyed straight after start: its check still reaches the server,
            // but no dialog may follow.
            noOffer(() -> Robolectric.buildActivity(HomeActivity.class).create().start().stop().destroy(), 1);
            // This only lowers the version if the file holds exactly `"versionNum": 2` with that
            // spacing; otherwise the text is rewritten unchanged and a dialog would appear.
            AppServer.writeData("apk-version/ssd.json", higher.replace("\"versionNum\": 2", "\"versionNum\": 1"));
            noOffer(both, 2);
            ssd.delete();
            noOffer(both, 2);
        } finally {
            AppServer.writeData("apk-version/ssd.json", higher);
        }
    }

    /** starts screens, waits for their version checks and sees no update offered */
    private static void noOffer(Runnable start, int checks) throws InterruptedException {
        // The trailing space matches requests recorded as the path followed by a space and the
        // query.
        long before = AppServer.count("/apk-version/ssd.json ");
        start.run();
        AppServer.waitFor("version checks", () -> AppServer.count("/apk-version/ssd.json ") == before + checks);
        // The reply is handled after the request is counted, so about 300 ms of looper runs (30
        // rounds of 10 ms) give a late dialog time to appear before asserting none did.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
