/*
 * Base activity that joins AppManager and GlobalMessageManager for its lifetime, runs a one-time
 * runtime permission request, rescales Resources for screen adaptation, and offers helpers for
 * starting activities and for adding, showing, hiding and removing fragments in the support
 * FragmentManager. Subclasses supply the permissions through onRuntimePermissionList and get the
 * outcome in onPermissionRequestCallback. That callback fires synchronously inside onCreate when
 * nothing has to be asked, or later from the RxPermissions subscription. Registration is done in
 * onCreate and onPostCreate and undone in onDestroy, which also removes every fragment and
 * disposes a pending permission request.
 */
package com.lorvelia.libbase.ui.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.lorvelia.libbase.listener.OnGlobalMessageListener;
import com.lorvelia.libbase.manaer.AppManager;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.util.BaseUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public abstract class CoreActivity extends AppCompatActivity implements OnGlobalMessageListener {
    /**
     * Holds the simple name of the runtime subclass, not of CoreActivity.
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Unchecked cast: the caller picks T, and a wrong type only fails with ClassCastException
     * where the result is assigned.
     */
    public <T> T getApp() {
        return (T) getApplication();
    }

    /**
     * Refers to this activity from onCreate until the end of onDestroy, and is null afterwards.
     */
    public Context mContext;

    /**
     * Kept so onDestroy can dispose the subscription if the permission request is still pending.
     */
    private Disposable permissionDisposable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 将此Activity纳入到AppManager中管理
        AppManager.getAppManager().addActivity(this);
        // When no dialog is needed the callback fires right here, before a subclass's code after
        // super.onCreate runs, so overrides must not rely on fields set there.
        handlePermissionRequest();// 申请权限
    }

    private void handlePermissionRequest() {
        // Below API 23 permissions are granted at install time, so success is reported at once
        // with a null denied list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 6.0以下的机器不需要进行动态权限请求
            onPermissionRequestCallback(true, null);
            return;
        }
        final String[] permissionList = onRuntimePermissionList();
        // A null list and an empty list both count as everything granted.
        if (permissionList == null || permissionList.length == 0) {
            onPermissionRequestCallback(true, null);
            return;
        }
        RxPermissions rxPermission = new RxPermissions(this);
        // RxPermissions emits one boolean for the whole array, true only when every listed
        // permission is granted.
        permissionDisposable = rxPermission.request(permissionList)
                .subscribe(permissionGranted -> {
                    if (permissionGranted) {
                        onPermissionRequestCallback(true, null);
                    } else {
                        // On refusal, each requested permission is checked again against
                        // PackageManager to find the failed ones; requesting CAMERA and
                        // RECORD_AUDIO with only CAMERA granted gives a denied array of just
                        // RECORD_AUDIO.
                        List<String> deniedPermissions = new ArrayList<>();
                        PackageManager packageManager = getPackageManager();
                        for (String permission :
                                permissionList) {
                            boolean isGranted = packageManager.checkPermission(permission, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                            if (!isGranted) {
                                deniedPermissions.add(permission);
                            }
                        }
                        String[] deniedArray = BaseUtil.listToArray(deniedPermissions, String.class);
                        onPermissionRequestCallback(false, deniedArray);
                    }
                });
    }


    /**
     * 动态权限检测回调
     *
     * @param isGranted         全部是否授权
     * @param deniedPermissions 未通过的权限(isGranted == true 时 deniedPermissions为null)
     */

    public void onPermissionRequestCallback(boolean isGranted, String[] deniedPermissions) {
    }

    /**
     * 获取连续请求动态权限的todo集合
     *
     * @return
     */
    public String[] onRuntimePermissionList() {
        // The default null means no request is made and the callback reports success.
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registered after onCreate has finished, so global messages reach the activity only once
        // it is set up; onDestroy unregisters it.
        GlobalMessageManager.getInstance().registerObserver(this);
    }

    /**
     * Activity关闭时，删除Activity列表中的Activity对象
     */
    @Override
    protected void onDestroy() {
        // Unregistering, removing from AppManager, clearing fragments and disposing the request
        // all happen before super.onDestroy, while the activity is still usable.
        GlobalMessageManager.getInstance().unRegisterObserver(this);
        AppManager.getAppManager().removeActivity(this);
        clearAllFragment();
        if (permissionDisposable != null) {
            permissionDisposable.dispose();
            permissionDisposable = null;
        }
        super.onDestroy();
        // Nulled only after super.onDestroy, so code running inside it still sees the context.
        mContext = null;
    }

    @Override
    public boolean onReceivedGlobalMessage(GlobalMessageManager.Event event) {
        // The default handles no event and returns false; subclasses override it to react.
        return false;
    }

    @Override
    public String obtainMessageReceiverTag() {
        // The fully qualified class name, so every instance of the same activity class reports the
        // same tag.
        return this.getClass().getName();
    }

    @Override
    public Resources getResources() {
        // Called on every resource lookup; adaptWidth treats the screen width as
        // adapterScreenPxSize() design units, adaptHeight the screen height, so with the defaults
        // a 1080-unit-wide design fills the width.
        if (adapterScreenForWidth()) {
            return AdaptScreenUtils.adaptWidth(super.getResources(), adapterScreenPxSize());
        } else {
            return AdaptScreenUtils.adaptHeight(super.getResources(), adapterScreenPxSize());
        }
    }

    /**
     * Design size in units for the adaptation in getResources; 1080 by default.
     */
    protected int adapterScreenPxSize() {
        return 1080;
    }

    /**
     * True adapts by width, false by height.
     */
    protected boolean adapterScreenForWidth() {
        return true;
    }


    /**
     * Uses mContext, so it must be called before onDestroy clears it.
     */
    public <T extends CoreActivity> void gotoActivity(Class<T> targetActivity) {
        startActivity(new Intent(mContext, targetActivity));
    }


    public <T extends CoreActivity> void gotoActivity(Class<T> targetActivity, Bundle extras) {
        Intent intent = new Intent(mContext, targetActivity);
        intent.putExtras(extras);
        startActivity(intent);
    }


    /**
     * finish is called after startActivity, so the target is launched before this activity closes.
     */
    public <T extends CoreActivity> void gotoActivity(Class<T> targetActivity, Bundle extras, boolean shouldFinish) {
        Intent intent = new Intent(mContext, targetActivity);
        intent.putExtras(extras);
        startActivity(intent);
        if (shouldFinish) {
            finish();
        }
    }

    public <T extends CoreActivity> void gotoActivityForResult(Class<T> targetActivity, int requestCode) {
        Intent intent = new Intent(mContext, targetActivity);
        // The result comes back through onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }


    public <T extends CoreActivity> void gotoActivityForResult(Class<T> targetActivity, int requestCode, Bundle extras) {
        Intent intent = new Intent(mContext, targetActivity);
        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }


    /**
     * 添加fragment并隐藏所有其他的fragment
     * 注意：使用该方法，避免出现 no view with id for fragment...这个错误
     *
     * @param containerView
     * @param fragment
     */
    public void addFragmentWithHideOther(int containerView, Fragment fragment) {
        // hideAllFragment commits synchronously, so every existing fragment is hidden before the
        // new one is added and left as the only visible one.
        hideAllFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(containerView, fragment);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * 添加fragment并隐藏所有其他的fragment
     * 注意：使用该方法，避免出现 no view with id for fragment...这个错误
     *
     * @param fragment
     * @param containerView
     */
    public void addFragmentWithHideOther(Fragment fragment, int containerView) {
        // Same as the other overload with the arguments swapped.
        hideAllFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(containerView, fragment);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * 隐藏指定的某个fragment
     *
     * @param fragment 被隐藏的fragment
     */
    public void hideFragment(Fragment fragment) {
        // Matches by identity; a fragment not held by this manager is left alone and an empty
        // transaction is committed.
        List<Fragment> existFragments = getFragments();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment item : existFragments) {
            if (item == fragment) {
                fragmentTransaction.hide(fragment);
                break;
            }
        }
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * 展示指定的某个fragment
     *
     * @param fragment 被展示的fragment
     */
    public void showFragment(Fragment fragment) {
        List<Fragment> existFragments = getFragments();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every other fragment is hidden, so at most the target stays visible; if the target is
        // not in the manager, all of them end up hidden.
        for (Fragment item : existFragments) {
            if (item == fragment) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(item);
            }
        }
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * 隐藏所有的fragment
     */
    public void hideAllFragment() {
        List<Fragment> existFragments = getFragments();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : existFragments) {
            fragmentTransaction.hide(fragment);
        }
        // commitNowAllowingStateLoss applies the change immediately and does not throw after state
        // has been saved, though such a change is not kept in the saved state.
        fragmentTransaction.commitNowAllowingStateLoss();
    }


    /**
     * 清除所有的fragment
     */
    public void clearAllFragment() {
        // Wrapped in try because it runs from onDestroy, where a failed transaction should be
        // logged rather than abort teardown.
        try {
            List<Fragment> existFragments = getFragments();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : existFragments) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有加载的fragment
     *
     * @return
     */
    public List<Fragment> getFragments() {
        // Returns a fresh copy, never null, so callers can loop over it while their transactions
        // change the manager.
        List<Fragment> list = new ArrayList<>();
        List<Fragment> existFragments = getSupportFragmentManager().getFragments();
        if (existFragments != null && !existFragments.isEmpty()) {
            list.addAll(existFragments);
        }
        return list;
    }


}
