/*
 * Base fragment matching CoreActivity: it joins GlobalMessageManager from onCreate to onDestroy,
 * requests runtime permissions once in onCreate, calls a lazyLoading hook from onResume and offers
 * activity-launch and child-fragment helpers working on getChildFragmentManager. mContext is the
 * attached context between onAttach and onDetach, and getApp and the launch helpers depend on it.
 * A random uuid, kept across saved state, is appended to the class name so each instance gets its
 * own message receiver tag even when several share a class.
 */
package com.lorvelia.libbase.ui.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lorvelia.libbase.bean.PermissionInfo;
import com.lorvelia.libbase.listener.OnGlobalMessageListener;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.ui.BaseActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class CoreFragment extends Fragment implements OnGlobalMessageListener {

    protected String TAG = this.getClass().getSimpleName();

    public <T> T getApp() {
        // Returns null while the fragment is not attached.
        if (mContext == null) {
            return null;
        }
        return (T) mContext.getApplicationContext();
    }

    /**
     * 当前Fragment所属的Activity
     */
    protected Context mContext;
    /**
     * Fresh for each new instance; onCreate swaps in the saved value when the fragment is
     * recreated, keeping the tag stable.
     */
    private String uuid = UUID.randomUUID().toString();

    private Disposable permissionDisposable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to a new random value if the bundle has no "UUID" entry.
            uuid = savedInstanceState.getString("UUID", UUID.randomUUID().toString());
        }
        // Registered before any view exists; onDestroy unregisters it.
        GlobalMessageManager.getInstance().registerObserver(this);
        // Below API 23, or with a null or empty list, onRequestPermissionCallback is not called at
        // all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0以下的机器不需要进行动态权限请求
            final String[] permissions = onRuntimePermissionList();
            if (permissions == null || permissions.length <= 0) {
                return;
            }
            RxPermissions rxPermissions = new RxPermissions(this);
            permissionDisposable = rxPermissions.request(permissions)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {// 授权通过
                            onRequestPermissionCallback(true, null);
                        } else {// 权限申请失败回调
                            // Reports every requested permission in request order with its grant
                            // state; requesting CAMERA and RECORD_AUDIO with only CAMERA granted
                            // gives (CAMERA, true) then (RECORD_AUDIO, false).
                            PermissionInfo[] requestPermissionInfos = new PermissionInfo[permissions.length];
                            for (int i = 0; i < permissions.length; i++) {
                                String item = permissions[i];
                                // Reads mContext, so this runs correctly only while the fragment
                                // is still attached when the answer arrives.
                                boolean isGranted = mContext.checkSelfPermission(item) == PackageManager.PERMISSION_GRANTED;//当前申请的权限是否被授予
                                PermissionInfo permissionInfo = new PermissionInfo(item, isGranted);
                                requestPermissionInfos[i] = permissionInfo;
                            }
                            onRequestPermissionCallback(false, requestPermissionInfos);
                        }
                    });
        }
    }

    /**
     * Per instance and not saved, so a recreated fragment treats its next resume as a first load
     * again.
     */
    private boolean dataIsFirstLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        if (needLazyLoading()) {// 如果需要数据懒加载，则对改Fragment中的内容进行懒加载
            // Receives true on the first qualifying onResume and false on every later one.
            lazyLoading(dataIsFirstLoad);
            if (dataIsFirstLoad) {// 改为非第一次加载，到此，首次加载就完成了
                dataIsFirstLoad = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters and disposes a pending permission request before super.onDestroy.
        GlobalMessageManager.getInstance().unRegisterObserver(this);
        if (permissionDisposable != null) {
            permissionDisposable.dispose();
            permissionDisposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this getApp returns null and the launch helpers lose their context.
        mContext = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreate reads back.
        outState.putString("UUID", uuid);
    }

    @Override
    public boolean onReceivedGlobalMessage(GlobalMessageManager.Event event) {
        return false;
    }

    @Override
    public String obtainMessageReceiverTag() {
        StringBuilder stringBuilder = new StringBuilder();
        // The class name followed directly by the uuid, with no separator.
        stringBuilder.append(this.getClass().getName()).append(uuid);
        return stringBuilder.toString();
    }

    /**
     * 获取连续请求动态权限的todo集合
     *
     * @return
     */
    protected String[] onRuntimePermissionList() {
        return null;
    }

    /**
     * 动态权限检测回调
     *
     * @param isGranted
     */
    protected void onRequestPermissionCallback(boolean isGranted, PermissionInfo[] permissionInfos) {
    }

    //////////////////////////懒加载/////////////////////////////

    /**
     * 需要数据懒加载
     * 返回true，对该Fragment中的内容进行懒加载，默认懒加载
     *
     * @return
     */
    protected boolean needLazyLoading() {
        // Returning false skips lazyLoading entirely and leaves dataIsFirstLoad true.
        return true;
    }

    /**
     * 每次onResume时调用，firstTimeLoad表示是否为首次加载
     */
    protected void lazyLoading(boolean firstTimeLoad) {
    }


    public <T extends BaseActivity> void gotoActivity(Class<T> targetActivity) {
        // Passes an empty Bundle so the extras overload always gets a non-null value.
        gotoActivity(targetActivity, new Bundle());
    }

    public <T extends BaseActivity> void gotoActivity(Class<T> targetActivity, Bundle extras) {
        // Needs mContext, so the fragment must be attached.
        Intent intent = new Intent(mContext, targetActivity);
        intent.putExtras(extras);
        startActivity(intent);
    }


    public <T extends BaseActivity> void gotoActivityForResult(Class<T> targetActivity, int requestCode) {
        // Passes an empty Bundle, as gotoActivity does.
        gotoActivityForResult(targetActivity, requestCode, new Bundle());
    }

    public <T extends BaseActivity> void gotoActivityForResult(Class<T> targetActivity, int requestCode, Bundle extras) {
        Intent intent = new Intent(mContext, targetActivity);
        intent.putExtras(extras);
        // The fragment's startActivityForResult, so the result comes back to this fragment's
        // onActivityResult.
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
        hideAllFragment();
        // Works on the child manager, so containerView must lie in this fragment's own view.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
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
        hideAllFragment();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(containerView, fragment);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * 隐藏指定的某个fragment
     *
     * @param fragment 被隐藏的fragment
     */
    public void hideFragment(Fragment fragment) {
        List<Fragment> existFragments = getFragments();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment item : existFragments) {
            // Identity match; an unknown fragment leads to an empty commit.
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
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        for (Fragment item : existFragments) {
            // Leaves at most the target visible; if it is not a child, all children are hidden.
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
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Hides every child and commits synchronously, so a following add sees them already
        // hidden.
        for (Fragment fragment : existFragments) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.commitNowAllowingStateLoss();
    }


    /**
     * 获取所有加载的fragment
     *
     * @return
     */
    public List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<>();
        // Copies the child manager's list, so the result is never null and is safe to iterate
        // while transactions run.
        List<Fragment> existFragments = getChildFragmentManager().getFragments();
        if (existFragments != null && !existFragments.isEmpty()) {
            list.addAll(existFragments);
        }
        return list;
    }
}
