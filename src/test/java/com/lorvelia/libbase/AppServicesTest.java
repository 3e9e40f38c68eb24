/*
 * Checks two services the application sets up when it starts. One is a connectivity broadcast
 * turned into a network message on GlobalMessageManager. The other is LogUtil's disk log together
 * with the default uncaught-exception handler, which writes crash files. The network test grants
 * the permissions first, then restarts the app, and only then registers its interceptor and sends
 * the broadcast. The log test writes one line and one crash, then reads both back from disk.
 */
package com.lorvelia.libbase;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.calvatia.physical.AppTest;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.GlobalMessageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Network-change messages, and logging and crash capture, from the application's start. */
public class AppServicesTest extends AppTest {

    @Test
    public void connectivityBroadcastBecomesANetworkMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        restartApp();
        List<Bundle> received = new ArrayList<>();
        // Keeps only the data bundles of network-type events; events of other types are passed
        // over.
        GlobalMessageManager.getInstance().registerMessageInterceptor(event -> {
            if (event.eventType() == GlobalMessageManager.MSG_TYPE_NETWORK) {
                received.add(event.eventData());
            }
            return false;
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivery is not synchronous with sendBroadcast, so the test polls until the first bundle
        // is recorded.
        waitUntil(() -> !received.isEmpty());
        assertTrue(received.get(0).getBoolean("network_is_connection"));
        assertTrue(received.get(0).containsKey("network_type"));
    }

    @Test
    public void logsAndCrashesLandOnDiskAndReadBack() throws Exception {
        LogUtil.init();
        LogUtil.saveLogToDisk("体测日志 42");
        // Calls the process-wide default handler directly instead of letting an exception escape,
        // so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("崩溃测试"));

        // The log file is found by today's year, month and day taken from Joda time.
        File logFile = LogUtil.queryLogFile(org.joda.time.DateTime.now().getYear(),
                org.joda.time.DateTime.now().getMonthOfYear(), org.joda.time.DateTime.now().getDayOfMonth());
        assertNotNull(logFile);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(logFile)) {
            // The file on disk is not read as plain text; decryptLog writes its readable bytes
            // into out, which are then decoded as UTF-8.
            LogUtil.decryptLog(in, out);
        }
        String log = new String(out.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("体测日志 42") && log.contains("崩溃测试"));
        // Exactly one crash file is expected, namely the one the handler call above produced.
        File[] crashes = FileDir.getCrashDir().listFiles();
        assertEquals(1, crashes.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8)
                .contains("IllegalStateException: 崩溃测试"));
    }
}
