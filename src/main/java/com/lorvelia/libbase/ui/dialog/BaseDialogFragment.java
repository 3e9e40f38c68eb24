/*
 * DialogFragment base that wraps a subclass view inside a shared root layout, sizes and positions
 * its window when started, and reports show and dismiss through optional listeners. onCreateView
 * inflates the root, asks onRealCreateView for the content, binds any arguments through
 * bindDialogView, then adds the content centered. updateDialog stores a new bundle as arguments
 * and rebinds at once if the view already exists. The FragmentManager given to the constructor is
 * what showDialog shows on, until release clears it.
 */
package com.lorvelia.libbase.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ScreenUtils;
import com.lorvelia.libbase.R;

public abstract class BaseDialogFragment extends DialogFragment implements IDialog {

    /**
     * Runtime subclass name, so each subclass gets its own fragment tag in showDialog.
     */
    protected String TAG = BaseDialogFragment.this.getClass().getSimpleName();

    protected Context mContext;

    private OnShowListener mShowListener;
    private OnDismissListener mDismissListener;
    private FragmentManager fragmentManager;

    private View childView;

    /**
     * The manager is held until release, so showDialog can show the dialog again after a dismiss.
     */
    public BaseDialogFragment(FragmentManager manager) {
        fragmentManager = manager;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_base, container, false);
        FrameLayout rootView = dialogView.findViewById(R.id.dialog_root);

        // 点击最底层布局事件拦截，防止穿透
        rootView.setOnClickListener(view -> {
            // The child consumes its own clicks, so this only fires for taps on the root around
            // it, and dismisses only when the subclass allows it and the fragment is visible.
            if (touchOutSideDismiss()) {
                if (isVisible()) {
                    dismiss();
                }
            }
        });

        childView = onRealCreateView(inflater, rootView);
        if (childView == null) {
            // Subclasses must return a view; a null one fails here rather than later in addView.
            throw new NullPointerException("创建视图不能为空");
        }

        // 拦截子布局事件
        childView.setOnClickListener(view -> {

        });

        // addView throws if the view already has a parent, so any earlier parent is detached
        // first.
        if (childView.getParent() != null) {
            ((ViewGroup) childView.getParent()).removeView(childView);
        }

        // Without arguments bindDialogView is not called at creation; updateDialog can bind later.
        Bundle args = getArguments();
        if (args != null) {
            bindDialogView(childView, args);
        }

        // Content spans the root's width, takes its own height and is centered in the root.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        rootView.addView(childView, params);
        return dialogView;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the default false, back press and outside touch do not cancel the dialog.
        setCancelable(cancelAble());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // Transparent window background so only the inflated root layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();

        float widthRate = widthRate();
        // Rates outside the open range (0, 1) mean full screen; e.g. 0.8 on a 1080-pixel-wide
        // screen gives 864 pixels.
        if (widthRate <= 0 || widthRate >= 1) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = (int) (widthRate * ScreenUtils.getScreenWidth());
        }

        float heightRate = heightRate();
        if (heightRate <= 0 || heightRate >= 1) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.height = (int) (heightRate * ScreenUtils.getScreenHeight());
        }
        params.gravity = showGravity();

        // Window alpha applies to the whole window, content included.
        params.alpha = windowBackgroundAlpha();
        window.setAttributes(params);
    }

    /**
     设置弹窗背景不透明度 值范围0-1
     */
    protected float windowBackgroundAlpha() {
        return 1f;
    }

    protected abstract float widthRate();

    protected abstract float heightRate();

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, so a dialog returning from the background reports show again.
        if (mShowListener != null) {
            mShowListener.onShow();
        }
    }

    protected int showGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fires on every pause, not only when the dialog is dismissed.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     是否可以取消
     */
    protected boolean cancelAble() {
        return false;
    }

    /**
     点击外部是否允许关闭
     */
    protected boolean touchOutSideDismiss() {
        return false;
    }

    /**
     封装dialog视图
     */
    protected abstract View onRealCreateView(LayoutInflater inflater, ViewGroup container);

    /**
     绑定视图事件
     */
    public abstract void bindDialogView(View view, Bundle bundle);

    @Override
    public void showDialog() {
        // Uses the manager from the constructor, which release sets to null.
        show(fragmentManager, TAG);
    }

    @Override
    public void updateDialog(Bundle bundle) {
        if (bundle != null) {
            // A null bundle is ignored; otherwise arguments are replaced so a recreated view binds
            // the latest data.
            setArguments(bundle);
            if (childView != null) {
                bindDialogView(childView, bundle);
            }
        }
    }

    @Override
    public void dismissDialog() {
        // Allows dismissing even after the host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void setDialogDismissListener(OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void setDialogShowListener(OnShowListener showListener) {
        mShowListener = showListener;
    }

    @Override
    public void removeDialogAllListener() {
        mShowListener = null;
        mDismissListener = null;
    }

    @Override
    public void release() {
        // Only the manager is dropped; listeners and context are kept.
        fragmentManager = null;
    }

    @Override
    public boolean isShowing() {
        // True only when attached, visible and resumed together.
        return isAdded() && isVisible() && isResumed();
    }
}
