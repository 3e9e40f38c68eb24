package com.lorvelia.libbase;

import android.widget.ImageView;

import com.calvatia.physical.AppTest;
import com.lorvelia.core.engine.GlideEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** core.engine.GlideEngine, the media picker's image engine: an image from the server is loaded into a view. */
public class GlideEngineTest extends AppTest {

    @Test
    public void loadsAnImageIntoTheView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 120, 40);
        String uuid = "glide-engine-example";
        GlideEngine.createGlideEngine().loadImage(RuntimeEnvironment.getApplication(),
                server.baseUrl() + "pe/api/mobile/getVCode/" + uuid, view);
        waitUntil(() -> server.captchaCode(uuid) != null && view.getDrawable() != null);
    }
}
