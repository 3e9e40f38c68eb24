/*
 * Runs a Camera preview on a SurfaceView and hands each NV21 preview frame to an optional
 * listener, with touch focus, sensor-driven autofocus, zoom and orientation handling. One shared
 * instance is created lazily. init must register with the holder before the surface is created,
 * because surfaceCreated is what opens and configures the camera, enables the orientation listener
 * and starts the preview; surfaceDestroyed stops, releases and disables them. cameraIsInit and
 * cameraIsPreView track the camera's state so that start, stop and release run only when they
 * apply. Orientation events update both the picture rotation and the display orientation, and
 * touchFocus uses the display orientation to map touches into sensor coordinates.
 */
package com.lorvelia.core.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.lorvelia.libbase.log.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraPreviewHelper implements SurfaceHolder.Callback,
        Camera.PreviewCallback, SensorController.CameraFocusListener {

    private static final String TAG = "CameraPreviewHelper";

    protected Context mContext;

    private SurfaceHolder mHolder;

    private SurfaceView mSurfaceView;

    private Camera mCamera;

    private Activity mActivity;

    /**
     * Set only after Camera.open and parameter setup succeed; cleared in releaseCamera.
     */
    private boolean cameraIsInit = false;

    /**
     * True between startPreview and stopPreview, so stopPreView never stops a preview that was not
     * started.
     */
    private boolean cameraIsPreView = false;

    // 是否开启后置相机
    private boolean isOpenBackCamera = true;
    // The angle last given to setDisplayOrientation
    private int displayOrientation;

    // id of the camera facing that way, found by hasCamera
    private int cameraId;

    /**
     * View size in pixels, read when the camera is initialized; both the preview size choice and
     * the touch-focus mapping divide by these.
     */
    private float surfaceViewWidth;

    private float surfaceViewHeight;

    private OnActionListener mActionListener;

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile CameraPreviewHelper mHelper;

    private IOrientationListener mOrientationListener;

    /**
     * Runs when an autofocus pass finishes, whether or not it succeeded: it cancels the pass on
     * the camera and unlocks the sensor controller that onShouldFocus locked.
     */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
            }
            if (mSensorController != null){
                mSensorController.unlockFocus();
            }
        }
    };

    private SensorController mSensorController;

    /**
     * Registers as the sensor controller's focus listener and builds the orientation listener on
     * the application context, so the singleton holds no Activity through it.
     */
    private CameraPreviewHelper() {
        mSensorController = SensorController.getInstance();
        mSensorController.setCameraFocusListener(this);
        mOrientationListener = new IOrientationListener(Utils.getApp());
    }

    public static CameraPreviewHelper getInstance() {
        if (mHelper == null) {
            synchronized (CameraPreviewHelper.class) {
                if (mHelper == null) {
                    mHelper = new CameraPreviewHelper();
                }
            }
        }
        return mHelper;
    }

    public void setActionListenr(OnActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    /**
     * Only registers the holder callback; nothing opens until the surface is created. backCamera
     * picks which facing hasCamera searches for.
     */
    public void init(Activity activity, SurfaceView surfaceView, boolean backCamera) {
        if (surfaceView == null) {
            throw new IllegalArgumentException("SurfaceView 不能为空");
        }
        this.mActivity = activity;
        this.isOpenBackCamera = backCamera;
        this.mSurfaceView = surfaceView;
        this.mHolder = surfaceView.getHolder();
        this.mHolder.addCallback(this);
    }

    /**
     * Releases the camera and drops the view and Activity references, so the singleton does not
     * keep them alive; init must run again before another preview.
     */
    public void destroy() {
        releaseCamera();
        this.mContext = null;
        this.mActivity = null;
        this.mSurfaceView = null;
        this.mHolder = null;
    }

    /**
     * 是否初始化相机
     */
    private int initCameraIfNeed() {
        // Returns -1 on any failure, 0 if the camera is already set up and 1 after opening it;
        // surfaceCreated stops only on -1.
        this.surfaceViewWidth = mSurfaceView.getWidth();
        this.surfaceViewHeight = mSurfaceView.getHeight();
        // 判断手机相机数量
        int cameraNumbers = Camera.getNumberOfCameras();
        if (cameraNumbers <= 0) {
            ToastUtils.showShort("当前手机没有摄像头");
            return -1;
        }

        // 当前已经初始化了，不用再初始化
        if (mCamera != null && cameraIsInit) {
            LogUtil.d(TAG, "当前已经初始化了，不用再初始化");
            return 0;
        }

        // 判断所开启的相机是否有满足当前的相机
        if (!hasCamera(isOpenBackCamera)) {
            if (isOpenBackCamera) {
                LogUtil.e(TAG, "打开后置相机失败，该设备暂无后置相机");
            } else {
                LogUtil.e(TAG, "打开前置相机失败，该设备暂无前置相机");
            }
            return -1;
        }

        try {
            // hasCamera has just set cameraId, so open uses the first camera with the requested
            // facing.
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(mHolder);
            // 拿到图像处理数据
            mCamera.setPreviewCallback(this);
            Camera.Parameters parameters = mCamera.getParameters();
            // 判断对焦方式
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is used where offered; otherwise the camera's default mode
            // stays, and focusing relies on touchFocus and onShouldFocus.
            if (focusModes.contains("continuous-picture")) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            List<Integer> list = parameters.getSupportedPreviewFormats();
            // Frames are passed on as NV21 bytes, so a camera without that preview format is
            // rejected with -1.
            if (!list.contains(ImageFormat.NV21)) {
                LogUtil.e(TAG, "该照相机不支持 NV21格式的数据");
                return -1;
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            // Chooses a preview size by comparing each size's height/width with the view's
            // width/height, without resizing the SurfaceView.
            setPreviewSize(parameters, true, false);
            mCamera.setParameters(parameters);

            cameraIsInit = true;
            return 1;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // Called for each frame while the preview runs; the byte array holds one frame in the NV21
        // format set during initialization.
        if (mActionListener != null) {
            // 获得 byte[] data 对视频内容进行处理
            mActionListener.onCameraIsPreviewing(data);
        }
    }

    /**
     * Surface 创建的时候初始化相机并开启预览
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int initWhat = initCameraIfNeed();
        if (initWhat == -1) {
            return;
        }
        // Orientation tracking starts only once the camera is usable; its events also set the
        // preview's display orientation.
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
        startPreView();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview before releasing, then stops orientation updates, which would
        // otherwise keep firing after release.
        stopPreView();
        releaseCamera();

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    private void startPreView() {
        if (cameraIsInit && mCamera != null) {
            mCamera.startPreview();
            cameraIsPreView = true;
        }
    }

    private void stopPreView() {
        if (mCamera != null && cameraIsPreView) {
            mCamera.stopPreview();
            cameraIsPreView = false;
        }
    }

    /**
     * 完全关闭相机
     */
    private void releaseCamera() {
        if (mCamera != null) {
            try {
                // stopPreView does nothing when no preview runs, and the finally block resets all
                // state even if release throws, so initCameraIfNeed opens the camera again next
                // time.
                stopPreView();
                mCamera.cancelAutoFocus();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCamera = null;
                // displayOrientation stays 0 until the orientation listener sets it again, so
                // focus areas are not rotated until then.
                displayOrientation = 0;
                cameraIsInit = false;
                cameraIsPreView = false;
            }
        }
    }

    /**
     * Cameras without focus areas fall back to a plain autofocus. Otherwise the focus box is 24dp
     * square with its lower-right corner at the touch point, moved to 0 near the left or top edge
     * and cut at the view's right or bottom. Example at 3x density: size 72 px, touch (50, 100)
     * gives Rect(0, 28, 72, 100) in view pixels, which is then mapped to the camera's -1000..1000
     * range and turned back by the preview's display orientation.
     */
    public void touchFocus(Point point) {
        if (mCamera == null || !cameraIsInit) {
            return;
        }

        Camera.Parameters cameraPara = mCamera.getParameters();
        int maxFocusAreas = cameraPara.getMaxNumFocusAreas();
        if (maxFocusAreas <= 0) {
            mCamera.autoFocus(mAutoFocusCallback);
            return;
        }
        int size = ConvertUtils.dp2px(24);
        int x = point.x - size;
        if (x < 0) {
            x = 0;
        }
        int y = point.y - size;
        if (y < 0) {
            y = 0;
        }
        int width = (x + size) > surfaceViewWidth ? (int) (surfaceViewWidth - x) : size;
        int height = (y + size) > surfaceViewHeight ? (int) (surfaceViewHeight - y) : size;
        List<Camera.Area> areas = new ArrayList<>();
        Rect rect = new Rect(toFocusCoord(x, surfaceViewWidth), toFocusCoord(y, surfaceViewHeight),
                toFocusCoord(x + width, surfaceViewWidth), toFocusCoord(y + height, surfaceViewHeight));
        // The preview is turned by displayOrientation (the front one also mirrored); focus areas are in the sensor's frame.
        Matrix matrix = new Matrix();
        // Because the -1000..1000 range is centred on 0, rotating about the origin keeps the box
        // in range; mapRect then gives the bounding box of the turned rectangle.
        matrix.setRotate(-displayOrientation);
        if (!isOpenBackCamera) {
            matrix.postScale(-1, 1);
        }
        RectF area = new RectF(rect);
        matrix.mapRect(area);
        area.round(rect);
        // A single area with weight 100 (allowed range 1..1000) replaces any earlier focus areas.
        areas.add(new Camera.Area(rect, 100));

        cameraPara.setFocusAreas(areas);
        try {
            // A camera that rejects the area throws from setParameters; the error is only logged
            // and the earlier focus settings stay.
            mCamera.setParameters(cameraPara);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int toFocusCoord(int value, float viewSize) {
        // Maps 0..viewSize linearly onto -1000..1000: in a view 1080 pixels wide, x = 72 gives
        // (int) (144000 / 1080) - 1000 = 133 - 1000 = -867, and x = 540 gives 0.
        return (int) (value * 2000 / viewSize) - 1000;
    }

    /**
     * 调整相机缩放, 一次调整一个点
     */
    public void adjustCameraZoom(boolean isAdd) {
        // Moves one zoom step up or down, clamped to 0..getMaxZoom(); at 0 a decrease sets 0
        // again.
        Camera.Parameters para = mCamera.getParameters();
        boolean isSupport = para.isZoomSupported();
        if (isSupport) {
            int max = para.getMaxZoom();
            int now = para.getZoom();
            int next = isAdd ? now + 1 : now - 1;
            if (next < 0) {
                next = 0;
            }
            if (next > max) {
                next = max;
            }
            para.setZoom(next);
            mCamera.setParameters(para);
        } else {
            ToastUtils.showShort("不支持缩放");
        }
    }

    /**
     * 调整相机缩放
     */
    public void adjustCameraZoom(int zoomVal) {
        // Negative targets throw and targets above getMaxZoom() are clamped; the zoom then moves
        // one step per setParameters call, so going from 2 to 5 sets 3, 4 and then 5.
        if (zoomVal < 0) {
            throw new RuntimeException("Zoom Val mast > 0");
        }
        if (mCamera == null) return;
        Camera.Parameters para = mCamera.getParameters();
        if (para == null) return;
        boolean isSupport = para.isZoomSupported();
        if (!isSupport) {
            ToastUtils.showShort("该相机不支持缩放");
            return;
        }

        int max = para.getMaxZoom();
        if (zoomVal > max) {
            zoomVal = max;
        }
        int now = para.getZoom();
        if (zoomVal == now) {
            // 不用调整
            return;
        }
        boolean isAdd = zoomVal > now;
        if (isAdd) {
            for (int i = now + 1; i <= zoomVal; i++) {
                para.setZoom(i);
                mCamera.setParameters(para);
            }
        } else {
            for (int i = now - 1; i >= zoomVal; i--) {
                para.setZoom(i);
                mCamera.setParameters(para);
            }
        }
    }

    @Override
    public final void onShouldFocus() {
        // Triggered by the sensor controller; the focus lock taken here is released in
        // mAutoFocusCallback when the pass ends.
        if (mCamera == null || !cameraIsInit) {
            return;
        }
        mSensorController.lockFocus();
        mCamera.autoFocus(mAutoFocusCallback);
    }

    /**
     * 调整相机的角度(图片编码的角度)
     */
    private void setCameraTackDirect(int orientation) {
        if (OrientationEventListener.ORIENTATION_UNKNOWN == orientation) {
            return;
        }
        if (mCamera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        Camera.Parameters params = mCamera.getParameters();
        // Compute the rotation angle, 4捨五入
        int realOrientation = (orientation + 45) / 90 * 90;
        // Front cameras subtract the device angle because their image is mirrored; 360 is added
        // first to keep the result non-negative.
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                (info.orientation - realOrientation + 360) % 360 :
                (info.orientation + realOrientation) % 360;
        params.setRotation(rotation);
        mCamera.setParameters(params);

    }

    /**
     * 调整预览（显示）的角度
     */
    private void setCameraPreviewDirect(Activity activity) {
        if (mCamera == null) {
            return;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // 默认竖屏的打开预览角度
        if (activity == null) {
            displayOrientation = 90;
            mCamera.setDisplayOrientation(90);
            return;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result = 0;
        // A back camera with sensor orientation 90 on an unrotated display gives (90 - 0 + 360) %
        // 360 = 90. A front camera at 270 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 =
        // 90, where the second step undoes the front camera's mirror.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            result = (info.orientation - degrees + 360) % 360;
        } else {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }

        LogUtil.e(TAG, "预览角度：" + result);

        // Stored so that touchFocus can turn focus areas back into the sensor's frame.
        displayOrientation = result;
        mCamera.setDisplayOrientation(result);
    }

    /**
     * 是否含有对应相机
     *
     * @param isOpenBackCamera 是否开启后置相机
     */
    private boolean hasCamera(boolean isOpenBackCamera) {
        // Stores the index of the first camera whose facing matches in cameraId; when none
        // matches, cameraId keeps its old value.
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int dest_type = isOpenBackCamera != false ? Camera.CameraInfo.CAMERA_FACING_BACK :
                Camera.CameraInfo.CAMERA_FACING_FRONT;
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == dest_type) {
                cameraId = i;
                return true;
            }
        }
        return false;
    }

    /**
     * 获取最佳预览尺寸()
     */
    private Camera.Size getPreviewSize(Camera.Parameters parameters, boolean longerToHeight) {
        // Groups the supported sizes by how far their aspect ratio is from the view's and keeps
        // the closest group. Within that group it prefers the size nearest the view width that is
        // not narrower than the view. With longerToHeight, a landscape size is compared as
        // height/width against the view's width/height, so a 1080 x 1920 view (0.5625) matches
        // 1920 x 1080 exactly. Returns null when there are no sizes.
        if (parameters == null) {
            return null;
        }
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes == null || previewSizes.isEmpty()) {
            return null;
        }

        Map<Float, List<Camera.Size>> map = new HashMap<>();
        float screenRatio = surfaceViewWidth / surfaceViewHeight;
        for (Camera.Size size : previewSizes) {
            float ratio = longerToHeight ? (float) size.height / size.width : (float) size.width / size.width;
            float resultRatio = Math.abs(screenRatio - ratio);
            // Sizes whose ratio difference is exactly equal share one list, keyed by that float.
            if (map.containsKey(resultRatio)) {
                map.get(resultRatio).add(size);
            } else {
                List<Camera.Size> list = new ArrayList<>();
                list.add(size);
                map.put(resultRatio, list);
            }
        }

        // 得到最为最为接近的尺寸比例
        List<Float> ratioList = new ArrayList<>(map.keySet());
        Collections.sort(ratioList,
                (r1, r2) -> Float.compare(r1, r2));
        // After sorting, the smallest difference picks the best-matching group; a group with a
        // single member is returned at once.
        List<Camera.Size> desSizes = map.get(ratioList.get(0));
        if (desSizes.size() == 1) {
            return desSizes.get(0);
        }
        // Orders by distance of the compared side (height when longerToHeight) from the view
        // width, so for a view 1080 pixels wide, 1080 comes before 720.
        Collections.sort(desSizes,
                (size1, size2) -> {
                    float argValue1 = longerToHeight ? Math.abs(size1.height - surfaceViewWidth) :
                            Math.abs(size1.width - surfaceViewWidth);

                    float argValue2 = longerToHeight ? Math.abs(size2.height - surfaceViewWidth) :
                            Math.abs(size2.width - surfaceViewWidth);

                    return Float.compare(argValue1, argValue2);
                });

        // 寻找到最为合适的比例
        Camera.Size fitableSize = null;
        for (Camera.Size size : desSizes) {
            // Takes the closest size that is at least as wide as the view, and falls back to the
            // closest one overall when every candidate is narrower.
            boolean compared = longerToHeight ? size.height < surfaceViewWidth :
                    size.width < surfaceViewWidth;
            if (!compared) {
                fitableSize = size;
                break;
            }
        }

        if (fitableSize == null) {
            fitableSize = desSizes.get(0);
        }
        LogUtil.e(TAG, "预览尺寸大小: " + fitableSize.width + "  " + fitableSize.height);
        return fitableSize;
    }

    /**
     * 获取合适的预览尺寸并且调整 SurfaceView 的大小
     */
    private void setPreviewSize(Camera.Parameters parameters, boolean longerToHeight,
                                boolean updateSurfaceViewSize) {
        Camera.Size size = getPreviewSize(parameters, longerToHeight);
        if (size == null) {
            return;
        }
        parameters.setPreviewSize(size.width, size.height);
        if (!updateSurfaceViewSize) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        if (layoutParams.width < layoutParams.height) {
            float ratio = longerToHeight ? (float) size.height / size.width : (float) size.width / size.width;
            layoutParams.height = (int) (layoutParams.width * ratio);
        } else {
            float ratio = longerToHeight ? (float) size.height / size.width : (float) size.width / size.width;
            layoutParams.width = (int) (layoutParams.height / ratio);
        }
        // The stored view size follows the new layout, so later size and focus calculations use
        // it.
        this.surfaceViewWidth = layoutParams.width;
        this.surfaceViewHeight = layoutParams.height;
        mSurfaceView.setLayoutParams(layoutParams);
    }

    private int[] getZoomValue() {
        // Returns {current, max} zoom, or {0, 0} when there is no camera or zoom is unsupported.
        int[] retVal = new int[]{0, 0};
        if (mCamera != null) {
            Camera.Parameters para = mCamera.getParameters();
            if (para.isZoomSupported()) {
                retVal[0] = para.getZoom();
                retVal[1] = para.getMaxZoom();
            }
        }
        return retVal;
    }

    private class IOrientationListener extends OrientationEventListener {

        IOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Each orientation event refreshes both the picture rotation and the preview display
            // orientation.
            setCameraTackDirect(orientation);
            setCameraPreviewDirect(CameraPreviewHelper.this.mActivity);
        }
    }

    public interface OnActionListener {

        /**
         * Receives each preview frame as NV21 bytes.
         */
        void onCameraIsPreviewing(byte[] data);

    }
}
