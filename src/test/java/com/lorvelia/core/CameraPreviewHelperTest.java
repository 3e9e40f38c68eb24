package com.lorvelia.core;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.calvatia.physical.AppTest;
import com.lorvelia.core.helper.CameraPreviewHelper;
import com.lorvelia.core.helper.SensorController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** core.helper.CameraPreviewHelper on Robolectric's camera: the preview runs on a SurfaceView and hands on its frames. */
public class CameraPreviewHelperTest extends AppTest {

    @Test
    public void previewRunsOnTheSurfaceAndHandsOnFrames() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Robolectric keeps each camera's parameters by its id: the back camera's sizes, focus modes and zoom
        Camera.Parameters back = Camera.open(0).getParameters();
        shadowOf(back).initSupportedPreviewSizes();
        for (int[] size : new int[][]{{640, 480}, {320, 180}, {640, 360}, {1280, 720}}) {
            shadowOf(back).addSupportedPreviewSize(size[0], size[1]);
        }
        shadowOf(back).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        back.set("zoom-supported", "true");
        back.set("max-zoom", 3);
        CameraPreviewHelper helper = CameraPreviewHelper.getInstance();
        byte[][] frame = {null};
        helper.setActionListenr(data -> frame[0] = data);
        SurfaceView view = openOn(helper, true);

        Camera camera = camera(helper);
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(view.getHolder(), shadowOf(camera).getPreviewDisplay());
        // the 270x480 view: the sizes of its ratio, the first at least as wide as the view (heights are widths upright)
        assertEquals(640, shadowOf(camera.getParameters()).getPreviewWidth());
        assertEquals(360, shadowOf(camera.getParameters()).getPreviewHeight());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
        byte[] nv21 = new byte[640 * 360 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(nv21);
        assertSame(nv21, frame[0]);

        // zoom a step, then up to the camera's maximum; a touch focuses on the 24dp box ending at the touch point,
        // mapped to the camera's -1000..1000
        helper.adjustCameraZoom(true);
        assertEquals(1, camera.getParameters().getZoom());
        helper.adjustCameraZoom(5);
        assertEquals(3, camera.getParameters().getZoom());
        helper.touchFocus(new Point(100, 200));
        assertEquals(new Rect(-438, -267, -260, -167), camera.getParameters().getFocusAreas().get(0).rect);

        helper.destroy();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
    }

    /** The camera facing the way asked for is opened by its id: on a device with a front camera only, then listing it first. */
    @Test
    public void theCameraFacingTheWayAskedForIsOpened() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraPreviewHelper helper = CameraPreviewHelper.getInstance();
        openOn(helper, false);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(helper)).isPreviewing());
        helper.destroy();

        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        openOn(helper, true);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /** Starts an activity showing a 270x480 SurfaceView, hands both to the helper and lets the surface be created. */
    private static SurfaceView openOn(CameraPreviewHelper helper, boolean backCamera) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        SurfaceView view = new SurfaceView(activity);
        root.addView(view, new FrameLayout.LayoutParams(270, 480));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        helper.init(activity, view, backCamera);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return view;
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The camera the helper opened. */
    private static Camera camera(CameraPreviewHelper helper) throws Exception {
        Field field = CameraPreviewHelper.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(helper);
    }

    /** The helper, its sensor controller and the cameras belong to one test's device. */
    @After
    public void dropCamera() throws Exception {
        ShadowCamera.clearCameraInfo();
        for (Class<?> type : new Class<?>[]{CameraPreviewHelper.class, SensorController.class}) {
            Field field = type.getDeclaredField(type == SensorController.class ? "mInstance" : "mHelper");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
