package com.lorvelia.libbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calvatia.physical.AppTest;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.lorvelia.libbase.bean.DownloadFile;
import com.lorvelia.libbase.downlaod.BaseDownloadService;
import com.lorvelia.libbase.downlaod.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** libbase.downlaod.DownloadService, which the app does not start: files are downloaded from the server with notifications. */
public class DownloadServiceTest extends AppTest {

    /**
     * Shared by completionShown and by the cancelAll between two downloads.
     */
    private final NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    @Before
    public void setUpOkDownload() {
        // Android creates the manifest's providers before the application; Robolectric leaves OkDownload's to the test
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.calvatia.physical.com.liulishuo.okdownload");
        // Registers block counts for the download dir with the shadow StatFs, so queries of its
        // space get non-zero figures.
        ShadowStatFs.registerStats(FileDir.getDownloadDir(), 1024, 1024, 1024);
    }

    private static DownloadFile file(String name, String url) {
        DownloadFile file = new DownloadFile();
        file.name = name;
        // A mutable list, so a test can append backup URLs after the main one.
        file.downloadUrl = new ArrayList<>(Collections.singletonList(url));
        return file;
    }

    /** Asks for the file as a caller does and runs the service with the intent it was started with. */
    private static DownloadService download(DownloadFile file) {
        BaseDownloadService.toDownloadService(RuntimeEnvironment.getApplication(), DownloadService.class, file);
        return started();
    }

    private static DownloadService started() {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails at once if the next started service is some other component.
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Delivers the recorded intent with flags 0 and start id 1.
        return Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1).get();
    }

    private boolean completionShown(String fileName) {
        return shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(fileName + "下载完成"));
    }

    /** A server of the test's own on loopback, each request answered on a thread of its own with the given body. */
    private static HttpServer loopback(Function<HttpExchange, String> body) throws IOException {
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length at the system
        // default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            byte[] bytes = body.apply(ex).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            boolean head = "HEAD".equals(ex.getRequestMethod());
            // A HEAD reply still advertises the body length in its header, but -1 sends no body. A
            // GET reply fixes the length before the bytes are written.
            ex.sendResponseHeaders(200, head ? -1 : bytes.length);
            if (!head) {
                ex.getResponseBody().write(bytes);
            }
            ex.close();
        });
        // A cached pool keeps one slow handler from holding up other requests.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http;
    }

    @Test
    public void savesUnderTheCallersNameAndAFileAlreadyThereEndsWithItsNotification() {
        // The server path names a version, but the file is saved under the caller's name.
        DownloadService service = download(file("体测更新包.apk", server.baseUrl() + "pe/apk/pe-1.1.0.apk"));
        waitUntil(() -> completionShown("体测更新包.apk") && shadowOf(service).isStoppedBySelf());
        File downloaded = new File(FileDir.getDownloadDir(), "体测更新包.apk");
        assertTrue(downloaded.isFile() && downloaded.length() > 0);

        // asked again, the completed file is not fetched again: it ends with its notification and the service stops
        manager.cancelAll();
        DownloadService again = download(file("体测更新包.apk", server.baseUrl() + "pe/apk/pe-1.1.0.apk"));
        waitUntil(() -> completionShown("体测更新包.apk") && shadowOf(again).isStoppedBySelf());
    }

    @Test
    public void theCallersHeadersReachTheMainUrl() throws Exception {
        // answers with the request's APP-PE-TOKEN header
        HttpServer echo = loopback(ex -> String.valueOf(ex.getRequestHeaders().getFirst("APP-PE-TOKEN")));
        try {
            // The URL is built from the loopback server's own port, so the request cannot reach
            // the shared test server.
            DownloadFile file = file("七年级1班跳绳成绩.txt", "http://127.0.0.1:" + echo.getAddress().getPort() + "/report");
            file.header = Collections.singletonMap("APP-PE-TOKEN", "token-of-t001");
            DownloadService service = download(file);
            waitUntil(() -> shadowOf(service).isStoppedBySelf());
            assertEquals("token-of-t001", new String(Files.readAllBytes(
                    new File(FileDir.getDownloadDir(), "七年级1班跳绳成绩.txt").toPath()), StandardCharsets.UTF_8));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void aBackupUrlIsFetchedOnlyAfterTheMainFailsAndTheServiceStopsWhenBothFilesHaveEnded() throws Exception {
        // each path answers with itself, the backup of the attendance only after a second; /gone answers 404
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer files = loopback(ex -> {
            asked.add(ex.getRequestURI().getPath());
            if (ex.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return ex.getRequestURI().getPath();
        });
        // /gone is more specific than /, so it takes that path and answers 404 with no body.
        files.createContext("/gone", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        try {
            String base = "http://127.0.0.1:" + files.getAddress().getPort();
            // The roster's main URL succeeds, so its backup /backup should never be asked for.
            DownloadFile roster = file("c702-roster.txt", base + "/main");
            roster.downloadUrl.add(base + "/backup");
            // The attendance's main URL returns 404, so its backup /slow is used, taking at least
            // a second.
            DownloadFile attendance = file("c703-attendance.txt", base + "/gone");
            attendance.downloadUrl.add(base + "/slow");
            BaseDownloadService.toDownloadService(RuntimeEnvironment.getApplication(), DownloadService.class,
                    new ArrayList<>(Arrays.asList(roster, attendance)));
            DownloadService service = started();
            // Stopping only after both files end is what makes the checks below hold. A stop after
            // the roster alone would come before the slow attendance file finished.
            waitUntil(() -> shadowOf(service).isStoppedBySelf());
            assertTrue(completionShown("c703-attendance.txt"));
            assertEquals("/slow", new String(Files.readAllBytes(
                    new File(FileDir.getDownloadDir(), "c703-attendance.txt").toPath()), StandardCharsets.UTF_8));
            // Backups are fetched only after the main URL fails.
            assertFalse(asked.contains("/backup"));
        } finally {
            files.stop(0);
        }
    }
}
