package com.galsavel.oskar.warframeprices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helper: a local price server reached through the proxy properties, and waits on the app. */
class AppTestSupport {
    static final String DATA_PATH = "/api/ducatsorplat/v2/ItemPriceData.json";
    static HttpServer server;
    /** What the server answers next: a status, then a body; statuses listed first are used once each. */
    static final List<Integer> statuses = new ArrayList<>();
    static volatile String body;
    static final AtomicInteger requests = new AtomicInteger();

    static String sampleData() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/ItemPriceData.json")), StandardCharsets.UTF_8);
    }

    /** Starts the server once, points the JVM's HTTP proxy at it and serves the sample data. */
    static void serve(String data) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.incrementAndGet();
                int status;
                synchronized (statuses) {
                    status = statuses.isEmpty() ? 200 : statuses.remove(0);
                }
                if (!exchange.getRequestURI().getPath().equals(DATA_PATH)) {
                    status = 404;
                }
                byte[] bytes = (status == 200 ? body : "not here").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        statuses.clear();
        requests.set(0);
        body = data;
    }

    /** Fresh app state: static settings back to their start values. */
    static void reset() {
        MainActivity.sortOrder = MainActivity.SortOrder.TITLEUP;
        MainActivity.filterSettings = new RelicList();
        MainActivity.dataChanged = false;
        MainActivity.selectedItem = null;
    }

    /** Idles the main looper while background tasks run, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts MainActivity and waits until its list shows items, or the failure toast shows. */
    static MainActivity start() throws Exception {
        ShadowToast.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String failed = activity.getString(R.string.plat_data_update_failed_toast);
        waitFor(() -> activity.itemAdapter.getCount() > 0 || failed.equals(toast()));
        return activity;
    }

    /** Sets up the screen that the activity started last, which must be the given one. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list's data rows as the screen shows them: name, ducats, platinum, ducats per platinum. */
    static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.custom_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.itemAdapter.getCount(); i++) {
            View row = activity.itemAdapter.getView(i, null, list);
            rows.add(text(row, R.id.title) + " | " + text(row, R.id.ducats) + " | " + text(row, R.id.platinum)
                    + " | " + text(row, R.id.ducperplat));
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
