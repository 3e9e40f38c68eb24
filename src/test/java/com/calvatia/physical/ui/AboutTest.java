/*
 * Exercises the About screen: its version line, an update found on the test server and downloaded
 * by AppUpdateService through to the installer intent, a download cut off part way, a server that
 * reports no update, and the privacy page. Most tests reach About through openAbout, which logs in
 * on the given server and walks through the Me tab. The broken-download test skips the login and
 * starts the service directly with a DownloadFile it builds itself.
 */
package com.calvatia.physical.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatia.physical.AppTest;
import com.calvatia.physical.R;
import com.calvatia.physical.ui.user.LoginActivity;
import com.calvatia.physical.ui.user.PrivateActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorvelia.core.services.AppUpdateService;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.lorvelia.libbase.FileDir;
import com.lorvelia.libbase.bean.DownloadFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import standin.SchoolServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About with its version and the update download, and the privacy page. */
public class AboutTest extends AppTest {

    /** Logs in as t001 on the given server from the launcher and opens About from the Me tab. */
    private AboutActivity openAbout(SchoolServer on) throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.mCountEditText)).setText("t001");
        ((EditText) login.findViewById(R.id.pswEditText)).setText("123456");
        // The captcha id from before the click lets the wait tell a new captcha request apart from
        // an earlier one.
        String before = on.lastCaptchaUuid();
        login.findViewById(R.id.checkCodeTv).performClick();
        waitUntil(() -> on.lastCaptchaUuid() != null && !on.lastCaptchaUuid().equals(before));
        ((EditText) login.findViewById(R.id.checkCodeEditText)).setText(on.captchaCode(on.lastCaptchaUuid()));
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(login::isFinishing);
        // After a successful login the login screen finishes and starts the main screen, which
        // next then takes from its started intent.
        MainActivity main = next(login, MainActivity.class);
        waitUntil(() -> dialog() == null); // the course tab has loaded
        main.findViewById(R.id.item3).performClick();
        waitUntil(() -> main.findViewById(R.id.aboutItem) != null);
        main.findViewById(R.id.aboutItem).performClick();
        return next(main, AboutActivity.class);
    }

    @Test
    public void newerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        AboutActivity about = openAbout(server);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());

        about.findViewById(R.id.checkUpdateFrameLayout).performClick();
        // The update check asks the server in the background, so the test waits until the dialog
        // text shows that a newer version was reported.
        waitUntil(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("当前有新版本安装包,是否进行更新?"));
        click(dialog().getWindow().getDecorView(), "确认");

        // Confirming starts AppUpdateService. Robolectric only records that start, so the test
        // builds the service and runs its command itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());
        // Android creates the manifest's providers before the application; Robolectric leaves OkDownload's to the test
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.calvatia.physical.com.liulishuo.okdownload");
        // a device with free space on its storage (Robolectric's StatFs reports none)
        ShadowStatFs.registerStats(FileDir.getDownloadDir(), 1024, 1024, 1024);
        // Start id 1 runs the download. waitUntil keeps the main looper turning until the service
        // hands the finished file on by starting a view activity with the package type.
        Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        // Filtering on the name prefix and the .apk suffix picks out only the packages this
        // download saved, and exactly one must exist.
        File[] apks = FileDir.getDownloadDir().listFiles((dir, name) -> name.startsWith("体育与健康_") && name.endsWith(".apk"));
        assertEquals(1, apks.length);
        // The file name is compared through Uri.encode because the intent's URI holds the name in
        // encoded form.
        assertTrue(install[0].getData().toString().endsWith(Uri.encode(apks[0].getName())));
        // Opening the file as a zip and finding the entry shows the whole package arrived, not a
        // cut-off or empty file.
        try (ZipFile zip = new ZipFile(apks[0])) {
            assertNotNull(zip.getEntry("placeholder.txt"));
        }

        // started again for the same file, which the caller always wants fresh, the stored copy is fetched anew
        Files.write(apks[0].toPath(), new byte[(int) apks[0].length()]);
        Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 2);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // The zeros written over the file keep its length, so a readable zip that contains the
        // entry can only come from a second, fresh download.
        try (ZipFile zip = new ZipFile(apks[0])) {
            assertNotNull(zip.getEntry("placeholder.txt"));
        }
    }

    @Test
    public void aFailedUpdateDownloadLeavesOnlyItsErrorNotification() throws Exception {
        // sends the start of the package, then drops the connection a second later
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The response promises 100000 bytes but sends only 1000, then closes after a second, so
        // the client sees a body that ends early.
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 100_000);
            ex.getResponseBody().write(new byte[1000]);
            ex.getResponseBody().flush();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ex.close();
        });
        // With a thread pool, a request that arrives while an earlier handler sleeps is still
        // served.
        broken.setExecutor(Executors.newCachedThreadPool());
        broken.start();
        try {
            // Same provider and free-space set-up as the successful update test, because this test
            // starts the service without logging in.
            Robolectric.setupContentProvider(OkDownloadProvider.class, "com.calvatia.physical.com.liulishuo.okdownload");
            ShadowStatFs.registerStats(FileDir.getDownloadDir(), 1024, 1024, 1024);
            DownloadFile file = new DownloadFile();
            file.downloadUrl = new ArrayList<>(Collections.singletonList(
                    "http://127.0.0.1:" + broken.getAddress().getPort() + "/pe-1.1.0.apk"));
            file.name = "体育与健康_1.apk";
            file.alwaysDownloadIfExist = true;
            file.saveFileParentPath = FileDir.getDownloadDir().getAbsolutePath();
            // The started-service intent that this call leaves behind is taken on the next line
            // and run by hand.
            AppUpdateService.toAppUpdateService(file);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
            ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
            waitUntil(() -> notifications.getAllNotifications().stream().anyMatch(n -> "体育与健康_...下载失败".equals(
                    String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
            // Exactly one notification remains, the failure one matched above, with nothing else
            // beside it.
            assertEquals(1, notifications.size());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void noHigherVersionShowsNoNewVersion() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode data;
        // The server's data file is read from the test resources and its app_version entry is set
        // to unavailable, and a second server on a free port serves the edited copy.
        try (InputStream in = SchoolServer.class.getResourceAsStream("/standin/school.json")) {
            data = (ObjectNode) mapper.readTree(in);
        }
        ((ObjectNode) data.get("app_version")).put("available", false);
        File copy = Files.createTempFile("school", ".json").toFile();
        copy.deleteOnExit();
        mapper.writeValue(copy, data);
        SchoolServer noUpdate = SchoolServer.start(0, copy.getPath());
        // The app takes its server address from this property, so it points at the second server
        // for this test and is set back in finally so later tests reach the shared server.
        System.setProperty("pe.base.url", noUpdate.baseUrl());
        try {
            AboutActivity about = openAbout(noUpdate);
            about.findViewById(R.id.checkUpdateFrameLayout).performClick();
            // With no update the app shows a toast, and the next line checks that no dialog
            // appeared as well.
            waitUntil(() -> "暂无新版本".equals(toast()));
            assertNull(dialog());
        } finally {
            System.setProperty("pe.base.url", server.baseUrl());
            noUpdate.stop();
        }
    }

    @Test
    public void privacyLinkOpensThePolicy() throws Exception {
        AboutActivity about = openAbout(server);
        // The privacy entry starts PrivateActivity, whose page must show both the heading and the
        // full policy string resource.
        about.findViewById(R.id.ysFL).performClick();
        PrivateActivity page = next(about, PrivateActivity.class);
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.contains("隐私政策"));
        assertTrue(shown.contains(page.getString(R.string.private_policy)));
    }
}
