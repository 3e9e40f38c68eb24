/*
 * Writes a small file into the download dir and asks IntentUtil for an intent that opens it. The
 * intent's data must be a content URI under the BaseFileProvider authority. Reading that URI back
 * through the content resolver shows that the provider maps it to the file on disk.
 */
package com.lorvelia.libbase;

import android.content.Intent;
import android.net.Uri;

import com.calvatia.physical.AppTest;
import com.lorvelia.libbase.util.IntentUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** core.provider.BaseFileProvider, reached through IntentUtil: a downloaded file is opened through a content URI. */
public class FileProviderTest extends AppTest {

    @Test
    public void openFileIntentServesTheFileThroughTheProvider() throws Exception {
        File file = new File(FileDir.getDownloadDir(), "成绩.txt");
        Files.write(file.toPath(), "体测".getBytes(StandardCharsets.UTF_8));
        Intent intent = IntentUtil.getOpenFileIntent(file);
        Uri uri = intent.getData();
        // A content URI rather than a file URI, so the file is reached only through the provider.
        assertEquals("content", uri.getScheme());
        assertEquals("com.calvatia.physical.BaseFileProvider", uri.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // The bytes must match what was written, decoded as UTF-8.
            assertEquals("体测", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
