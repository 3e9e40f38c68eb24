/*
 * Keeps tagged IDialog entries on a stack so the top entry is the one on screen. Showing a new
 * dialog dismisses the current top first, and dismissDialog pops the top and shows the entry
 * beneath. Tag lookups pop entries into a temporary list until a tag matches, then push the list
 * back in reverse so the untouched entries keep their order. Tags are not checked for duplicates,
 * so a lookup finds the match nearest the top.
 */
package com.lorvelia.libbase.ui.dialog;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DialogHelper {

    // 保存弹窗
    private final Stack<DialogWrapper> dialogStack = new Stack<>();

    /**
     弹出弹窗
     */
    public void showDialog(String tag, IDialog dialog) {
        // TextUtils.isEmpty is true for null too, so both null and "" are rejected.
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("TAG 不能为NULL");
        }
        DialogWrapper wrapper = new DialogWrapper();
        wrapper.dialog = dialog;
        wrapper.tag = tag;

        // The new dialog is always pushed. If the stack is not empty, the top entry is
        // dismissed first and stays on the stack below the new one.
        if (dialogStack.isEmpty()) {
            dialogStack.push(wrapper);
        } else {
            // 隐藏之前的弹窗
            dialogStack.peek().dialog.dismissDialog();
            dialogStack.push(wrapper);
        }

        // Shown after the push so the stack top matches the dialog on screen.
        dialog.showDialog();
    }

    /**
     重新显示弹窗
     */
    public void showDialog(String tag) {
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("TAG 不能为NULL");
        }

        if (dialogStack.isEmpty()) {
            return;
        }

        List<DialogWrapper> cacheWrapper = new ArrayList<>();

        DialogWrapper wrapper = null;

        // Non-matching entries are collected top first; if nothing matches, wrapper ends null and
        // every entry sits in the cache.
        while (!dialogStack.isEmpty()) {
            wrapper = dialogStack.pop();
            if (wrapper.tag.equals(tag)) {
                break;
            } else {
                cacheWrapper.add(wrapper);
                wrapper = null;
            }
        }

        // Pushing from the end restores order; e.g. stack A, B, C with C on top, looking for A,
        // caches C then B and pushes back B then C.
        if (!cacheWrapper.isEmpty()) {
            // 先进后出
            for (int i = cacheWrapper.size() - 1; i >= 0; i--) {
                dialogStack.push(cacheWrapper.get(i));
            }
            cacheWrapper.clear();
        }

        // The match is pushed last, moving it to the top; the entry it now covers is not dismissed
        // here.
        if (wrapper != null) {
            wrapper.dialog.showDialog();
            dialogStack.push(wrapper);
        }
    }

    /**
     根据TAG获取弹窗
     弹窗不存在则返回空
     */
    public <T extends IDialog> T findDialog(String tag) {
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("TAG 不能为NULL");
        }

        if (dialogStack.isEmpty()) {
            return null;
        }

        List<DialogWrapper> cacheWrapper = new ArrayList<>();

        DialogWrapper wrapper = null;

        while (!dialogStack.isEmpty()) {
            wrapper = dialogStack.pop();
            if (wrapper.tag.equals(tag)) {
                break;
            } else {
                cacheWrapper.add(wrapper);
                wrapper = null;
            }
        }

        // The match is pushed back before the cached entries, so it returns to its old position;
        // e.g. A, B, C looking for B ends as A, B, C again.
        if (wrapper != null) {
            dialogStack.push(wrapper);
        }

        if (!cacheWrapper.isEmpty()) {
            // 先进后出
            for (int i = cacheWrapper.size() - 1; i >= 0; i--) {
                dialogStack.push(cacheWrapper.get(i));
            }
            cacheWrapper.clear();
        }

        // Unchecked cast; asking for the wrong T fails with ClassCastException at the caller.
        return wrapper == null ? null : (T) wrapper.dialog;
    }

    /**
     根据TAG获取弹窗，并将其移出栈
     弹窗不存在则返回空
     */
    public <T extends IDialog> T findDialogAndChangeIndex(String tag) {
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("TAG 不能为NULL");
        }

        if (dialogStack.isEmpty()) {
            return null;
        }

        List<DialogWrapper> cacheWrapper = new ArrayList<>();

        DialogWrapper result = null;
        DialogWrapper wrapper;

        while (!dialogStack.isEmpty()) {
            wrapper = dialogStack.pop();
            if (wrapper.tag.equals(tag)) {
                result = wrapper;
                break;
            } else {
                cacheWrapper.add(wrapper);
            }
        }

        // The matched entry is never pushed back, so it leaves the stack without being dismissed.
        if (!cacheWrapper.isEmpty()) {
            // 先进后出
            for (int i = cacheWrapper.size() - 1; i >= 0; i--) {
                dialogStack.push(cacheWrapper.get(i));
            }
            cacheWrapper.clear();
        }

        return result == null ? null : (T) result.dialog;
    }

    /**
     弹出当前Dialog,然后dialog.dismiss()
     */
    public void dismissDialog() {
        if (dialogStack.isEmpty()) {
            return;
        }

        DialogWrapper dialogWrapper = dialogStack.pop();
        IDialog dialog = dialogWrapper.dialog;

        // The entry below stays on the stack and is shown again.
        dialog.dismissDialog();

        // The newly exposed top is shown again, keeping one dialog on screen while the stack has
        // entries.
        if (!dialogStack.isEmpty()) {
            dialogWrapper = dialogStack.peek();
            dialog = dialogWrapper.dialog;
            dialog.showDialog();
        }
    }

    /**
     移除栈顶的Dialog
     */
    public void removeTopDialog() {
        if (dialogStack.isEmpty()) {
            return;
        }
        // Unlike dismissDialog, the entry below is not shown again.
        DialogWrapper dialogWrapper = dialogStack.pop();
        IDialog dialog = dialogWrapper.dialog;
        dialog.dismissDialog();
    }

    /**
     移除指定TAG的弹窗
     */
    public void removeDialog(String tag) {
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("tag不能为空");
        }

        if (dialogStack.isEmpty()) {
            return;
        }

        List<DialogWrapper> cacheWrapper = new ArrayList<>();
        DialogWrapper wrapper = null;
        while (!dialogStack.isEmpty()) {
            wrapper = dialogStack.pop();
            if (wrapper.tag.equals(tag)) {
                break;
            } else {
                cacheWrapper.add(wrapper);
                wrapper = null;
            }
        }
        if (!cacheWrapper.isEmpty()) {
            // 先进后出
            for (int i = cacheWrapper.size() - 1; i >= 0; i--) {
                dialogStack.push(cacheWrapper.get(i));
            }
            cacheWrapper.clear();
        }

        // The match stays off the stack and is dismissed; no other entry is shown in its place.
        if (wrapper != null) {
            wrapper.dialog.dismissDialog();
        }
    }

    /**
     弹窗全部弹出并清空
     */
    public void removeAllDialog() {
        if (dialogStack.isEmpty()) {
            return;
        }

        // Only the top entry receives dismissDialog; entries below are cleared without any call.
        DialogWrapper dialogWrapper = dialogStack.pop();
        IDialog dialog = dialogWrapper.dialog;
        dialog.dismissDialog();

        dialogStack.clear();
    }

    /**
     弹窗是否显示
     */
    public boolean isShowing() {
        // Reflects only whether the stack holds entries, not whether a window is actually
        // displayed.
        return !dialogStack.isEmpty();
    }

    /**
     判断指定弹窗是否显示
     */
    public boolean isShowing(String tag) {
        if (dialogStack.isEmpty()) {
            return false;
        }
        // Only the top is compared; a null tag gives false since stored tags are never empty.
        return dialogStack.peek().tag.equals(tag);
    }

    /**
     * 释放
     */
    public void release() {
        // Clears the stack without dismissing or releasing any dialog.
        dialogStack.clear();
    }

    /**
     * Pairs a dialog with the tag used to find it on the stack.
     */
    private static class DialogWrapper {
        String tag;
        IDialog dialog;
    }
}
