package com.lorvelia.libbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calvatia.physical.AppTest;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.lorvelia.libbase.bean.DownloadFile;
import com.lorvelia.libbase.downlaod.BaseDownloadService;
import com.lorvelia.libbase.downlaod.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** libbase.downlaod.DownloadService, which the app does not start: a file is downloaded from the server with a notification. */
public class DownloadServiceTest extends AppTest {

    @Test
    public void downloadsTheFileAndNotifiesItsCompletion() {
        DownloadFile file = new DownloadFile();
        file.name = "pe-1.1.0.apk";
        file.downloadUrl = new java.util.ArrayList<>(Collections.singletonList(server.baseUrl() + "pe/apk/pe-1.1.0.apk"));
        file.mimeType = "application/vnd.android.package-archive";
        BaseDownloadService.toDownloadService(RuntimeEnvironment.getApplication(), DownloadService.class, file);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Android creates the manifest's providers before the application; Robolectric leaves OkDownload's to the test
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.calvatia.physical.com.liulishuo.okdownload");
        ShadowStatFs.registerStats(FileDir.getDownloadDir(), 1024, 1024, 1024);
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("下载完成")));
        File downloaded = new File(FileDir.getDownloadDir(), "pe-1.1.0.apk");
        assertTrue(downloaded.isFile() && downloaded.length() > 0);
    }
}
