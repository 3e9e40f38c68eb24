/*
 * Points the media picker's two Glide engines at the server's captcha-image endpoint. One engine
 * loads into an ImageView; the other returns the path of a cached file. Each test uses its own
 * uuid, and the view test looks up the code the server records for that uuid. The cache engine
 * runs on a worker thread while the test waits on its future.
 */
package com.lorvelia.libbase;

import android.widget.ImageView;

import com.calvatia.physical.AppTest;
import com.lorvelia.core.engine.GlideCacheEngine;
import com.lorvelia.core.engine.GlideEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertArrayEquals;

/** core.engine.GlideEngine and GlideCacheEngine, the media picker's image engines: an image from the server is loaded into a view, or cached to a file. */
public class GlideEngineTest extends AppTest {

    @Test
    public void loadsAnImageIntoTheView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Glide waits for a target view to have a size before loading, so the view is laid out at
        // 120 by 40 first.
        view.layout(0, 0, 120, 40);
        String uuid = "glide-engine-example";
        GlideEngine.createGlideEngine().loadImage(RuntimeEnvironment.getApplication(),
                server.baseUrl() + "pe/api/mobile/getVCode/" + uuid, view);
        // A recorded code for this uuid shows the request reached the server, and a drawable shows
        // the image was set on the view.
        waitUntil(() -> server.captchaCode(uuid) != null && view.getDrawable() != null);
    }

    @Test
    public void cachesAnImageToAFile() throws Exception {
        String uuid = "glide-cache-example";
        // onCachePath returns its path synchronously. It runs on a worker thread while waitUntil
        // keeps the test thread polling.
        Future<String> path = Executors.newSingleThreadExecutor().submit(() -> GlideCacheEngine.createCacheEngine()
                .onCachePath(RuntimeEnvironment.getApplication(), server.baseUrl() + "pe/api/mobile/getVCode/" + uuid));
        waitUntil(path::isDone);
        byte[] png = Files.readAllBytes(new File(path.get()).toPath());
        // The file must begin with the PNG signature bytes 0x89 P N G, so the cached file holds
        // the image itself.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
    }
}
