/*
 * Stateless singleton of window helpers. It computes the status bar height, preferring the display
 * cutout's top safe inset from Android P on and a Huawei notch query on older Huawei devices, and
 * otherwise using BarUtils. It also makes the status bar transparent with content laid out beneath
 * it, optionally stretching a spacer view to the bar height. It switches status bar text between
 * light and dark through system UI flags from Android M on, and through a MIUI reflection call
 * before that.
 */
package com.lorvelia.libbase.ui;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class UIUtil {

    private UIUtil(){}

    /**
     * Created eagerly at class load, so instance() never returns null.
     */
    private static volatile UIUtil instance = new UIUtil();

    public static UIUtil instance(){
        return instance;
    }

    public int getStatusBarHeight(Window window){

        int statusBarHeight = 0;
        // Each missing piece falls back to BarUtils: no window, no root insets (as before the
        // decor view is attached), no cutout, or no cutout rectangles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            if (window == null)
                return BarUtils.getStatusBarHeight();
            DisplayCutout displayCutout = null;
            WindowInsets rootWindowInsets = window.getDecorView().getRootWindowInsets();
            if (rootWindowInsets == null)
                return BarUtils.getStatusBarHeight();
            displayCutout = rootWindowInsets.getDisplayCutout();

            if (displayCutout == null)
                return BarUtils.getStatusBarHeight();

            List<Rect> boundingRects = displayCutout.getBoundingRects();
            if (boundingRects == null || boundingRects.size() == 0)
                return BarUtils.getStatusBarHeight();

            // A top safe inset of 0 also falls back to BarUtils.
            statusBarHeight = displayCutout.getSafeInsetTop();
            if (statusBarHeight == 0)
                statusBarHeight = BarUtils.getStatusBarHeight();
        }else {
            // Before P, only Huawei devices that report a notch use the vendor value, taking index
            // 1 of the width-and-height array. A failed query there yields 0.
            if (RomUtils.isHuawei() && hasNotchInScreenForHuaWei()){
                statusBarHeight = getNotchSizeForHuaWei()[1];
            }else if (RomUtils.isXiaomi()){
                statusBarHeight = BarUtils.getStatusBarHeight();
            } else {
                statusBarHeight = BarUtils.getStatusBarHeight();
            }
        }


        return statusBarHeight;
    }


    /**
     * 判断是否刘海屏
     *
     * @return 是否刘海屏
     */
    private boolean hasNotchInScreenForHuaWei() {
        // Calls the vendor's static hasNotchInScreen by reflection. The result stays false
        // whenever the class or method is absent or the call throws.
        boolean result = false;
        try {
            ClassLoader cl = getClass().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            result = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }



    /**
     * 获取华为屏幕刘海参数
     *
     * @return 刘海尺寸：width:int, height:int；
     */
    public int[] getNotchSizeForHuaWei() {
        // Starts as {0, 0} and is returned from finally, so any reflection failure gives a
        // zero-sized notch.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = getClass().getClassLoader();

            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            return ret;
        }
    }

    public void hideSystemStatusBar(Window window){

        // Lays content out beneath the status bar without hiding it; the bar becomes transparent
        // from Lollipop on.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(Color.TRANSPARENT);
    }


    public void hideSystemStatusBarWithExpand(Window window,View expandView){
        // Measures the status bar from this same window, so the spacer matches the cutout-aware
        // height.
        hideSystemStatusBarWithExpand(window,expandView,UIUtil.instance().getStatusBarHeight(window));
    }

    public void hideSystemStatusBarWithExpand(Window window,View expandView,int expandHeight){

        hideSystemStatusBar(window);
        // expandView must already have layout params, for example from being inflated into a
        // layout.
        ViewGroup.LayoutParams layoutParams = expandView.getLayoutParams();
        layoutParams.height = expandHeight;

        expandView.setLayoutParams(layoutParams);

    }

    /**
     * 修改状态栏字体颜色
     * @param window
     * @param statusBarDark  false 时状态栏使用深色字体
     * @param navBarDark  true 时追加全屏及布局稳定标志 (Android M 以上有效)
     * @return 是否设置成功
     */
    public boolean setStatusBarTextColor(Window window,boolean statusBarDark,boolean navBarDark){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置Android M及以上版本的字体颜色
            if (window == null) {
                return false;
            }

            int decorViewVisibility = 0;
            if (statusBarDark){
                // Dark keeps the current flags minus LAYOUT_STABLE and LIGHT_STATUS_BAR.
                decorViewVisibility = window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }else{
                // Drawing the system bar backgrounds and clearing translucency are needed for the
                // light status bar flag to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //设置系统状态
                // This branch replaces the flags outright rather than adding to them. Layout flags
                // set earlier, such as by hideSystemStatusBar, are dropped, and only navBarDark
                // adds LAYOUT_STABLE back.
                decorViewVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

        if (navBarDark){
            // FULLSCREEN here hides the status bar itself, not just its text colour.
            decorViewVisibility  |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
            window.getDecorView().setSystemUiVisibility(decorViewVisibility);
            return true;
        } else {
            // Android M 以下版本仅处理小米机型
            if (RomUtils.isXiaomi()) {
                Class clazz = window.getClass();
                try {
                    // Before M only MIUI is tried, through setExtraFlags(value, mask) with the
                    // dark-mode flag as the mask. A value of 0 clears the flag when statusBarDark
                    // is true, and the flag itself sets it when false. Any reflection failure, or
                    // a non-Xiaomi device, ends in false.
                    Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    int darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    extraFlagField.invoke(window, statusBarDark ?  0 : darkModeFlag, darkModeFlag);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

}
