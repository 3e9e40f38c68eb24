/*
 * Holds the colours for selected and unselected menu items; the one-argument constructor defaults
 * unselected to Color.GRAY.
 */
package com.lorvelia.core.bean;

import android.graphics.Color;

public class MenuConfig {
    public final int selectColor;
    public final int unSelectColor;

    public MenuConfig(int selectColor, int unSelectColor){
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
    }

    public MenuConfig(int selectColor) {
        this.selectColor = selectColor;
        unSelectColor = Color.GRAY;
    }
}
