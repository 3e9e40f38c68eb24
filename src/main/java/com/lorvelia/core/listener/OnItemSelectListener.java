/*
 * Callback reporting which item view at which position was selected.
 */
package com.lorvelia.core.listener;

import android.view.View;

public interface OnItemSelectListener {
    void itemSelect(View item, int position);
}
