/*
 * Shared helpers for the Robolectric tests. A JDK HttpServer, started on first use, serves a temp
 * folder as the video server, and its address goes into the polyv.server system property.
 * serveVideo writes the info JSON and the file a test wants into that folder. row and rows write
 * and read PolyvDownloadInfo rows through GreenDaoManager, and list finds a fragment's
 * ExpandableListView. waitUntil runs the main looper while polling a condition, and clearDownloads
 * opens the gate and drops the downloaders of VIDS.
 */
package com.galbelia.edu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.galbelia.edu.database.GreenDaoManager;
import com.galbelia.edu.entitys.PolyvDownloadInfo;
import com.galbelia.edu.polyv.activity.OffCourseActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** A local Polyv server over a temp folder, store rows, and waiting on the main looper. */
class TestSupport {
    /**
     * The vids that clearDownloads forgets; a downloader for any other vid stays registered.
     */
    static final String[] VIDS = {"v1", "v2", "v3"};
    /** Video files are sent only once this is open. */
    static volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * The served folder; a non-null value also marks the server as started, so it starts once for
     * as long as this class stays loaded.
     */
    private static File root;

    static synchronized void startServer() throws Exception {
        // This check sits inside a synchronized method, so concurrent first calls still start only
        // one server.
        if (root != null) {
            return;
        }
        root = Files.createTempDirectory("polyv").toFile();
        // Port 0 lets the system pick a free port, which is read back below for the property.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The URI path is resolved under root, so /videojson/v1.json maps to
            // root/videojson/v1.json.
            File file = new File(root, exchange.getRequestURI().getPath());
            try {
                if (exchange.getRequestURI().getPath().startsWith("/video/")) {
                    // Video requests block here until gate opens, which lets a test hold a
                    // download in progress by assigning a latch with count 1. The initial latch
                    // has count 0, so by default requests pass straight through.
                    gate.await();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file answers 404 and an empty file answers 200, both with no body. With
            // HttpServer, -1 means no response body, while 0 would mean a chunked body of unknown
            // length.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A thread pool, so that a request blocked on gate does not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("polyv.server", "http://localhost:" + server.getAddress().getPort());
    }

    /** Serves the video's info with dfNum bitrates and, when fileBytes > 0, its file at bitrate. */
    static void serveVideo(String vid, int dfNum, int bitrate, int fileBytes) throws Exception {
        startServer();
        new File(root, "videojson").mkdirs();
        new File(root, "video").mkdirs();
        // Bitrate r gets size r*1000 bytes, so dfNum 3 gives [1000,2000,3000]. A dfNum below 2
        // still lists 1000 alone.
        StringBuilder sizes = new StringBuilder("1000");
        for (int rate = 2; rate <= dfNum; rate++) {
            sizes.append(',').append(rate * 1000);
        }
        // The duration is always 12.5, and the listed sizes are not tied to fileBytes, so a served
        // file can differ in length from its listed size.
        Files.write(new File(root, "videojson/" + vid + ".json").toPath(),
                ("{\"vid\":\"" + vid + "\",\"duration\":\"12.5\",\"df_num\":" + dfNum + ",\"filesize\":[" + sizes + "]}").getBytes());
        if (fileBytes > 0) {
            // The file is named vid_bitrate.mp4 under video, the path that downloads request.
            Files.write(new File(root, "video/" + vid + "_" + bitrate + ".mp4").toPath(), new byte[fileBytes]);
        }
    }

    /**
     * Inserts a row whose section id is s followed by the vid without its first character, so v2
     * gives s2. The row has bitrate 1, total and filesize 100, and percent 100 when finished or 0
     * otherwise. It goes through a new DAO session, so screens built afterwards see it.
     */
    static PolyvDownloadInfo row(String vid, String courseId, int sectionSort, String duration, boolean finished) {
        PolyvDownloadInfo info = new PolyvDownloadInfo();
        info.setVid(vid);
        info.setCourseId(courseId);
        info.setCourseName("course " + courseId);
        info.setSectionId("s" + vid.substring(1));
        info.setSectionName("section " + vid);
        info.setImageUrl("http://localhost/" + courseId + ".png");
        info.setDuration(duration);
        info.setSectionSort(sectionSort);
        info.setBitrate(1);
        info.setTotal(100);
        info.setFilesize(100);
        info.setPercent(finished ? 100 : 0);
        GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao().insert(info);
        return info;
    }

    static List<PolyvDownloadInfo> rows() {
        // Every row, ordered by vid; the SQL tail is passed as written with no arguments.
        return GreenDaoManager.getInstance().queryDownloadCourseSql("order by VID", null);
    }

    /**
     * Returns the view of the first fragment of that type, which must itself be the list. It
     * throws an AssertionError when the activity holds no such fragment.
     */
    static ExpandableListView list(OffCourseActivity activity, Class<?> fragmentType) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragmentType.isInstance(fragment)) {
                return (ExpandableListView) fragment.getView();
            }
        }
        throw new AssertionError("no " + fragmentType);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit. Each round first runs the main looper's queued tasks, because
        // background work posts its results there, then checks the condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is checked only after a false result, so the condition gets one last
            // look after the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Downloaders are kept across tests, like the SDK's: forget those of the test. */
    static void clearDownloads() {
        // Releases any request blocked on the current latch. The gate then stays open until a test
        // assigns a new latch.
        gate.countDown();
        for (String vid : VIDS) {
            // Only bitrates 1 to 3 are cleared, so a downloader at a higher bitrate stays
            // registered.
            for (int bitrate = 1; bitrate <= 3; bitrate++) {
                PolyvDownloaderManager.clearPolyvDownload(vid, bitrate);
            }
        }
    }
}
