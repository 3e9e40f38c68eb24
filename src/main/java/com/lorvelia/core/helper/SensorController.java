/*
 * Watches the accelerometer between onResume and onPause and tells a CameraFocusListener when the
 * device settles, so a camera can refocus. Each reading is compared with the one before it, and
 * onSensorChanged moves between the unknown, static and moving states. It calls onShouldFocus when
 * movement stops or when stillness lasts long enough. lockFocus and unlockFocus toggle a flag that
 * holds back those calls while a focus runs. One shared instance keeps all of this state.
 */
package com.lorvelia.core.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.blankj.utilcode.util.Utils;
import com.lorvelia.libbase.log.LogUtil;

import java.util.Calendar;

/**
 * 传感器控制类
 */
public class SensorController implements SensorEventListener {

    private static final String TAG = "SensorController";

    /**
     * 静止未知状态
     */
    private static final int STATUS_NONE = 0;

    /**
     * 静止状态
     */
    private static final int STATUS_STATIC = 1;

    /**
     * 抖动状态
     */
    private static final int STATUS_MOVE = 2;

    /**
     * 变化频率设置,ms
     */
    private int autoFocusDelayTime = 80;

    /**
     * Wall-clock millisecond time of the last still reading that reset the timer; it is not
     * advanced while the device is moving.
     */
    private long lastStaticStamp = 0;

    private SensorManager mSensorManager;

    private Sensor mSensor;

    private CameraFocusListener mCameraFocusListener;

    private static SensorController mInstance;

    /**
     * 传感器 X,Y,Z轴的坐标
     */
    private int mX, mY, mZ;

    /**
     * Changed only by lockFocus and unlockFocus; while it is true, no onShouldFocus calls are
     * made.
     */
    private boolean isFocusing = false;

    private boolean canFocus = false;

    private int STATUE = STATUS_NONE;

    /**
     * 是否锁定焦点
     */
    private boolean focusIsLock = false;

    private SensorController(int delayTime) {
        this.autoFocusDelayTime = delayTime;
        mSensorManager = (SensorManager) Utils.getApp().getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null)
            return;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }


    /**
     * delayTime applies only when this call creates the instance; later calls get the existing
     * instance with its delay unchanged.
     */
    public static SensorController getInstance(int delayTime) {
        if (mInstance == null) {
            mInstance = new SensorController(delayTime);
        }
        return mInstance;
    }

    public static SensorController getInstance() {
        return getInstance(80);
    }


    public void setCameraFocusListener(CameraFocusListener mCameraFocusListener) {
        this.mCameraFocusListener = mCameraFocusListener;
    }


    public void onResume() {
        // Going back to STATUS_NONE makes the first reading after resume the new baseline instead
        // of comparing it with stale coordinates.
        restParams();
        canFocus = true;
        /**
         * 注册传感器监听器
         * SENSOR_DELAY_NORMAL: 200,000 microsecond 适合于监听屏幕旋转
         * SENSOR_DELAY_UI:60,000 microsecond		适合于用户界面测量
         * SENSOR_DELAY_GAME:20,000 microseconds	适合于更新游戏
         * SENSOR_DELAY_FASTEST:0 microseconds		适合于观测精度改变
         * 微妙：百万分之一秒
         */
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        mSensorManager.unregisterListener(this, mSensor);
        canFocus = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        /*
         * 当传感器精度改变时回调该方法，一般无需处理
         */
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!canFocus) //不能focus则返回
            return;
        if (event.sensor == null) {
            return;
        }

        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
            return;
        int values_x = (int) event.values[0];
        int values_y = (int) event.values[1];
        int values_z = (int) event.values[2];
        long stamp = Calendar.getInstance().getTimeInMillis();

        if (STATUE == STATUS_NONE) {
            lastStaticStamp = stamp;
            STATUE = STATUS_STATIC;
            mX = values_x;
            mY = values_y;
            mZ = values_z;
            return;
        }

        int px = Math.abs(mX - values_x);
        int py = Math.abs(mY - values_y);
        int pz = Math.abs(mZ - values_z);
        // Distance from the previous reading. With whole-number axes it is 0 or at least 1, so the
        // still branch needs every axis unchanged. For example, (0,9,1) to (0,10,1) gives 1 and
        // counts as movement.
        double value = Math.sqrt(px * px + py * py + pz * pz);
        LogUtil.d(TAG, "运动坐标量：" + value);
        if (value < 1) {//认为静止
            if (lastStaticStamp == 0) {
                if (mCameraFocusListener != null)
                    mCameraFocusListener.onShouldFocus();
                mX = values_x;
                mY = values_y;
                mZ = values_z;
                return;
            }
            if (STATUE == STATUS_MOVE) {
                // Measured from the last still reading before the movement. For example, still at
                // 1000 ms, then moving, then still at 1300 ms with delay 80 gives 300 > 80, so a
                // focus is requested.
                if (stamp - lastStaticStamp > this.autoFocusDelayTime) {
                    if (!isFocusing) {
                        if (mCameraFocusListener != null)
                            mCameraFocusListener.onShouldFocus();
                    }
                }
                STATUE = STATUS_STATIC;
                lastStaticStamp = stamp;
            } else if (STATUE == STATUS_STATIC) {//前后两次均为静止
                if (value <= 0.2) {
                    // While the device stays still, a request repeats once more than twice the
                    // delay has passed, which is over 160 ms by default. The timer restarts even
                    // when a focus is in progress.
                    if (stamp - lastStaticStamp > this.autoFocusDelayTime * 2) {
                        if (!isFocusing) {
                            if (mCameraFocusListener != null)
                                mCameraFocusListener.onShouldFocus();
                        }
                        lastStaticStamp = stamp;
                    }
                }
            }
            mX = values_x;
            mY = values_y;
            mZ = values_z;
        } else {
            // The baseline follows every reading, so a steady drift of one step per event still
            // counts as movement.
            STATUE = STATUS_MOVE;
            mX = values_x;
            mY = values_y;
            mZ = values_z;
        }
    }

    private void restParams() {
        STATUE = STATUS_NONE;
        mX = 0;
        mY = 0;
        mZ = 0;
    }

    public boolean isFocusing() {
        return isFocusing;
    }

    public boolean isFocusLocked() {
        return focusIsLock;
    }

    public void lockFocus() {
        focusIsLock = true;
        isFocusing = true;
        LogUtil.i(TAG, "lockFocus");
    }

    public void unlockFocus() {
        isFocusing = false;
        focusIsLock = false;
        LogUtil.i(TAG, "unlockFocus");
    }

    /**
     * 相机对焦回调
     */
    public interface CameraFocusListener {
        public void onShouldFocus();
    }
}
