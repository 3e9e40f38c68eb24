package com.lorvelia.core.view;

import android.view.View;

/**
 *  List 和 Grid 点击事件接口
 */
public interface OnItemSelectListener {

    /**
     * 点击事件回调
     * @param view          点击事件的具体view
     * @param position      被点击的position
     */
    void itemSelect(View view, int position);
}
