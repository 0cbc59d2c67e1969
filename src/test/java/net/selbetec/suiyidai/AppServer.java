package net.selbetec.suiyidai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Test helper: one stub server per JVM on a copy of stubs/server/data, the app's server setting
 * pointed at it before the app starts, the app's launcher entries, and waiting on the main looper.
 */
public final class AppServer {

    /**
     * Public so tests can inspect server.received and the port.
     */
    public static StubServer server;
    private static Path data;

    /**
     * Runs once per JVM. It must run before MyApplication is loaded, because SERVER is fixed at
     * class load.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // A temporary copy lets tests rewrite data files without touching the checked-in stubs.
        data = Files.createTempDirectory("stub-data");
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields a directory before its contents, so target directories exist
            // before files are copied into them.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Port 0 lets the system pick a free port, and port() reports the one actually chosen.
        server = new StubServer(0, data.toFile());
        server.start();
        // The trailing "/" is required for Retrofit base URLs. The port is known only after the
        // server has started.
        System.setProperty("suiyidai.server", "http://127.0.0.1:" + server.port() + "/");
    }

    /** stops the server, or starts it again on the same port */
    public static void setUp(boolean running) throws IOException {
        if (running) {
            server = new StubServer(server.port(), data.toFile());
            server.start();
        } else {
            server.stop();
        }
    }

    /**
     * Names are relative to the copied data directory.
     */
    public static File dataFile(String name) {
        return data.resolve(name).toFile();
    }

    public static void writeData(String name, String text) throws IOException {
        // Overwrites the copy, never the checked-in stub data.
        Files.write(data.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /** the activities the manifest lists for the launcher */
    public static List<String> launcherEntries() {
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** starts an activity the way the launcher does, after checking the manifest's launcher entry */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        // Fails the test if the manifest lacks the launcher entry, instead of starting an activity
        // users could not open.
        assertTrue(type.getName() + " has a launcher entry", launcherEntries().contains(type.getName()));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(RuntimeEnvironment.getApplication(), type.getName());
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type, main).setup();
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity checks report offline even though the
        // local server is still reachable.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** runs the main looper until the condition holds: replies come from OkHttp's threads */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            // Replies posted from OkHttp threads run only when the main looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads make progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** how many requests have arrived whose line starts so */
    public static long count(String start) {
        // Each received line starts with the request path, so a prefix selects one endpoint.
        return server.received.stream().filter(line -> line.startsWith(start)).count();
    }

    /** waits until a request to the path with all the given parts of its data or query has arrived */
    public static void waitForRecord(String path, String... parts) {
        // The space after the path keeps "/a" from matching "/ab".
        waitFor(path + " " + String.join(" ", parts), () -> server.received.stream()
                .anyMatch(line -> line.startsWith(path + " ") && Stream.of(parts).allMatch(line::contains)));
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not added");
    }

    /** a finger pulling the refresh layout by dy pixels */
    public static void pull(View layout, float dy) {
        // Down at the centre, halfway after 50 ms, and up at the full distance after 100 ms. For
        // example, dy 300 moves to y + 150 and then to y + 300.
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
