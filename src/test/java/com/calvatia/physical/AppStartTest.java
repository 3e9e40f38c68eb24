/*
 * Checks that the application named in the manifest is the one Robolectric started, that its
 * start-up registers both expected notification channels, and that the first-run flag outlives a
 * restart. The restart goes through AppTest.restartApp, which clears the singletons and runs
 * onCreate again over the same stored files.
 */
package com.calvatia.physical;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The application starts from the manifest and loads its stored state. */
public class AppStartTest extends AppTest {

    @Test
    public void startsFromManifestWithChannelsAndStoredState() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        List<String> channels = new ArrayList<>();
        // Channel names are gathered as strings so that a failing assertion prints every channel
        // that was found.
        for (NotificationChannel channel : RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class).getNotificationChannels()) {
            channels.add(channel.getName().toString());
        }
        assertTrue(channels.toString(), channels.contains("默认通知") && channels.contains("下载通知"));
        assertTrue(AppData.instance().isFirstRun);

        // The flag is set before the restart and read after it, which shows it was written to
        // storage and not only held in the AppData instance that the restart clears.
        AppData.instance().setIsFirstRun(false);
        restartApp();
        assertFalse(AppData.instance().isFirstRun);
        // No login has happened, so no teacher id is stored and the getter returns an empty string
        // rather than null.
        assertEquals("", AppData.instance().getTeacherId());
    }
}
