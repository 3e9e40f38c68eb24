/*
 * Static helpers show a confirm dialog with MaterialDialog, or a top banner with Alerter on the
 * current top activity. The short overloads fill in defaults and forward to the full versions. An
 * optional listener receives confirm or cancel clicks and show and dismiss events.
 */
package com.lorvelia.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvelia.core.listener.OnDialogListener;
import com.lorvelia.libbase.manaer.AppManager;
import com.tapadoo.alerter.Alerter;

public class Dialog {


    public static void showDialog(Context context, String content) {
        showDialog(context, null, content);
    }

    public static void showDialog(Context context, String title, String content) {
        showDialog(context, title, content, true, null);
    }

    public static void showDialog(Context context, String content, OnDialogListener listener) {
        showDialog(context, null, content, true, listener);
    }

    /**
     * Throws IllegalArgumentException when title and content are both empty, so either one alone
     * may be null. The dialog does not close on an outside touch, the cancel button appears only
     * when isShowCancel is set, and listener may be null.
     */
    public static void showDialog(Context context, String title, String content, boolean isShowCancel, OnDialogListener listener) {
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("Title 和 内容不能同时为空");
        }

        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR())
                .cancelOnTouchOutside(false)
                .positiveButton(null, "确认", dialog1 -> {
                    if(listener != null)listener.onClickResult(true);
                    return null;
                });

        if(!TextUtils.isEmpty(title))dialog.title(null, title);
        if(!TextUtils.isEmpty(content))dialog.message(null, content, null);

        if(isShowCancel) {
            dialog.negativeButton(null, "取消", dialog1 -> {
                if(listener != null)listener.onClickResult(false);
                return null;
            });
        }

        // The dismiss listener runs for any dismissal, so listeners get onDialogDismiss in
        // addition to any click result.
        dialog.setOnDismissListener(dialog1 -> {
            if(listener != null)listener.onDialogDismiss();
        });

        dialog.setOnShowListener(dialog1 -> {
            if(listener != null)listener.onDialogShow();
        });

        dialog.show();
    }


    /**
     * Zero duration, icon and colour mean the Alerter defaults are kept, because the full version
     * applies each one only when it is positive or non-zero.
     */
    public static void showAlert(String text) {
        showAlert(null, text, 0, 0, 0, null);
    }

    public static void showAlert(String title, String text) {
        showAlert(title, text, 0, 0, 0, null);
    }

    /**
     * Throws when title and text are both empty, and shows nothing when there is no top activity.
     */
    public static void showAlert(String title, String text, int duration, int icon, int backgroundColor, View.OnClickListener listener) {
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("title 和 text不能同时为空");
        }

        Activity activity = AppManager.getAppManager().getAppTopActivity();
        if(activity != null) {
            Alerter alerter = Alerter.create(AppManager.getAppManager().getAppTopActivity())
                    .enableSwipeToDismiss();

            if(!TextUtils.isEmpty(title))alerter.setTitle(title);
            if(!TextUtils.isEmpty(text))alerter.setText(text);
            if(duration > 0)alerter.setDuration(duration);
            if(icon != 0)alerter.setIcon(icon);
            // backgroundColor is a colour resource id, since it goes to setBackgroundColorRes.
            if(backgroundColor != 0)alerter.setBackgroundColorRes(backgroundColor);
            if(listener != null)alerter.setOnClickListener(listener);

            alerter.show();
        }
    }

    /**
     * Works like the full version but sets no icon or background colour.
     */
    public static void showAlert(String title, String text, int duration, View.OnClickListener listener) {
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            throw new IllegalArgumentException("title 和 text不能同时为空");
        }

        Activity activity = AppManager.getAppManager().getAppTopActivity();
        if(activity != null) {
            Alerter alerter = Alerter.create(AppManager.getAppManager().getAppTopActivity())
                    .enableSwipeToDismiss();

            if(!TextUtils.isEmpty(title))alerter.setTitle(title);
            if(!TextUtils.isEmpty(text))alerter.setText(text);
            if(duration > 0)alerter.setDuration(duration);
            if(listener != null)alerter.setOnClickListener(listener);

            alerter.show();
        }
    }

    public static void hideAlert() {
        Alerter.hide();
    }

    public static boolean alertIsShowing() {
        return Alerter.isShowing();
    }
}
